/*
 * Checks SdCardDbManager's upload records end to end. Two videos are added, their progress, error
 * and finish state are updated, everything is read back through a fresh instance, and one record
 * is deleted.
 */
package com.sylato.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylato.bean.VideoUploadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

/** Upload records of local videos kept in video.db on the external storage. */
@RunWith(RobolectricTestRunner.class)
public class SdCardDbManagerTest {

	@Test
	public void uploadRecordsAreAddedUpdatedAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		SdCardDbManager db = new SdCardDbManager(context);
		long a = db.addVideoInfo("/sdcard/a.mp4", "A", "first");
		long b = db.addVideoInfo("/sdcard/b.mp4", "B", "second");
		assertTrue(new File(context.getExternalFilesDir(null), "databases/video.db").exists());

		db.updateVideoUploadProgress(a, 40);
		db.updateVideoUploadErrorMsg(a, "timeout");
		// A null message after "timeout" is expected to leave the error and its text in place, as
		// the checks on record a show.
		db.updateVideoUploadErrorMsg(a, null);
		// Marking b finished also gives it progress 100 and no error, as read back below.
		db.updateVideoInfo(b, "remote/b", true);

		// A new manager reads the file, so the checked values come from storage and not from the
		// writing instance. Records are keyed by file path.
		Map<String, VideoUploadInfo> all = new SdCardDbManager(context).getAllVideoInfo();
		assertEquals(2, all.size());
		VideoUploadInfo ia = all.get("/sdcard/a.mp4");
		assertEquals(a, ia.getVideoId());
		assertEquals(40, ia.getProgress());
		assertTrue(ia.isError());
		assertEquals("timeout", ia.getErrorMsg());
		assertFalse(ia.isFinished());
		assertEquals("first", ia.getDescription());
		VideoUploadInfo ib = all.get("/sdcard/b.mp4");
		assertEquals(100, ib.getProgress());
		assertTrue(ib.isFinished());
		assertFalse(ib.isError());
		assertEquals("remote/b", ib.getYoukuUrl());
		assertEquals("B", ib.getTitle());

		assertEquals(b, db.getVideoInfoId("/sdcard/b.mp4"));
		db.deleteVideoUploadInfo(b);
		// After the delete, the path lookup returns -1 and only one record is left.
		assertEquals(-1, db.getVideoInfoId("/sdcard/b.mp4"));
		assertEquals(1, db.getAllVideoInfo().size());
	}
}
