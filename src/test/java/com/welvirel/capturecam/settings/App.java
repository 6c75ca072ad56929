package com.welvirel.capturecam.settings;

import static com.welvirel.capturecam.core.Cameras.FRONT;
import static com.welvirel.capturecam.core.Cameras.STORE;
import static com.welvirel.capturecam.core.Cameras.idle;
import static com.welvirel.capturecam.core.Cameras.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tutk.IOTC.IRegisterIOTCListener;
import com.welvirel.capturecam.MainActivity;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.core.Cameras;
import com.welvirel.capturecam2.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Test set-up: the app started from its splash with saved simulated cameras, and moving between its screens. */
final class App {
	/** Saves front (first tile) and store (second tile) as the wizard does, then starts the app to its main screen. */
	static MainActivity start() {
		Cameras.clear();
		Cameras.save("Front", FRONT, "front123", "Door", "GMT+01:00");
		Cameras.save("Store", STORE, "store789", "Shop", "GMT");
		return Cameras.startApp().get();
	}

	/** The settings hub of a tile, opened from its menu. */
	static Activity settingsOf(MainActivity main, int tile) {
		GridView grid = (GridView) main.findViewById(R.id.lstCameraList);
		grid.getChildAt(tile).findViewById(R.id.menu_bt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_settings).performClick();
		idle();
		return open(main);
	}

	/** The screen the activity started last, built with the Intent it was started with and shown. */
	static <T extends Activity> T open(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T next = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().visible().get();
			idle();
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a view of the screen (and runs what it posted). */
	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Opens the screen a tap on a row starts. */
	static <T extends Activity> T openBy(Activity from, int id) {
		tap(from, id);
		return open(from);
	}

	/** Hands the result of a finished screen to the one that opened it. */
	static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds (for work done on the screens' own threads). */
	static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			run(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// What the app's thread sent to the main looper before the condition held is delivered too.
		idle();
	}

	static void assertShown(Activity screen, int id, String expected) {
		assertEquals(expected, text(screen, id));
		assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
	}

	/** The channel states the camera reports from now on (1 connecting, 2 connected, 5 wrong password). */
	static List<Integer> channelStates(MyCamera camera) {
		return calls(camera, "receiveChannelInfo");
	}

	/** The types of the replies the camera delivers from now on. */
	static List<Integer> replyTypes(MyCamera camera) {
		return calls(camera, "receiveIOCtrlData");
	}

	/** The third argument of each call of this listener method the camera makes from now on. */
	private static List<Integer> calls(MyCamera camera, final String name) {
		final List<Integer> values = new ArrayList<Integer>();
		camera.registerIOTCListener((IRegisterIOTCListener) Proxy.newProxyInstance(App.class.getClassLoader(),
				new Class<?>[] { IRegisterIOTCListener.class }, (proxy, method, args) -> {
					if (method.getName().equals(name))
						values.add((Integer) args[2]);
					return method.getName().equals("equals") ? (Object) (proxy == args[0]) : null;
				}));
		return values;
	}
}
