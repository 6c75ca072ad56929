package com.welvirel.capturecam.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylato.db.DatabaseManager;
import com.welvirel.capturecam.MainActivity;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.SplashActivity;
import com.welvirel.capturecam.UbiaApplication;
import com.welvirel.capturecam.ui.fragment.MyCameraFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Test set-up shared by the tests: simulated cameras (of simulated_cameras.properties) saved in the
 * device table, and the app started from its splash.
 */
public final class Cameras {
	private Cameras() {
	}

	public static final String FRONT = "SIMFRONT0000000000A1";
	public static final String GARDEN = "SIMGARDEN000000000A2";
	public static final String STORE = "SIMSTORE0000000000A3";
	public static final String FRESH = "SIMFRESH0000000000A4";

	/** Saves front (right password) and garden (wrong password), as the wizard does; clears what a test before left. */
	static void saveTwo() {
		clear();
		save("Front", FRONT, "front123", "Door", "GMT+01:00");
		save("Garden", GARDEN, "nope", "Yard", "GMT+01:00");
	}

	/** Clears what a test before left: disconnects its cameras, empties the app's camera lists and the device table. */
	public static void clear() {
		for (MyCamera camera : UbiaApplication.CameraList)
			camera.disconnect();
		UbiaApplication.CameraList.clear();
		UbiaApplication.myDeviceList.clear();
		new DatabaseManager(RuntimeEnvironment.getApplication()).removeAllDevice();
	}

	/** Saves a camera in the device table as the wizard does: account "admin" with this password, channel 0. */
	public static void save(String name, String uid, String password, String location, String timeZone) {
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice(name, uid, "admin", password, "admin",
				password, 0, 0, location, timeZone);
	}

	/** Splash (first run over) for its 2 seconds, then the screen it opens. */
	public static ActivityController<MainActivity> startApp() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
		Intent next = afterSplash();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
		idle();
		return main;
	}

	/** Starts the splash and lets its 2 seconds run; the Intent of the screen it started. */
	public static Intent afterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Removes the camera of a row of the shown camera list through its context menu. */
	static void removeFromList(ListView list, int position) {
		final ContextMenu.ContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
		MyCameraFragment.getInstance().onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return row;
			}
		});
		idle();
	}

	/** The app's camera of this UID, or null. */
	public static MyCamera camera(String uid) {
		for (MyCamera camera : UbiaApplication.CameraList)
			if (camera.getUID().equals(uid))
				return camera;
		return null;
	}
}
