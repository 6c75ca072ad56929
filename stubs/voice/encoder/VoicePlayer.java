// Stand-in for the sound-wave encoder library class voice.encoder.VoicePlayer: plays an encoded string
// as tones through AudioTrack, one frequency per hexadecimal symbol.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {

	static final int SAMPLE_RATE = 44100;
	static final int TONE_MS = 50;

	private int[] mFreqs = new int[16];
	private volatile boolean mStopped = true;

	public void setFreqs(int[] freqs) {
		mFreqs = freqs.clone();
	}

	/** Plays the string `times` times with `intervalMs` between rounds; returns when done or stopped. */
	public void play(String encoded, int times, int intervalMs) {
		mStopped = false;
		int samplesPerTone = SAMPLE_RATE * TONE_MS / 1000;
		short[] pcm = new short[encoded.length() * samplesPerTone];
		for (int i = 0; i < encoded.length(); i++) {
			int symbol = Character.digit(encoded.charAt(i), 16);
			double freq = mFreqs[Math.max(0, symbol) % mFreqs.length];
			for (int s = 0; s < samplesPerTone; s++)
				pcm[i * samplesPerTone + s] = (short) (Math.sin(2 * Math.PI * freq * s / SAMPLE_RATE) * 16000);
		}
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
				AudioTrack.MODE_STREAM);
		try {
			track.play();
			for (int round = 0; round < times && !mStopped; round++) {
				track.write(pcm, 0, pcm.length);
				sleep(intervalMs);
			}
			track.stop();
		} catch (IllegalStateException e) {
			// no audio output: the tones are silent
		} finally {
			track.release();
			mStopped = true;
		}
	}

	private void sleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!mStopped && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(Math.min(50, ms));
			} catch (InterruptedException e) {
				mStopped = true;
			}
		}
	}

	public void stop() {
		mStopped = true;
	}

	public boolean isStopped() {
		return mStopped;
	}
}
