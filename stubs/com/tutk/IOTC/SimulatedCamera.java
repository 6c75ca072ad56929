// Stand-in for the cameras themselves (devices reached through the vendor's P2P SDK): each simulated
// camera holds its settings, SD card, Wi-Fi, password and recorded events, and answers the IOCtrl
// requests a Camera sends. Which cameras exist comes from simulated_cameras.properties on the class
// path, or from the file named by the system property "simcam.config".
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.mp4.Mp4Writer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

public class SimulatedCamera {

	static final String CONFIG_PROPERTY = "simcam.config";
	static final String CONFIG_RESOURCE = "/simulated_cameras.properties";
	static final long DAY = 24L * 3600 * 1000;

	private static List<SimulatedCamera> sAll;
	private static Object sOwner;
	private static String[] sAccessPoints = new String[0];

	final String uid;
	final String ip;
	final int sessionMode;
	private final String model;
	private final String vendor;
	private String password;
	private boolean onWifi;
	private String ssid;
	private String wifiKey;
	private int version;
	private final int sdTotal;
	private int sdFree;
	private long formattedAt;
	private final int eventsPerDay;
	private final int eventDays;
	private final int[] eventTypes;
	private final int features;
	private int quality;
	private int videoMode;
	private int environment;
	private int motion;
	private int recordType;
	private int gmtDiff;
	private int osd;
	private int ptzDirection;

	/** One recording on the SD card. */
	static class Event {
		final long time;
		final byte type;
		final short length;

		Event(long time, byte type, short length) {
			this.time = time;
			this.type = type;
			this.length = length;
		}

		String fileName() {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return "EV_" + f.format(time) + ".mp4";
		}
	}

	/** A recording being played back on a channel. */
	static class Playback {
		final Event event;
		long positionMs;
		boolean paused;
		boolean stopped;

		Playback(Event event) {
			this.event = event;
		}

		void advance(long ms) {
			if (!paused)
				positionMs = Math.min(positionMs + ms, event.length * 1000L);
		}

		long frameTime() {
			return event.time + positionMs;
		}

		int positionSeconds() {
			return (int) (positionMs / 1000);
		}

		boolean ended() {
			return positionMs >= event.length * 1000L;
		}
	}

	private SimulatedCamera(Properties p, String key) {
		uid = p.getProperty(key + ".uid", key).trim();
		password = p.getProperty(key + ".password", "admin").trim();
		model = p.getProperty(key + ".model", "IPCAM").trim();
		vendor = p.getProperty(key + ".vendor", "SIM").trim();
		ip = p.getProperty(key + ".ip", "127.0.0.1").trim();
		sessionMode = Integer.parseInt(p.getProperty(key + ".mode", "2").trim());
		onWifi = Boolean.parseBoolean(p.getProperty(key + ".wifi", "true").trim());
		ssid = onWifi ? p.getProperty(key + ".ssid", "").trim() : "";
		version = parseVersion(p.getProperty(key + ".version", "1.0.0.0"));
		sdTotal = Integer.parseInt(p.getProperty(key + ".sdTotal", "0").trim());
		sdFree = Integer.parseInt(p.getProperty(key + ".sdFree", String.valueOf(sdTotal)).trim());
		eventsPerDay = Integer.parseInt(p.getProperty(key + ".eventsPerDay", "0").trim());
		eventDays = Integer.parseInt(p.getProperty(key + ".eventDays", "0").trim());
		String[] types = p.getProperty(key + ".eventTypes", "1").split(",");
		eventTypes = new int[types.length];
		for (int i = 0; i < types.length; i++)
			eventTypes[i] = Integer.parseInt(types[i].trim());
		features = Integer.parseInt(p.getProperty(key + ".features", "7").trim());
		quality = Integer.parseInt(p.getProperty(key + ".quality", "2").trim());
		videoMode = Integer.parseInt(p.getProperty(key + ".videoMode", "0").trim());
		environment = Integer.parseInt(p.getProperty(key + ".environment", "0").trim());
		motion = Integer.parseInt(p.getProperty(key + ".motion", "50").trim());
		recordType = Integer.parseInt(p.getProperty(key + ".recordType", "0").trim());
		gmtDiff = Integer.parseInt(p.getProperty(key + ".gmtDiff", "0").trim());
		osd = Integer.parseInt(p.getProperty(key + ".osd", "1").trim());
	}

	static int parseVersion(String text) {
		String[] parts = text.trim().split("\\.");
		int v = 0;
		for (int i = 0; i < 4; i++)
			v = v << 8 | (i < parts.length ? Integer.parseInt(parts[i]) & 0xff : 0);
		return v;
	}

	/** The simulated cameras, in their state since the app (process or test) started. */
	public static synchronized List<SimulatedCamera> all() {
		Object owner = currentApplication();
		if (sAll == null || owner != sOwner) {
			sOwner = owner;
			sAll = load();
		}
		return sAll;
	}

	public static SimulatedCamera find(String uid) {
		if (uid == null)
			return null;
		for (SimulatedCamera device : all()) {
			if (device.uid.equalsIgnoreCase(uid.trim()))
				return device;
		}
		return null;
	}

	/** The first camera waiting for its Wi-Fi settings, or null. */
	public static synchronized SimulatedCamera waitingForWifi() {
		for (SimulatedCamera device : all()) {
			if (!device.isOnWifi())
				return device;
		}
		return null;
	}

	private static Object currentApplication() {
		try {
			return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	private static List<SimulatedCamera> load() {
		Properties p = new Properties();
		try {
			String path = System.getProperty(CONFIG_PROPERTY);
			InputStream in = path != null ? new FileInputStream(path)
					: SimulatedCamera.class.getResourceAsStream(CONFIG_RESOURCE);
			if (in != null) {
				p.load(in);
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("simulated cameras: " + e);
		}
		sAccessPoints = p.getProperty("accessPoints", "").trim().isEmpty() ? new String[0]
				: p.getProperty("accessPoints").split(",");
		List<SimulatedCamera> list = new ArrayList<SimulatedCamera>();
		for (String key : p.getProperty("cameras", "").split(",")) {
			if (!key.trim().isEmpty())
				list.add(new SimulatedCamera(p, key.trim()));
		}
		return list;
	}

	public String getUID() {
		return uid;
	}

	public synchronized boolean isOnWifi() {
		return onWifi;
	}

	/** Joins the given network (net config or set-Wi-Fi). */
	public synchronized void joinWifi(String ssid, String key) {
		this.ssid = ssid;
		this.wifiKey = key;
		onWifi = true;
	}

	/** The pan-tilt direction it was last sent (0 stops). */
	public synchronized int ptzDirection() {
		return ptzDirection;
	}

	synchronized boolean checkPassword(String account, String pwd) {
		return password.equals(pwd);
	}

	int bitRateKbps() {
		return quality * 256;
	}

	/** A frame of the picture at the given time: a bar that moves one step a frame over a changing colour. */
	Bitmap renderFrame(long time, int frame) {
		int w = 160, h = 90;
		int[] pixels = new int[w * h];
		int shade = (int) ((time / 1000) % 60) * 4;
		Arrays.fill(pixels, 0xff000000 | shade << 16 | (uid.hashCode() & 0xff) << 8 | (255 - shade));
		int x0 = (frame * 4) % w;
		for (int y = 0; y < h; y++)
			for (int x = x0; x < Math.min(w, x0 + 8); x++)
				pixels[y * w + x] = 0xffffffff;
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Events recorded in [from, to], oldest first, computed from this camera's settings. */
	synchronized List<Event> events(long from, long to, int type) {
		List<Event> list = new ArrayList<Event>();
		long now = System.currentTimeMillis();
		long first = Math.max(Math.max(from, now - eventDays * DAY), formattedAt);
		long last = Math.min(to, now);
		if (eventsPerDay <= 0 || first > last)
			return list;
		long slot = DAY / eventsPerDay;
		for (long day = first / DAY; day <= last / DAY; day++) {
			Random random = new Random(uid.hashCode() * 31L + day);
			for (int k = 0; k < eventsPerDay; k++) {
				long time = (day * DAY + k * slot + random.nextInt((int) (slot / 1000) - 120) * 1000L);
				byte evtType = (byte) eventTypes[random.nextInt(eventTypes.length)];
				short length = (short) (10 + random.nextInt(50));
				if (time >= first && time <= last && (type == 0 || type == evtType))
					list.add(new Event(time, evtType, length));
			}
		}
		return list;
	}

	private Event eventAt(long timeMs) {
		for (Event e : events(timeMs - DAY, timeMs + DAY, 0)) {
			if (e.time / 1000 <= timeMs / 1000 && timeMs / 1000 <= e.time / 1000 + e.length)
				return e;
		}
		return null;
	}

	private Event eventNamed(String name) {
		for (Event e : events(0, Long.MAX_VALUE, 0)) {
			if (e.fileName().equals(name))
				return e;
		}
		return null;
	}

	/** The MP4 file of a recording, or null if the card holds no such file. */
	byte[] fileContent(String name) {
		Event e = eventNamed(name);
		if (e == null)
			return null;
		try {
			File tmp = File.createTempFile("simcam", ".mp4");
			Mp4Writer writer = new Mp4Writer();
			writer.Create(tmp.getAbsolutePath());
			writer.AddVideoTrack(1000, 1000 / 10, (short) 160, (short) 90, (byte) 0);
			writer.BeginWrite();
			byte[] header = { 0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, (byte) 0x95, (byte) 0xa0, 0x50, 0x5f, (byte) 0xc8, 0, 0, 0, 1,
					0x68, (byte) 0xce, 0x3c, (byte) 0x80 };
			Random random = new Random(e.time);
			for (int i = 0; i < e.length * 10; i++) {
				boolean key = i % 10 == 0;
				byte[] payload = new byte[key ? 600 : 150];
				random.nextBytes(payload);
				payload[0] = 0;
				payload[1] = 0;
				payload[2] = 1;
				payload[3] = (byte) (key ? 0x65 : 0x41);
				if (key)
					writer.WriteVideoSample(header, 0, header.length, 0L, true, false, 1000);
				writer.WriteVideoSample(payload, 0, payload.length, 0L, key, true, 1000);
			}
			writer.FinishWrite();
			writer.Close();
			RandomAccessFile f = new RandomAccessFile(tmp, "r");
			byte[] content = new byte[(int) f.length()];
			f.readFully(content);
			f.close();
			tmp.delete();
			return content;
		} catch (IOException ex) {
			return null;
		}
	}

	void playbackEnded(Camera camera, Playback playback) {
		camera.postIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP,
				twoInts(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END, 0), 0);
	}

	private static byte[] twoInts(int a, int b) {
		byte[] r = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(a), 0, r, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(b), 0, r, 4, 4);
		return r;
	}

	private static byte[] result(int value) {
		return Packet.intToByteArray_Little(value);
	}

	private static void putString(byte[] dst, int offset, String s, int max) {
		byte[] b = s.getBytes();
		System.arraycopy(b, 0, dst, offset, Math.min(b.length, max - 1));
	}

	private static String getString(byte[] src, int offset, int max) {
		int end = offset;
		while (end < Math.min(src.length, offset + max) && src[end] != 0)
			end++;
		return new String(src, offset, end - offset);
	}

	/** Answers one request of the camera's session; the reply goes back through camera.postIOCtrl. */
	synchronized void handle(Camera camera, int ch, int type, byte[] data) {
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ:
			recordType = Packet.byteArrayToInt_Little(data, 4);
			camera.postIOCtrl(ch, type + 1, result(0), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_REQ:
			camera.postIOCtrl(ch, type + 1, twoInts(0, recordType), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
			quality = data[4];
			camera.postIOCtrl(ch, type + 1, result(0), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ: {
			byte[] r = new byte[8];
			r[4] = (byte) quality;
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ:
			motion = Packet.byteArrayToInt_Little(data, 4);
			camera.postIOCtrl(ch, type + 1, result(0), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ:
			camera.postIOCtrl(ch, type + 1, twoInts(0, motion), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ:
			environment = data[4];
			camera.postIOCtrl(ch, type + 1, result(0), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ: {
			byte[] r = new byte[8];
			r[4] = (byte) environment;
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ:
			videoMode = data[4];
			camera.postIOCtrl(ch, type + 1, result(0), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ: {
			byte[] r = new byte[8];
			r[4] = (byte) videoMode;
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ: {
			byte[] r = new byte[4 + 2 * 4];
			r[0] = 2;
			for (int i = 0; i < 2; i++) {
				r[4 + i * 4] = (byte) i;
				r[6 + i * 4] = (byte) i;
			}
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ: {
			// channel, codec (0x8A G.711 A-law), sample rate 8000 Hz
			camera.postIOCtrl(ch, type + 1, twoInts(0, 0x8A), 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ: {
			byte[] r = new byte[56];
			putString(r, 0, model, 16);
			putString(r, 16, vendor, 16);
			System.arraycopy(Packet.intToByteArray_Little(version), 0, r, 32, 4);
			System.arraycopy(Packet.intToByteArray_Little(1), 0, r, 36, 4);
			System.arraycopy(Packet.intToByteArray_Little(sdTotal), 0, r, 40, 4);
			System.arraycopy(Packet.intToByteArray_Little(sdFree), 0, r, 44, 4);
			System.arraycopy(Packet.intToByteArray_Little(features), 0, r, 48, 4);
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
			boolean ok = password.equals(getString(data, 0, 32));
			if (ok)
				password = getString(data, 32, 32);
			camera.postIOCtrl(ch, type + 1, result(ok ? 0 : -1), 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ: {
			byte[] r = new byte[4 + sAccessPoints.length * AVIOCTRLDEFs.SWifiAp.getTotalSize()];
			System.arraycopy(Packet.intToByteArray_Little(sAccessPoints.length), 0, r, 0, 4);
			for (int i = 0; i < sAccessPoints.length; i++) {
				int o = 4 + i * AVIOCTRLDEFs.SWifiAp.getTotalSize();
				String name = sAccessPoints[i].trim();
				putString(r, o, name, 32);
				r[o + 32] = 1; // infrastructure
				r[o + 33] = 4; // WPA2 AES
				r[o + 34] = (byte) (90 - 15 * i);
				r[o + 35] = (byte) (name.equals(ssid) ? 4 : 0);
			}
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ: {
			joinWifi(getString(data, 0, 32), getString(data, 32, 32));
			camera.postIOCtrl(ch, type + 1, result(0), 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ: {
			byte[] r = new byte[8];
			if (sdTotal > 0) {
				sdFree = sdTotal;
				formattedAt = System.currentTimeMillis();
			} else {
				r[4] = -1;
			}
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ:
			camera.postIOCtrl(ch, type + 1, timeZone(), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ:
			gmtDiff = Packet.byteArrayToInt_Little(data, 8);
			camera.postIOCtrl(ch, type + 1, timeZone(), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_REQ: {
			byte[] r = new byte[12];
			r[9] = (byte) osd;
			camera.postIOCtrl(ch, type + 1, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_REQ:
			osd = data[9];
			camera.postIOCtrl(ch, type + 1, twoInts(0, osd), 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ: {
			final int newVersion = Packet.byteArrayToInt_Little(data, 0);
			camera.postIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_RESP, result(0), 0);
			for (int percent = 0; percent <= 100; percent += 20)
				camera.postIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_PROGRESS, twoInts(0, percent),
						200 + percent * 10);
			version = newVersion;
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ:
			listEvents(camera, ch, data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL:
			playControl(camera, ch, data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EVENT_DOWNLOAD_REQ: {
			Event e = eventAt(Packet.byteArrayToInt_Little(data, 8) * 1000L);
			byte[] segment = Arrays.copyOfRange(data, 12, 24);
			byte[] r = e == null ? AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp.parseContent(1, 1, 0, segment, new byte[0])
					: AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp.parseContent(1, 0, 0, segment, e.fileName().getBytes());
			camera.postIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_EVENT_DOWNLOAD_RESP, r, 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_REQ: {
			int command = data[0];
			byte[] segment = Arrays.copyOfRange(data, 8, 20);
			String name = new String(data, 20, data[6] & 0xff);
			byte[] content = command == 1 ? fileContent(name) : null;
			int status = command == 1 && content == null ? 1 : 0;
			camera.postIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RESP, AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp
					.parseContent(command, status, content == null ? 0 : content.length, segment, name.getBytes()), 0);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND:
			ptzDirection = data[0];
			break;
		// START and STOP are accepted and ignored here. A real camera begins or ends sending the
		// channel's video on these requests. In this stub, Camera.startShow and stopShow alone
		// make and stop the frames, so sending these requests changes nothing.
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP:
			break;
		default:
			break;
		}
	}

	private byte[] timeZone() {
		return AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, (features & 4) != 0 ? 1 : 0, gmtDiff,
				("GMT" + (gmtDiff >= 0 ? "+" : "") + gmtDiff).getBytes());
	}

	/** LISTEVENT reply pages: channel, total, page index, end flag @9, count @10, then SAvEvent records from 12. */
	private void listEvents(Camera camera, int ch, byte[] data) {
		long from = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(data, 4, 12)).getTimeInMillis();
		long to = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis();
		List<Event> list = events(from, to, data[20]);
		int perPage = 30;
		int pages = Math.max(1, (list.size() + perPage - 1) / perPage);
		for (int page = 0; page < pages; page++) {
			int count = Math.min(perPage, list.size() - page * perPage);
			byte[] r = new byte[12 + count * AVIOCTRLDEFs.SAvEvent.getTotalSize()];
			System.arraycopy(Packet.intToByteArray_Little(Packet.byteArrayToInt_Little(data, 0)), 0, r, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(list.size()), 0, r, 4, 4);
			r[8] = (byte) page;
			r[9] = (byte) (page == pages - 1 ? 1 : 0);
			r[10] = (byte) count;
			for (int i = 0; i < count; i++) {
				Event e = list.get(page * perPage + i);
				System.arraycopy(AVIOCTRLDEFs.SAvEvent.parseContent(e.time, e.type, (byte) 0, e.length), 0, r,
						12 + i * AVIOCTRLDEFs.SAvEvent.getTotalSize(), AVIOCTRLDEFs.SAvEvent.getTotalSize());
			}
			camera.postIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP, r, 0);
		}
	}

	/** PLAYCONTROL: channel @0, command @4, param @8, STimeDay @12. The reply carries command @0, result @4. */
	private void playControl(Camera camera, int ch, byte[] data) {
		int command = Packet.byteArrayToInt_Little(data, 4);
		long time = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis();
		int result = 0;
		switch (command) {
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: {
			Event e = eventAt(time);
			result = -1;
			if (e != null) {
				for (int c = 1; c < 32 && result < 0; c++) {
					if (c != 4 && c != 5 && camera.playbackOn(c) == null && !camera.isChannelConnected(c))
						result = c;
				}
				if (result > 0)
					camera.addPlayback(result, new Playback(e));
			}
			break;
		}
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_SEEKTIME:
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
			for (int c = 1; c < 32; c++) {
				Playback p = camera.playbackOn(c);
				if (p == null || p.stopped)
					continue;
				if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE)
					p.paused = !p.paused;
				else if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_SEEKTIME)
					p.positionMs = Math.max(0, Math.min(time - p.event.time, p.event.length * 1000L));
				else
					p.stopped = true;
			}
			break;
		default:
			break;
		}
		camera.postIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, twoInts(command, result), 0);
	}
}
