package com.welvirel.capturecam;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.AbsListView;
import android.widget.GridView;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welvirel.capturecam.core.Cameras;
import com.welvirel.capturecam2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import host.MediaStoreProvider;

/** Photos made for a test run: image files on the external storage, listed by the media store. */
public final class Photos {
	private Photos() {
	}

	public static final String UID = "SIMGARDEN000000000A2";

	public static long date(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, 4, 5);
		return c.getTimeInMillis();
	}

	/** A date taken as the photo pages show it. */
	public static String shown(long millis) {
		return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(millis);
	}

	/**
	 * Starts the app with camera "Garden" saved, opens its tile menu on the main screen and there
	 * the captured data.
	 */
	public static CapturedDataActivity openCapturedData() {
		Cameras.clear();
		Cameras.save("Garden", UID, "garden456", "Yard", "GMT");
		MainActivity main = Cameras.startApp().get();
		GridView tiles = (GridView) main.findViewById(R.id.lstCameraList);
		tiles.getChildAt(0).findViewById(R.id.menu_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_capture).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CapturedDataActivity.class, intent).setup().get();
	}

	/** Switches to the tab and returns its page. */
	public static Fragment page(CapturedDataActivity activity, String tab) {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tab);
	}

	/** The grid of the thumbnails page. */
	public static AbsListView grid(Fragment page) {
		return (AbsListView) page.getView().findViewById(R.id.listItem);
	}

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Registers the host's media store and writes one photo per date taken, in this order; returns their ids. */
	public static long[] make(long... datesTaken) throws IOException {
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

	public static int count() {
		Cursor c = resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	public static String path(long id) {
		Cursor c = resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, "_id = ?",
				new String[] { String.valueOf(id) }, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}
}
