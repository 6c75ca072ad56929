package com.welvirel.capturecam.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.welvirel.capturecam.EditGeneralSettings;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.util.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the camera screens rest on: one device table for every caller, the shared image cache. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void oneDeviceTableServesTheWizardTheListsAndTheSettings() {
		Cameras.saveTwo();
		Application app = RuntimeEnvironment.getApplication();
		DatabaseManager db = new DatabaseManager(app);
		db.updateDeviceAskFormatSDCardByUID(Cameras.FRONT, false);
		// The wizard's duplicate check names camera_public and dev_location.
		SQLiteDatabase read = db.getReadableDatabase();
		Cursor cursor = read.query("device", new String[] { "_id", "dev_nickName", "dev_uid", "dev_name", "dev_pwd",
				"view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard",
				"camera_public", "dev_location" }, null, null, null, null, "_id LIMIT 50");
		assertTrue(cursor.moveToNext());
		assertEquals(Cameras.FRONT, cursor.getString(2));
		assertEquals(0, cursor.getInt(10)); // not asked to format the SD card
		cursor.close();
		// General settings read the time zone as column 13.
		assertEquals("GMT+01:00", new EditGeneralSettings().getLocalTimeZone(app, Cameras.GARDEN));
		// The list reads the wizard's rows as cameras of the user's own, and the password screen's update sticks.
		DeviceInfo garden = MainCameraFragment.readDevices(app, null, null).get(1);
		assertTrue(garden.isMy);
		assertEquals("Yard", garden.location);
		db.updateDeviceInfoByDBID(garden.DBID, garden.UID, garden.nickName, "", "", "admin", "garden456",
				garden.EventNotification, garden.channelIndex, true, "Back yard");
		garden = MainCameraFragment.readDevices(app, null, null).get(1);
		assertEquals("garden456", garden.viewPassword);
		assertEquals("Back yard", garden.location);
		assertTrue(garden.isPublic);
		assertFalse(MainCameraFragment.readDevices(app, null, null).get(0).isPublic);
	}

	@Test
	public void imageCacheTakesAFailedDecodeWithoutCrashing() {
		ImageCache cache = new ImageCache(new ImageCache.ImageCacheParams(RuntimeEnvironment.getApplication(), "t"));
		cache.addBitmapToCache("/sdcard/broken.jpg", null);
		assertNull(cache.getBitmapFromMemCache("/sdcard/broken.jpg"));
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		cache.addBitmapToCache("/sdcard/a.jpg", bitmap);
		assertEquals(bitmap, cache.getBitmapFromMemCache("/sdcard/a.jpg"));
		cache.clearCache();
		assertNull(cache.getBitmapFromMemCache("/sdcard/a.jpg"));
	}
}
