// Stand-in for the sound-wave encoder library class voice.encoder.DataEncoder: turns text into the
// digit string the VoicePlayer plays, each character as two hexadecimal symbols plus a check symbol.
package voice.encoder;

public class DataEncoder {

	public static String encodeString(String text) {
		StringBuilder sb = new StringBuilder();
		int check = 0;
		for (char c : text.toCharArray()) {
			sb.append(String.format("%02x", c & 0xff));
			check = (check + c) & 0xf;
		}
		return sb.append(Integer.toHexString(check)).toString();
	}
}
