/*
 * Exercises the main screen's camera list under Robolectric with two simulated cameras saved
 * before each test: row states, live view frames and gestures, removal from the context menu,
 * removal of a shared camera through a local HTTP server, adding a camera, and the About and
 * licence screens. open() starts the app and shows the list, keeping the controller, activity and
 * list in fields so that tests can drive the lifecycle or read rows. Cameras.run advances the
 * looper so that camera state changes reach the rows.
 */
package com.welvirel.capturecam.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceSearchResult;
import com.sylato.db.DatabaseManager;
import com.sylato.http.HttpClient;
import com.sylato.manager.NotificationTagManager;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.SimulatedCamera;
import com.welvirel.capturecam.AddDeviceActivity;
import com.welvirel.capturecam.LicenseActivity;
import com.welvirel.capturecam.LiveViewMinimalActivity;
import com.welvirel.capturecam.MainActivity;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.UbiaApplication;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Set;

/** The camera list, live view, About and licence, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	private ActivityController<MainActivity> main;
	private MainActivity activity;
	private ListView list;

	/**
	 * Every test starts with the same two saved cameras and the list shown.
	 */
	@Before
	public void start() {
		Cameras.saveTwo();
		open();
	}

	/** Starts the app and opens its camera list. */
	private void open() {
		main = Cameras.startApp();
		activity = main.get();
		// The short run lets the cameras connect and the rows show their states.
		shadowOf(activity).clickMenuItem(R.id.menu_camera_list);
		Cameras.run(50);
		list = (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * The status text of the row at that position among the list's child views.
	 */
	private String state(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.ivCameraState)).getText().toString();
	}

	@Test
	public void listShowsTheCamerasWithLiveStatesAndOpensLiveView() {
		assertEquals("Cameras", activity.getTitle().toString());
		assertEquals(2, list.getChildCount());
		assertEquals("Front", ((TextView) list.getChildAt(0).findViewById(R.id.cameraListItemPrimary)).getText().toString());
		assertEquals("Online", state(0));
		// The second camera starts with a password it does not accept.
		assertEquals("Wrong password", state(1));
		// The camera, the app's stored view password and a new connection all get the right
		// password, and only then does the row turn Online.
		Cameras.camera(Cameras.GARDEN).setPassword("garden456");
		UbiaApplication.myDeviceList.get(1).viewPassword = "garden456";
		MyCamera garden = Cameras.camera(Cameras.GARDEN);
		garden.connect(Cameras.GARDEN);
		garden.start(0, "admin", "garden456");
		Cameras.run(50);
		assertEquals("Online", state(1));

		// A row click opens the live view for a result.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent live = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LiveViewMinimalActivity.class.getName(), live.getComponent().getClassName());

		// Live view shows the camera's video and stops it on pause.
		ActivityController<LiveViewMinimalActivity> view = Robolectric.buildActivity(LiveViewMinimalActivity.class, live).setup();
		MyCamera front = Cameras.camera(Cameras.FRONT);
		Cameras.run(250);
		// A new frame object within 250 ms shows that video is arriving; after pause the same
		// object stays, so video has stopped.
		Bitmap frame = front.Snapshot(0);
		Cameras.run(250);
		assertNotSame(frame, front.Snapshot(0));
		view.pause();
		frame = front.Snapshot(0);
		Cameras.run(250);
		assertSame(frame, front.Snapshot(0));
	}

	/** After pause and resume the live view shows frames, a fling pans the camera, a pinch zooms up to 3x. */
	@Test
	public void liveViewShowsFramesAgainAfterResumeAndItsGesturesReachTheCamera() {
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent live = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<LiveViewMinimalActivity> view = Robolectric.buildActivity(LiveViewMinimalActivity.class, live).setup();
		// Pausing and resuming must restart the video.
		view.pause().resume();
		Monitor monitor = (Monitor) view.get().findViewById(R.id.monitorLayout);
		monitor.surfaceChanged(monitor.getHolder(), 0, 320, 480); // the host lays out the surface
		Cameras.run(250);
		assertNotNull(ReflectionHelpers.getField(monitor, "mLastFrame"));
		SimulatedCamera front = SimulatedCamera.find(Cameras.FRONT);
		// Three touches 20 ms apart drag left from x 300 to 100, a fling that sets a pan direction
		// on the camera, which stops again within 1.5 s.
		touch(monitor, MotionEvent.ACTION_DOWN, 0, 300);
		touch(monitor, MotionEvent.ACTION_MOVE, 20, 200);
		touch(monitor, MotionEvent.ACTION_UP, 40, 100);
		assertEquals(6, front.ptzDirection());
		Cameras.run(1500);
		assertEquals(0, front.ptzDirection());
		// Pinch: a second pointer goes down 200 px from the first (100 and 300), moves to 240 px
		// apart (80 and 320), then to 2000 px apart (-500 and 1500). That is ten times the start,
		// but the zoom stops at 3.
		touch(monitor, MotionEvent.ACTION_DOWN, 100, 100);
		touch(monitor, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 100, 300);
		touch(monitor, MotionEvent.ACTION_MOVE, 120, 80, 320);
		touch(monitor, MotionEvent.ACTION_MOVE, 130, -500, 1500);
		assertEquals(3f, (Float) ReflectionHelpers.getField(monitor, "mScaleFactor"), 0f);
	}

	/** A touch at time t (ms) with one pointer at each x, all on one line. */
	private static void touch(View view, int action, long t, float... x) {
		// Pointer ids run from 0 in the order of x, and every pointer shares y 200; the down time
		// is 0, so t is the time since the gesture began.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[x.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = x[i];
			at[i].y = 200;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x.length, ids, at, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void contextMenuRemovesTheCameraForGood() {
		// Removal must close the session, drop the row, delete the database entry and drop the
		// camera's notification tag.
		MyCamera front = Cameras.camera(Cameras.FRONT);
		NotificationTagManager.getInstance().addTag(Cameras.FRONT); // as a load does for a camera with alarms on
		Cameras.removeFromList(list, 0);
		assertFalse(front.isSessionConnected());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, MainCameraFragment.readDevices(activity, null, null).size());
		assertFalse(((Set<?>) ReflectionHelpers.getField(NotificationTagManager.getInstance(), "tags")).contains(Cameras.FRONT));
	}

	/** A shared camera removed on the web account leaves both lists, so the rows after it keep their cameras. */
	@Test
	public void removingASharedCameraDropsItsCameraToo() throws Exception {
		// Port 0 lets the system pick a free port; the server answers any removal with success,
		// and the system property points the app's HTTP client at it until finally restores both.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/share/remove", exchange -> {
			byte[] body = "{\"result\":\"successful\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			Cameras.clear();
			// The shared camera is saved first, so it is row 0 and FRONT follows it.
			new DatabaseManager(activity).addShareDevice("Store", Cameras.STORE, "admin", "store789", "Shop", 0, 0, "friend", "");
			Cameras.save("Front", Cameras.FRONT, "front123", "Door", "GMT");
			open();
			MyCamera store = Cameras.camera(Cameras.STORE);
			Cameras.removeFromList(list, 0);
			// The removal finishes only after the server replies, so this polls up to 5 s until
			// one device is left.
			for (int i = 0; i < 100 && UbiaApplication.myDeviceList.size() > 1; i++) {
				Thread.sleep(50);
				Cameras.idle();
			}
			assertEquals(1, list.getAdapter().getCount());
			assertFalse(store.isSessionConnected());
			// The camera list still holds FRONT's camera object first, so it stays in line with
			// the device list.
			assertSame(Cameras.camera(Cameras.FRONT), UbiaApplication.CameraList.get(0));
		} finally {
			System.clearProperty(HttpClient.SERVER_PROPERTY);
			server.stop(0);
		}
	}

	/** The camera list, once destroyed with its screen, takes no more state changes of the cameras. */
	@Test
	public void destroyedListTakesNoMoreCameraStates() {
		// With no assertion, the test passes as long as a state change reaching the destroyed list
		// throws nothing.
		main.pause().stop().destroy();
		Cameras.camera(Cameras.GARDEN).connect(Cameras.GARDEN);
		Cameras.run(50);
	}

	@Test
	public void addButtonAddsACameraThroughTheWizard() {
		activity.findViewById(R.id.btnAddDevice).performClick();
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());

		// A search result passed as an extra fills the UID field.
		DeviceSearchResult found = new DeviceSearchResult();
		found.UID = Cameras.STORE;
		AddDeviceActivity wizard = Robolectric.buildActivity(AddDeviceActivity.class,
				new Intent(add).putExtra("searchResult", found)).setup().get();
		Cameras.idle();
		EditText uid = (EditText) wizard.findViewById(R.id.uid);
		assertEquals(Cameras.STORE, uid.getText().toString());
		((EditText) wizard.findViewById(R.id.name)).setText("Store");
		((EditText) wizard.findViewById(R.id.location)).setText("Shop");
		((EditText) wizard.findViewById(R.id.password)).setText("store789");
		((EditText) wizard.findViewById(R.id.confirm_password)).setText("store789");
		((TextView) wizard.findViewById(R.id.retriving)).setText("GMT");
		wizard.findViewById(R.id.wizard_button_next).performClick();
		Cameras.idle();
		assertTrue(wizard.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		Intent result = shadowOf(wizard).getResultIntent();
		assertEquals(Cameras.STORE, ((DeviceInfo) result.getSerializableExtra("deviceInfo")).UID);

		// The wizard's result goes back to the main screen, which then adds a third row that comes
		// online.
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, result);
		Cameras.run(50);
		assertEquals(3, list.getChildCount());
		assertEquals("Online", state(2));
	}

	@Test
	public void aboutShowsTheVersionAndLicenceOpens() {
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		Cameras.idle();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		// The version line is checked once before and once after the package's version name is set
		// to "1.0".
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith("Version 1.0 rev.0"));
		about.dismiss();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0";
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		Cameras.idle();
		about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.version), ((TextView) about.findViewById(R.id.version)).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.menu_license);
		Intent licence = shadowOf(activity).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), licence.getComponent().getClassName());
		LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class, licence).setup().get();
		assertTrue(screen.findViewById(R.id.webView1) instanceof WebView);
	}
}
