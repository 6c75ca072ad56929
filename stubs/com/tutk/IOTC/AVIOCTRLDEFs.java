// Stand-in for the camera vendor's P2P SDK class com.tutk.IOTC.AVIOCTRLDEFs: IOCtrl type numbers and
// the request/record structures the app builds and parses (all little-endian). Numbers follow the
// literals the app uses for the same requests; the rest are distinct values.
package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
	public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
	public static final int IOTYPE_USER_IPCAM_SET_RECORD_REQ = 0x0310;
	public static final int IOTYPE_USER_IPCAM_GET_RECORD_REQ = 0x0312;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0322;
	public static final int IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ = 0x0326;
	public static final int IOTYPE_USER_IPCAM_GET_MOTIONDETECT_RESP = 0x0327;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0328;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0329;
	public static final int IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ = 0x032A;
	public static final int IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_RESP = 0x032B;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 0x0360;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ = 0x0362;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP = 0x0363;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x0370;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x0372;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP = 0x0373;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0381;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x03A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 0x03A1;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ = 0x03B0;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP = 0x03B1;
	public static final int IOTYPE_USER_IPCAM_GET_OSD_REQ = 0x03B2;
	public static final int IOTYPE_USER_IPCAM_GET_OSD_RESP = 0x03B3;
	public static final int IOTYPE_USER_IPCAM_SET_OSD_REQ = 0x03B4;
	public static final int IOTYPE_USER_IPCAM_SET_OSD_RESP = 0x03B5;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;
	public static final int IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_PROGRESS = 4630;
	public static final int IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ = 4631;
	public static final int IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_RESP = 4632;
	public static final int IOTYPE_USER_FILE_DOWNLOAD_REQ = 4866;
	public static final int IOTYPE_USER_FILE_DOWNLOAD_RESP = 4867;
	public static final int IOTYPE_USER_EVENT_DOWNLOAD_REQ = 4876;
	public static final int IOTYPE_USER_EVENT_DOWNLOAD_RESP = 4877;

	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	public static final int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 0x02;
	public static final int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 0x03;
	public static final int AVIOCTRL_RECORD_PLAY_FORWARD = 0x04;
	public static final int AVIOCTRL_RECORD_PLAY_BACKWARD = 0x05;
	public static final int AVIOCTRL_RECORD_PLAY_SEEKTIME = 0x06;
	public static final int AVIOCTRL_RECORD_PLAY_END = 0x07;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

	static byte[] channelOnly(int channel) {
		byte[] r = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, r, 0, 4);
		return r;
	}

	static byte[] channelAndValue(int channel, int value) {
		byte[] r = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, r, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(value), 0, r, 4, 4);
		return r;
	}

	/** Date and time of a recording, 8 bytes: year (LE short), month, day, weekday, hour, minute, second (UTC). */
	public static class STimeDay {
		private final byte[] data = new byte[8];

		public STimeDay(byte[] bytes) {
			System.arraycopy(bytes, 0, data, 0, 8);
		}

		public static byte[] parseContent(long timeInMillis) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(timeInMillis);
			byte[] r = new byte[8];
			System.arraycopy(Packet.shortToByteArray_Little((short) c.get(Calendar.YEAR)), 0, r, 0, 2);
			r[2] = (byte) (c.get(Calendar.MONTH) + 1);
			r[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
			r[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
			r[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
			r[6] = (byte) c.get(Calendar.MINUTE);
			r[7] = (byte) c.get(Calendar.SECOND);
			return r;
		}

		public byte[] toByteArray() {
			return data.clone();
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(Packet.byteArrayToShort_Little(data, 0), data[2] - 1, data[3], data[5], data[6], data[7]);
			return c.getTimeInMillis();
		}

		/** Moves this time by the given seconds and returns the new bytes. */
		public byte[] addtime(int seconds) {
			System.arraycopy(parseContent(getTimeInMillis() + seconds * 1000L), 0, data, 0, 8);
			return toByteArray();
		}

		public int getsecond() {
			return (int) (getTimeInMillis() / 1000);
		}

		public String getLocalTime() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(getTimeInMillis());
		}

		public String getLocalTimeDownLoadShowFormat() {
			return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(getTimeInMillis());
		}

		public int getLocalTimeDownLoadShowFormatInSecond() {
			return getsecond();
		}
	}

	/** One event record of a LISTEVENT reply: STimeDay, type, status, length in seconds (LE short). */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}

		public static byte[] parseContent(long timeInMillis, byte type, byte status, short length) {
			byte[] r = new byte[12];
			System.arraycopy(STimeDay.parseContent(timeInMillis), 0, r, 0, 8);
			r[8] = type;
			r[9] = status;
			System.arraycopy(Packet.shortToByteArray_Little(length), 0, r, 10, 2);
			return r;
		}
	}

	/** One access point of a LISTWIFIAP reply: ssid[32], mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			System.arraycopy(ssid, 0, this.ssid, 0, Math.min(32, ssid.length));
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** One stream a camera offers: its index and channel. */
	public static class SStreamDef {
		public int index;
		public int channel;

		public SStreamDef(byte[] data, int offset) {
			index = Packet.byteArrayToShort_Little(data, offset);
			channel = Packet.byteArrayToShort_Little(data, offset + 2);
		}

		public String toString() {
			return "CH" + (index + 1);
		}
	}

	public static class SFileInfo {
	}

	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			byte[] r = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, r, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, r, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(param), 0, r, 8, 4);
			System.arraycopy(time, 0, r, 12, 8);
			return r;
		}
	}

	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long startTime, long endTime, byte event, byte status) {
			byte[] r = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, r, 0, 4);
			System.arraycopy(STimeDay.parseContent(startTime), 0, r, 4, 8);
			System.arraycopy(STimeDay.parseContent(endTime), 0, r, 12, 8);
			r[20] = event;
			r[21] = status;
			return r;
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/** Time zone: cbSize, supported flag, GMT difference in hours, name[256]. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return new byte[268];
		}

		public static byte[] parseContent(int cbSize, int isSupportTimeZone, int gmtDiff, byte[] timeZone) {
			byte[] r = new byte[268];
			System.arraycopy(Packet.intToByteArray_Little(cbSize), 0, r, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(isSupportTimeZone), 0, r, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(gmtDiff), 0, r, 8, 4);
			System.arraycopy(timeZone, 0, r, 12, Math.min(256, timeZone.length));
			return r;
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlFormatExtStorageReq {
		public static byte[] parseContent(int storage) {
			return channelOnly(storage);
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	public static class SMsgAVIoctrlGetEnvironmentReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	public static class SMsgAVIoctrlGetOsdReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	/** Channel (int) then the quality byte at offset 4. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] r = channelOnly(channel);
			r[4] = quality;
			return r;
		}
	}

	/** Channel (int) then the flip/mirror byte at offset 4. */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] r = channelOnly(channel);
			r[4] = mode;
			return r;
		}
	}

	/** Channel (int) then the environment byte at offset 4. */
	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] r = channelOnly(channel);
			r[4] = mode;
			return r;
		}
	}

	/** Channel (int) then the sensitivity (int) at offset 4. */
	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			return channelAndValue(channel, sensitivity);
		}
	}

	/** Channel (int) then the record type (int) at offset 4. */
	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			return channelAndValue(channel, recordType);
		}
	}

	/** Old password[32], new password[32]. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] r = new byte[64];
			byte[] o = oldPwd.getBytes();
			byte[] n = newPwd.getBytes();
			System.arraycopy(o, 0, r, 0, Math.min(o.length, 31));
			System.arraycopy(n, 0, r, 32, Math.min(n.length, 31));
			return r;
		}
	}

	/** ssid[32], password[32], mode, enctype, 2 reserved. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] r = new byte[68];
			System.arraycopy(ssid, 0, r, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, r, 32, Math.min(password.length, 32));
			r[64] = mode;
			r[65] = enctype;
			return r;
		}
	}

	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}

	/** OSD on/off: channel (int), 4 reserved, item byte, on byte at offset 9. */
	public static class OSDItem {
		public static byte[] setData(int channel, char on) {
			byte[] r = new byte[12];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, r, 0, 4);
			r[9] = (byte) on;
			return r;
		}
	}

	/** Firmware update request: version, file type, size, md5 and URL. */
	public static class SMsgAVIoctrlFirmwareUpdateReq {
		private int version;
		private byte file_type;
		private int file_size;
		private byte file_md5_len;
		private byte[] md5sum = new byte[0];
		private byte[] file_url = new byte[0];
		private byte file_url_len;

		public void setVersion(int version) {
			this.version = version;
		}

		public void setFile_type(byte file_type) {
			this.file_type = file_type;
		}

		public void setFile_size(int file_size) {
			this.file_size = file_size;
		}

		public void setFile_md5_len(byte file_md5_len) {
			this.file_md5_len = file_md5_len;
		}

		public void setMd5sum(byte[] md5sum) {
			this.md5sum = md5sum;
		}

		public void setFile_url(byte[] file_url) {
			this.file_url = file_url;
		}

		public void setFile_url_len(byte file_url_len) {
			this.file_url_len = file_url_len;
		}

		/** version, file_type, md5_len, url_len, file_size, md5[36], url[256] */
		public byte[] getData() {
			byte[] r = new byte[304];
			System.arraycopy(Packet.intToByteArray_Little(version), 0, r, 0, 4);
			r[4] = file_type;
			r[5] = file_md5_len;
			r[6] = file_url_len;
			System.arraycopy(Packet.intToByteArray_Little(file_size), 0, r, 8, 4);
			System.arraycopy(md5sum, 0, r, 12, Math.min(md5sum.length, 36));
			System.arraycopy(file_url, 0, r, 48, Math.min(file_url.length, 256));
			return r;
		}
	}

	/** A piece of a file transfer: index, offset, size, transfer channel, status (12 bytes). */
	public static class FileSegmentInfo {
		private byte segmentindex;
		private int segmentoffset;
		private int segmentsize;
		private byte ubicChannel;
		private byte status;

		public FileSegmentInfo() {
		}

		public FileSegmentInfo(byte[] data, int offset) {
			segmentindex = data[offset];
			ubicChannel = data[offset + 1];
			status = data[offset + 2];
			segmentoffset = Packet.byteArrayToInt_Little(data, offset + 4);
			segmentsize = Packet.byteArrayToInt_Little(data, offset + 8);
		}

		public void setSegmentindex(byte segmentindex) {
			this.segmentindex = segmentindex;
		}

		public void setSegmentoffset(int segmentoffset) {
			this.segmentoffset = segmentoffset;
		}

		public void setSegmentsize(int segmentsize) {
			this.segmentsize = segmentsize;
		}

		public void setUbicChannel(byte ubicChannel) {
			this.ubicChannel = ubicChannel;
		}

		public void setStatus(byte status) {
			this.status = status;
		}

		public byte getSegmentindex() {
			return segmentindex;
		}

		public int getSegmentoffset() {
			return segmentoffset;
		}

		public int getSegmentsize() {
			return segmentsize;
		}

		public byte getUbicChannel() {
			return ubicChannel;
		}

		public byte getStatus() {
			return status;
		}

		public byte[] getFileSegment() {
			byte[] r = new byte[12];
			r[0] = segmentindex;
			r[1] = ubicChannel;
			r[2] = status;
			System.arraycopy(Packet.intToByteArray_Little(segmentoffset), 0, r, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(segmentsize), 0, r, 8, 4);
			return r;
		}
	}

	/** Asks the camera for the file of the event recorded at the given time. */
	public static class SMsgEventIoctrlDownloadReq {
		public int command;
		public int segments;
		public int type;
		public int pktSize;
		public int time;
		public FileSegmentInfo fileSegment = new FileSegmentInfo();

		/** command, segments, type, reserved, pktSize (LE short), 2 reserved, time (LE int), segment[12] */
		public byte[] getData() {
			byte[] r = new byte[24];
			r[0] = (byte) command;
			r[1] = (byte) segments;
			r[2] = (byte) type;
			System.arraycopy(Packet.shortToByteArray_Little((short) pktSize), 0, r, 4, 2);
			System.arraycopy(Packet.intToByteArray_Little(time), 0, r, 8, 4);
			System.arraycopy(fileSegment.getFileSegment(), 0, r, 12, 12);
			return r;
		}
	}

	/** Asks for (command 1) or ends (command 5) the transfer of a named file. */
	public static class SMsgFileIoctrlDownloadReq {
		/** command, segments, pktSize[2], reserved[2], name length, segment[12] at 8, name at 20 */
		public static byte[] parseContent(byte command, byte segments, byte[] pktSize, byte[] reserved, byte nameLength,
				byte[] name, byte[] fileSegment) {
			byte[] r = new byte[20 + (nameLength & 0xff)];
			r[0] = command;
			r[1] = segments;
			System.arraycopy(pktSize, 0, r, 2, 2);
			System.arraycopy(reserved, 0, r, 4, 2);
			r[6] = nameLength;
			System.arraycopy(fileSegment, 0, r, 8, 12);
			System.arraycopy(name, 0, r, 20, nameLength & 0xff);
			return r;
		}
	}

	/** Reply to an event or file download request: command, status, name size, file size, segment, name. */
	public static class SMsgFileIoctrlDownloadResp {
		private final byte command;
		private final byte status;
		private final byte filenamesize;
		private final int filesize;
		private final FileSegmentInfo fileSegment;
		private final byte[] filename;

		public SMsgFileIoctrlDownloadResp(byte[] data) {
			command = data[0];
			status = data[1];
			filenamesize = data[2];
			filesize = Packet.byteArrayToInt_Little(data, 4);
			fileSegment = new FileSegmentInfo(data, 8);
			filename = new byte[filenamesize & 0xff];
			System.arraycopy(data, 20, filename, 0, filename.length);
		}

		/** Builds the reply bytes in the layout the constructor reads. */
		public static byte[] parseContent(int command, int status, int filesize, byte[] fileSegment, byte[] name) {
			byte[] r = new byte[20 + name.length];
			r[0] = (byte) command;
			r[1] = (byte) status;
			r[2] = (byte) name.length;
			System.arraycopy(Packet.intToByteArray_Little(filesize), 0, r, 4, 4);
			System.arraycopy(fileSegment, 0, r, 8, 12);
			System.arraycopy(name, 0, r, 20, name.length);
			return r;
		}

		public byte getCommand() {
			return command;
		}

		public byte getStatus() {
			return status;
		}

		public byte getFilenamesize() {
			return filenamesize;
		}

		public int getFilesize() {
			return filesize;
		}

		public FileSegmentInfo getFileSegment() {
			return fileSegment;
		}

		public byte[] getFilename() {
			return filename;
		}
	}
}
