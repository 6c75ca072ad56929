package com.mp4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] SPS = { 0x67, 0x42, 0, 0x1e, (byte) 0x95, (byte) 0xa0 };
	private static final byte[] PPS = { 0x68, (byte) 0xce, 0x3c, (byte) 0x80 };

	private static AVFrame keyFrame(int n) {
		ByteBuffer b = ByteBuffer.allocate(4 + SPS.length + 4 + PPS.length + 4 + 40);
		b.put(new byte[] { 0, 0, 0, 1 }).put(SPS).put(new byte[] { 0, 0, 0, 1 }).put(PPS);
		b.put(new byte[] { 0, 0, 0, 1, 0x65 });
		for (int i = 0; i < 39; i++)
			b.put((byte) (n + i + 2));
		return new AVFrame(b.array(), true);
	}

	private static AVFrame frame(int n) {
		byte[] d = new byte[4 + 30];
		d[3] = 1;
		d[4] = 0x41;
		for (int i = 5; i < d.length; i++)
			d[i] = (byte) (n * 7 + i + 2);
		return new AVFrame(d, false);
	}

	/** Finds a box by its path of types in an MP4 file and returns its content. */
	private static ByteBuffer box(ByteBuffer file, String... path) {
		ByteBuffer b = file.duplicate();
		for (String type : path) {
			boolean found = false;
			while (b.remaining() >= 8) {
				int start = b.position();
				int size = b.getInt();
				byte[] t = new byte[4];
				b.get(t);
				if (new String(t).equals(type)) {
					b.limit(start + size);
					found = true;
					break;
				}
				b.position(start + size);
			}
			assertTrue("box " + type, found);
		}
		return b.slice();
	}

	@Test
	public void framesBetweenStartAndStopEndUpInAnMp4File() throws IOException {
		File out = new File(tmp.getRoot(), "rec.mp4");
		RecordHelper helper = new RecordHelper();
		// frames before the recording: only the group since the last key frame is kept
		helper.saveAvFrame(frame(0));
		helper.saveAvFrame(keyFrame(1));
		helper.saveAvFrame(frame(2));
		Camera.VideoInfo info = new Camera.VideoInfo();
		info.fps = 10;
		info.videoWidth = 320;
		info.videoHeight = 180;
		helper.startRecord(out.getAbsolutePath(), info);
		assertTrue(helper.isSavingVideo());
		for (int i = 3; i < 10; i++)
			helper.saveAvFrame(i == 6 ? keyFrame(i) : frame(i));
		helper.stopRecord();
		assertFalse(helper.isSavingVideo());

		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
		box(file, "ftyp");
		ByteBuffer stbl = box(file, "moov", "trak", "mdia", "minf", "stbl");
		ByteBuffer stsz = box(stbl, "stsz");
		assertEquals(9, stsz.getInt(8)); // the buffered key frame and the frame after it, then 7 more
		ByteBuffer stss = box(stbl, "stss");
		assertEquals(2, stss.getInt(4));
		assertEquals(1, stss.getInt(8));
		assertEquals(6, stss.getInt(12));
		ByteBuffer stts = box(stbl, "stts");
		assertEquals(100, stts.getInt(12)); // 1000 / fps
		ByteBuffer avcC = box(stbl, "stsd");
		byte[] sps = new byte[SPS.length];
		ByteBuffer a = avcC.duplicate();
		a.position(8 + 8 + 78 + 8 + 8); // stsd header, avc1 header, avc1 fields, avcC header, avcC fields up to the SPS
		a.get(sps);
		assertArrayEquals(SPS, sps);
		// the first sample is the key frame's picture, length-prefixed, in mdat at the offset stco gives
		int offset = box(stbl, "stco").getInt(8);
		assertEquals(40, file.getInt(offset));
		assertEquals(0x65, file.get(offset + 4));
	}
}
