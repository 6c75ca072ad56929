package com.welvirel.capturecam.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sylato.db.DatabaseManager;
import com.welvirel.capturecam.MainActivity;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.SplashActivity;
import com.welvirel.capturecam.UbiaApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Test set-up: simulated cameras saved in the device table, and the app started from its splash. */
final class Cameras {
	static final String FRONT = "SIMFRONT0000000000A1";
	static final String GARDEN = "SIMGARDEN000000000A2";
	static final String STORE = "SIMSTORE0000000000A3";

	/** Saves front (right password) and garden (wrong password), as the wizard does; clears what a test before left. */
	static void saveTwo() {
		for (MyCamera camera : UbiaApplication.CameraList)
			camera.disconnect();
		UbiaApplication.CameraList.clear();
		UbiaApplication.myDeviceList.clear();
		Application app = RuntimeEnvironment.getApplication();
		DatabaseManager db = new DatabaseManager(app);
		db.removeAllDevice();
		db.addDevice("Front", FRONT, "admin", "front123", "admin", "front123", 0, 0, "Door", "GMT+01:00");
		db.addDevice("Garden", GARDEN, "admin", "nope", "admin", "nope", 0, 0, "Yard", "GMT+01:00");
	}

	/** Splash (first run over) for its 2 seconds, then the screen it opens. */
	static ActivityController<MainActivity> startApp() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
		idle();
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static MyCamera camera(String uid) {
		for (MyCamera camera : UbiaApplication.CameraList)
			if (camera.getUID().equals(uid))
				return camera;
		return null;
	}
}
