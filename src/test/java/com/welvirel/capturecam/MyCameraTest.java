/*
 * Each test builds MyCamera objects through open(), which attaches a Recorder before connecting so
 * that no callback is lost. It then drains the main looper so that the Recorder's lists are
 * complete when the asserts read them. Recorder keeps session codes, channel codes, frame info and
 * ioctrl replies in the order they arrive, and last(type) gives the newest reply of one type. The
 * tests cover connection outcomes, set/get round trips with the password rule, and stored-event
 * listing, playback, seeking and file download. Raw command numbers are used alongside the named
 * AVIOCTRLDEFs constants.
 */
package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The simulated camera's rules, seen through the app's MyCamera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyCameraTest {

	/**
	 * Camera UID that the tests open with password "front123" (and with "newpass" once it has been
	 * changed).
	 */
	static final String FRONT = "SIMFRONT0000000000A1";
	/**
	 * Camera UID that holds stored events, opened with password "store789".
	 */
	static final String STORE = "SIMSTORE0000000000A3";

	/** Records what a camera reports. */
	static class Recorder implements IRegisterIOTCListener {
		/**
		 * Session codes in arrival order; a good login gives [1, 2].
		 */
		final List<Integer> sessions = new ArrayList<>();
		final List<String> channels = new ArrayList<>();
		/**
		 * Each entry is {channel, count, position}; the storage test compares position with the
		 * playback offset, for example 2 after 2.5 s of playback.
		 */
		final List<int[]> frames = new ArrayList<>();
		/**
		 * Each entry is {type boxed as Integer, payload}, appended per reply so that repeated
		 * types keep every copy.
		 */
		final List<Object[]> replies = new ArrayList<>();
		Bitmap lastFrame;

		public void receiveFrameData(Camera c, int ch, Bitmap bmp) {
			lastFrame = bmp;
		}

		public void receiveFrameInfo(Camera c, int ch, long bitRate, int fps, int online, int count, int position) {
			frames.add(new int[] { ch, count, position });
		}

		public void receiveSessionInfo(Camera c, int code) {
			sessions.add(code);
		}

		public void receiveChannelInfo(Camera c, int ch, int code) {
			channels.add(ch + ":" + code);
		}

		public void receiveIOCtrlData(Camera c, int ch, int type, byte[] data) {
			replies.add(new Object[] { type, data });
		}

		public void receiveCameraCtl(Camera c, int ch, int type, byte[] data) {
		}

		/**
		 * Scans from the end so the newest reply of the type wins, for example the second 819
		 * after a retried password change. It returns null when there is none, so callers that
		 * index the result fail at once.
		 */
		byte[] last(int type) {
			for (int i = replies.size() - 1; i >= 0; i--)
				if ((Integer) replies.get(i)[0] == type)
					return (byte[]) replies.get(i)[1];
			return null;
		}
	}

	/**
	 * Runs the tasks queued on the main looper without moving the clock; the Recorder is read only
	 * after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The order matters: the listener is registered before connect, so the first session code is
	 * recorded, and then channel 0 is started with the "admin" account.
	 */
	private static MyCamera open(String uid, String pwd, Recorder r) {
		MyCamera cam = new MyCamera("cam", uid, "admin", pwd);
		cam.registerIOTCListener(r);
		cam.connect(uid);
		cam.start(0, "admin", pwd);
		idle();
		return cam;
	}

	@Test
	public void connectReportsStatesForRightAndWrongPasswordsAndUnknownOrUnconfiguredCameras() {
		// Right password: session codes 1 then 2, and channel 0 reports 1 then 2.
		Recorder ok = new Recorder();
		MyCamera cam = open(FRONT, "front123", ok);
		assertEquals(Arrays.asList(1, 2), ok.sessions);
		assertEquals(Arrays.asList("0:1", "0:2"), ok.channels);
		assertTrue(cam.isSessionConnected() && cam.isChannelConnected(0));

		// Wrong password: the session connects but channel 0 ends on code 5 and is not connected.
		Recorder wrong = new Recorder();
		MyCamera bad = open(FRONT, "nope", wrong);
		assertEquals(Arrays.asList("0:1", "0:5"), wrong.channels);
		assertFalse(bad.isChannelConnected(0));
		// A request on that failed channel must produce no reply at all.
		bad.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		idle();
		assertTrue(wrong.replies.isEmpty());

		// An unknown UID ends with session code 4 and never reaches any channel callback.
		Recorder unknown = new Recorder();
		open("NOSUCHCAMERA00000000", "x", unknown);
		assertEquals(Arrays.asList(1, 4), unknown.sessions);
		assertTrue(unknown.channels.isEmpty());

		Recorder waiting = new Recorder();
		// This UID gives session codes 1 then 8 when opened with "admin".
		open("SIMFRESH0000000000A4", "admin", waiting);
		assertEquals(Arrays.asList(1, 8), waiting.sessions);

		cam.disconnect();
		assertFalse(cam.isSessionConnected());
	}

	@Test
	public void setRequestsChangeWhatTheNextGetReturnsAndThePasswordRule() {
		Recorder r = new Recorder();
		MyCamera cam = open(FRONT, "front123", r);
		// Each set is followed by its get: stream value 4 comes back at byte 4 of reply 803, and
		// motion value 80 comes back as the little-endian int at offset 4 of reply 807.
		cam.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte) 4));
		cam.sendIOCtrl(0, 802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
		cam.sendIOCtrl(0, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 80));
		cam.sendIOCtrl(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
		cam.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		idle();
		assertEquals(4, r.last(803)[4]);
		assertEquals(80, Packet.byteArrayToInt_Little(r.last(807), 4));
		// The device-info reply carries little-endian ints 7580 and 5120 at offsets 40 and 44.
		byte[] info = r.last(817);
		assertEquals(7580, Packet.byteArrayToInt_Little(info, 40));
		assertEquals(5120, Packet.byteArrayToInt_Little(info, 44));
		assertTrue(cam.getSDCardFormatSupported(0));

		// A wrong old password gives result -1 in the first int of reply 819, and the right one
		// gives 0. After that, reconnecting with "front123" ends on channel code 5 and "newpass"
		// ends on 2.
		cam.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("wrong", "newpass"));
		idle();
		assertEquals(-1, Packet.byteArrayToInt_Little(r.last(819), 0));
		cam.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("front123", "newpass"));
		idle();
		assertEquals(0, Packet.byteArrayToInt_Little(r.last(819), 0));
		Recorder old = new Recorder();
		open(FRONT, "front123", old);
		assertEquals("0:5", old.channels.get(1));
		Recorder neu = new Recorder();
		open(FRONT, "newpass", neu);
		assertEquals("0:2", neu.channels.get(1));
	}

	@Test
	public void storedEventsPlayBackAndDownloadIntoAFile() {
		Recorder r = new Recorder();
		MyCamera cam = open(STORE, "store789", r);
		long now = System.currentTimeMillis();
		// Three days earlier: 3·24·3600·1000 = 259,200,000 ms before now.
		long from = now - 3 * 24 * 3600 * 1000L;
		cam.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(0, from, now, (byte) 0, (byte) 0));
		idle();
		byte[] list = r.last(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP);
		// In the list reply, byte 9 must be 1 and byte 10 holds the entry count, at least 8. Each
		// entry is 12 bytes from offset 12, and its first 8 bytes are an STimeDay; entry 1, for
		// example, spans bytes 24 to 31. Times may fall up to 1 s before the start of the window.
		assertEquals(1, list[9]);
		assertTrue(list[10] >= 8);
		for (int i = 0; i < list[10]; i++) {
			long t = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(list, 12 + 12 * i, 20 + 12 * i)).getTimeInMillis();
			assertTrue(t >= from - 1000 && t <= now);
		}
		byte[] first = Arrays.copyOfRange(list, 12, 20);
		// Reads bytes 10–11 of the first entry as that event's length; the seek later targets
		// length − 1.
		short length = Packet.byteArrayToShort_Little(list, 22);

		cam.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
				.parseContent(0, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, first));
		idle();
		// The play-start reply echoes the command in int 0 and names a playback channel in int 4,
		// between 1 and 31.
		byte[] play = r.last(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP);
		assertEquals(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, Packet.byteArrayToInt_Little(play, 0));
		int ch = Packet.byteArrayToInt_Little(play, 4);
		assertTrue(ch > 0 && ch < 32);
		// That channel must be started and shown before frame info arrives; after 2.5 s of looper
		// time the last frame reports this channel and position 2.
		cam.start(ch, "admin", "store789");
		cam.startShow(ch, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		int[] lastFrame = r.frames.get(r.frames.size() - 1);
		assertEquals(ch, lastFrame[0]);
		assertEquals(2, lastFrame[2]);
		assertNotNull(cam.Snapshot(ch));
		AVIOCTRLDEFs.STimeDay seek = new AVIOCTRLDEFs.STimeDay(first);
		// Seeks to the first event's time plus length − 1. Half a second later the position equals
		// length − 1, and one more second brings a PLAY_END reply.
		cam.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
				.parseContent(0, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_SEEKTIME, 0, seek.addtime(length - 1)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(length - 1, r.frames.get(r.frames.size() - 1)[2]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END,
				Packet.byteArrayToInt_Little(r.last(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP), 0));
		cam.stopShow(ch);
		cam.stop(ch);

		// Command 1 on 4876 with the event's seconds gets a 4877 reply that names the file. A 4866
		// file request that puts channel 4 in its segment info gets a 4867 reply that echoes
		// channel 4 and the file size.
		AVIOCTRLDEFs.SMsgEventIoctrlDownloadReq req = new AVIOCTRLDEFs.SMsgEventIoctrlDownloadReq();
		req.command = 1;
		req.time = new AVIOCTRLDEFs.STimeDay(first).getsecond();
		cam.sendIOCtrl(0, 4876, req.getData());
		idle();
		AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp event = new AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp(r.last(4877));
		String name = new String(event.getFilename());
		AVIOCTRLDEFs.FileSegmentInfo seg = new AVIOCTRLDEFs.FileSegmentInfo();
		seg.setUbicChannel((byte) 4);
		cam.sendIOCtrl(0, 4866, AVIOCTRLDEFs.SMsgFileIoctrlDownloadReq.parseContent((byte) 1, (byte) 1,
				Packet.shortToByteArray_Little((short) 1280), Packet.shortToByteArray_Little((short) 0),
				(byte) name.length(), name.getBytes(), seg.getFileSegment()));
		idle();
		AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp file = new AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp(r.last(4867));
		assertEquals(4, file.getFileSegment().getUbicChannel());
		final List<Long> progress = new ArrayList<>();
		// Each progress message carries a long under "value"; the last one must equal the file
		// size.
		cam.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				progress.add(msg.getData().getLong("value"));
			}
		});
		// The status is -1 before any download; the steps that follow set the name and size, start
		// channel 4 and then begin the download.
		assertEquals(-1, cam.isIsDownLoadstatus());
		cam.setIsDownLoading(name, true);
		cam.setDownLoadfilesize(file.getFilesize());
		cam.start(4, "admin", "store789");
		cam.startDownLoad(4, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(progress.size() > 1);
		assertEquals(file.getFilesize(), (long) progress.get(progress.size() - 1));
		assertFalse(cam.IsDownLoading);
		// The file is expected under external storage at downloadfile/<UID>/<name>, with a length
		// equal to the reported size.
		File saved = new File(Environment.getExternalStorageDirectory(), "downloadfile/" + STORE + "/" + name);
		assertEquals(file.getFilesize(), saved.length());
	}
}
