package com.welvirel.capturecam;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.MediaStoreProvider;

/** Photos made for a test run: image files on the external storage, listed by the media store. */
final class Photos {
	private Photos() {
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Registers the host's media store and writes one photo per date taken, in this order; returns their ids. */
	static long[] make(long... datesTaken) throws IOException {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		long[] ids = new long[datesTaken.length];
		for (int i = 0; i < datesTaken.length; i++) {
			File file = new File(dir, "photo" + i + ".png");
			Bitmap bm = Bitmap.createBitmap(8 + i, 6, Bitmap.Config.ARGB_8888);
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			values.put(MediaStore.Images.Media.DATE_TAKEN, datesTaken[i]);
			Uri uri = resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			ids[i] = Long.parseLong(uri.getLastPathSegment());
		}
		return ids;
	}

	static int count() {
		Cursor c = resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static String path(long id) {
		Cursor c = resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, "_id = ?",
				new String[] { String.valueOf(id) }, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}
}
