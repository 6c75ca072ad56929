/*
 * Tracks video uploads in the video_info table of video.db. addVideoInfo creates a row and returns
 * its _id, the update methods change progress, error and finish state by that id, and the read
 * methods return rows as VideoUploadInfo objects or look up an id by video URL. Each method opens
 * the helper's connection, runs one statement or query, and closes it.
 */
package com.sylato.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylato.bean.VideoUploadInfo;

import java.util.HashMap;
import java.util.Map;

public class SdCardDbManager {
	private static final String VIDEO_TABLE_NAME = "video_info";
	private SdCardDBHelper dbHelper;

	public SdCardDbManager(Context context) {
		// The helper is given the DatabaseContext wrapper instead of the caller's context, so it
		// opens video.db through that wrapper.
		DatabaseContext dbContext = new DatabaseContext(context);
		dbHelper = new SdCardDBHelper(dbContext);
	}

	/**
	 * Only the URL, title and description are set; progress, finish, error and youku_url stay NULL
	 * until an update writes them.
	 */
	public long addVideoInfo(String videoUrl, String title, String description) {
		ContentValues values = new ContentValues();
		values.put("video_url", videoUrl);
		values.put("title", title);
		values.put("description", description);
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		long result = mDb.insertOrThrow(VIDEO_TABLE_NAME, null, values);
		mDb.close();
		return result;
	}

	public void updateVideoUploadErrorMsg(long videoId, String errorMsg) {
		ContentValues values = new ContentValues();
		// The Boolean true is stored as 1; a null errorMsg leaves any earlier error_msg in place.
		values.put("error", true);
		if (errorMsg != null) {
			values.put("error_msg", errorMsg);
		}
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		mDb.update(VIDEO_TABLE_NAME, values, "_id=?", new String[] { videoId + "" });
		mDb.close();
	}

	public void updateVideoUploadProgress(long videoId, int progress) {
		ContentValues values = new ContentValues();
		values.put("progress", progress);
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		mDb.update(VIDEO_TABLE_NAME, values, "_id=?", new String[] { videoId + "" });
		mDb.close();
	}

	/**
	 * Marks completion: progress becomes 100 and error 0, while finish is stored as 1 or 0;
	 * error_msg is not cleared.
	 */
	public void updateVideoInfo(long videoId, String youkuUrl, boolean finish) {
		ContentValues values = new ContentValues();
		values.put("youku_url", youkuUrl);
		values.put("finish", finish);
		values.put("error", false);
		values.put("progress", 100);
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		mDb.update(VIDEO_TABLE_NAME, values, "_id=?", new String[] { videoId + "" });
		mDb.close();
	}

	public Map<String, VideoUploadInfo> getAllVideoInfo() {
		Map<String, VideoUploadInfo> result = new HashMap<String, VideoUploadInfo>();
		SQLiteDatabase mDb = dbHelper.getReadableDatabase();
		Cursor c = mDb.query(VIDEO_TABLE_NAME,
				new String[] { "_id", "video_url", "youku_url", "progress", "finish", "title", "description", "error", "error_msg" }, null, null, null,
				null, null);
		// Indices 0 to 8 follow the projection order above. Rows are keyed by video_url, so when
		// two rows share a URL, the one read later replaces the earlier one in the map.
		while (c.moveToNext()) {
			long id = c.getLong(0);
			String videoUrl = c.getString(1);
			String youkuUrl = c.getString(2);
			int progress = c.getInt(3);
			boolean finished = c.getInt(4) == 0 ? false : true;
			String title = c.getString(5);
			String description = c.getString(6);
			boolean error = c.getInt(7) == 0 ? false : true;
			String errorMsg = c.getString(8);
			VideoUploadInfo info = new VideoUploadInfo();
			info.setVideoId(id);
			info.setVideoUri(videoUrl);
			info.setYoukuUrl(youkuUrl);
			info.setProgress(progress);
			info.setFinished(finished);
			info.setTitle(title);
			info.setDescription(description);
			info.setError(error);
			info.setErrorMsg(errorMsg);
			result.put(videoUrl, info);
		}
		c.close();
		mDb.close();
		return result;
	}

	/**
	 * Returns the _id of the first row with this URL, or -1 when none matches.
	 */
	public long getVideoInfoId(String videoUrl) {
		SQLiteDatabase mDb = dbHelper.getReadableDatabase();
		long result = -1;
		Cursor c = mDb.query(VIDEO_TABLE_NAME, new String[] { "_id" }, "video_url=?", new String[] { videoUrl }, null, null, null);
		if (c.moveToFirst()) {
			result = c.getLong(0);
		}
		c.close();
		mDb.close();
		return result;
	}

	public void deleteVideoUploadInfo(long videoId) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		mDb.delete(VIDEO_TABLE_NAME, "_id=?", new String[] { videoId + "" });
		mDb.close();
	}
}
