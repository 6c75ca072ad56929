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
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceSearchResult;
import com.welvirel.capturecam.AddDeviceActivity;
import com.welvirel.capturecam.LicenseActivity;
import com.welvirel.capturecam.LiveViewMinimalActivity;
import com.welvirel.capturecam.MainActivity;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.UbiaApplication;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.ui.fragment.MyCameraFragment;
import com.welvirel.capturecam2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4, jobs 3-5: the camera list, live view, About and licence, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	private MainActivity activity;
	private ListView list;

	@Before
	public void start() {
		Cameras.saveTwo();
		activity = Cameras.startApp().get();
		shadowOf(activity).clickMenuItem(R.id.menu_camera_list);
		Cameras.run(50);
		list = (ListView) activity.findViewById(R.id.list);
	}

	private String state(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.ivCameraState)).getText().toString();
	}

	@Test
	public void listShowsTheCamerasWithLiveStatesAndOpensLiveView() {
		assertEquals("Cameras", activity.getTitle().toString());
		assertEquals(2, list.getChildCount());
		assertEquals("Front", ((TextView) list.getChildAt(0).findViewById(R.id.cameraListItemPrimary)).getText().toString());
		assertEquals("Online", state(0));
		assertEquals("Wrong password", state(1));
		Cameras.camera(Cameras.GARDEN).setPassword("garden456");
		UbiaApplication.myDeviceList.get(1).viewPassword = "garden456";
		MyCamera garden = Cameras.camera(Cameras.GARDEN);
		garden.connect(Cameras.GARDEN);
		garden.start(0, "admin", "garden456");
		Cameras.run(50);
		assertEquals("Online", state(1));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent live = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LiveViewMinimalActivity.class.getName(), live.getComponent().getClassName());

		// Job 4: live view shows the camera's video and stops it on pause.
		ActivityController<LiveViewMinimalActivity> view = Robolectric.buildActivity(LiveViewMinimalActivity.class, live).setup();
		MyCamera front = Cameras.camera(Cameras.FRONT);
		Cameras.run(250);
		Bitmap frame = front.Snapshot(0);
		Cameras.run(250);
		assertNotSame(frame, front.Snapshot(0));
		view.pause();
		frame = front.Snapshot(0);
		Cameras.run(250);
		assertSame(frame, front.Snapshot(0));
	}

	@Test
	public void contextMenuRemovesTheCameraForGood() {
		MyCamera front = Cameras.camera(Cameras.FRONT);
		MyCameraFragment fragment = MyCameraFragment.getInstance();
		final ContextMenu.ContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
		RoboMenuItem remove = new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return row;
			}
		};
		fragment.onContextItemSelected(remove);
		Cameras.idle();
		assertFalse(front.isSessionConnected());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, MainCameraFragment.readDevices(activity, null, null).size());
	}

	@Test
	public void addButtonAddsACameraThroughTheWizard() {
		activity.findViewById(R.id.btnAddDevice).performClick();
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());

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
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith("Version 1.0 rev.0"));
		shadowOf(activity).clickMenuItem(R.id.menu_license);
		Intent licence = shadowOf(activity).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), licence.getComponent().getClassName());
		LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class, licence).setup().get();
		assertTrue(screen.findViewById(R.id.webView1) instanceof WebView);
	}
}
