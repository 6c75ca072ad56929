/*
 * Drives the main screen through the app's real start: before each test Cameras.saveTwo writes
 * Front (right password) and Garden (wrong password), and startApp runs the splash into
 * MainActivity, so Front is tile 0 and Garden is tile 1. The tile, indicator and openMenu helpers
 * read the grid's child views and click through each tile's menu dialog. Cameras.idle and
 * Cameras.run advance the main looper, so work the app posted has run before each assertion. Tests
 * also check the static MainCameraFragment.DeviceList and UbiaApplication.CameraList, which the
 * fragment and the application share.
 */
package com.welvirel.capturecam.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.welvirel.capturecam.CapturedDataActivity;
import com.welvirel.capturecam.EditDeviceActivity;
import com.welvirel.capturecam.MainActivity;
import com.welvirel.capturecam.UbiaApplication;
import com.welvirel.capturecam.WizardActivity;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The main screen's grid, preview and tile menu, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Set again before each test by start, so no test sees another's activity.
	 */
	private MainActivity activity;
	private GridView grid;

	@Before
	public void start() {
		// saveTwo first disconnects and clears what the previous test left, so the table holds
		// exactly these two rows.
		Cameras.saveTwo();
		activity = Cameras.startApp().get();
		// Looked up once here; the last test looks it up again after going back, because the grid
		// view may have been replaced.
		grid = (GridView) activity.findViewById(R.id.lstCameraList);
	}

	/**
	 * getChildAt indexes the grid's child views, which are the tiles shown at the given positions.
	 */
	private View tile(int position) {
		return grid.getChildAt(position);
	}

	/**
	 * Compares resource ids rather than drawables: the shadow reports which R.drawable the state
	 * icon was created from.
	 */
	private int indicator(int position) {
		ImageView state = (ImageView) tile(position).findViewById(R.id.myplayButton);
		return shadowOf(state.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The menu is taken as the latest dialog shown after the tap, and idling afterwards runs
	 * whatever the chosen entry posted.
	 */
	private void openMenu(int position, int entry) {
		tile(position).findViewById(R.id.menu_bt).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.findViewById(entry).performClick();
		Cameras.idle();
	}

	@Test
	public void savedCamerasAreLoadedOnceConnectedAndShownWithTheirState() {
		// Two saved rows give exactly two entries.
		assertEquals(2, MainCameraFragment.DeviceList.size());
		// Checks identity, not equality: the fragment works on the application's own list object.
		assertTrue(MainCameraFragment.cameraList == UbiaApplication.CameraList);
		// Four tiles for two cameras; tile 3 has no camera and opens the wizard, as a later test
		// shows.
		assertEquals(4, grid.getChildCount());
		assertEquals("Front", ((TextView) tile(0).findViewById(R.id.cameraListItemPrimary)).getText().toString());
		// Front's right password gives the "on" state; Garden's password "nope" gives the error
		// state.
		assertEquals(R.drawable.indicator_on, indicator(0));
		assertEquals(R.drawable.indicator_error, indicator(1));
		assertTrue(Cameras.camera(Cameras.FRONT).isChannelConnected(0));
		assertFalse(Cameras.camera(Cameras.GARDEN).isSessionConnected());
		// A second main screen (the wizard opens one) keeps the one set of cameras.
		Cameras.startApp();
		assertEquals(2, UbiaApplication.CameraList.size());
	}

	/** A tile shows the camera's last snapshot and binding it again and again holds no file open. */
	@Test
	public void tileShowsTheLastSnapshotWithoutKeepingItOpen() throws Exception {
		// The tile looks for LastSnapshot/<uid>/<uid>.jpg under external storage.
		File snapshot = new File(Environment.getExternalStorageDirectory(), "LastSnapshot/" + Cameras.FRONT + "/" + Cameras.FRONT + ".jpg");
		snapshot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(snapshot)) {
			// An 8x8 image, so the width check further down shows that this file is the one on the
			// tile.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Counts the process's open file descriptors before the tile is bound again and again.
		int open = new File("/proc/self/fd").list().length;
		View tile = null;
		// With a null convertView, each call builds and binds a new tile.
		for (int i = 0; i < 40; i++)
			tile = grid.getAdapter().getView(0, null, grid);
		// If each of the 40 binds left one file open, the count would rise by 40, past the slack
		// of 20.
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
		ImageView thumbnail = (ImageView) tile.findViewById(R.id.cameraListItemThumbnail);
		assertEquals(8, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		// Removed so later tests find no snapshot for Front.
		snapshot.delete();
	}

	@Test
	public void tappingATileShowsItsLiveVideoInThePreview() {
		grid.performItemClick(tile(0), 0, 0);
		View progress = activity.findViewById(R.id.progress_bar_preview);
		// Right after the tap the preview shows its progress bar; after 300 ms of looper time it
		// must be gone.
		assertEquals(View.VISIBLE, progress.getVisibility());
		Cameras.run(300);
		assertEquals(View.GONE, progress.getVisibility());
		// A non-null snapshot on channel 0 shows that video frames arrived.
		assertNotNull(Cameras.camera(Cameras.FRONT).Snapshot(0));
		// The selection colour is checked only after another 50 ms, once the grid has drawn its
		// tiles again.
		Cameras.run(50);
		assertEquals(activity.getResources().getColor(R.color.selection),
				((ColorDrawable) tile(0).findViewById(R.id.thumbnail_holder).getBackground()).getColor());
	}

	@Test
	public void emptyTileOpensTheWizardAndTheSavedCameraComesBackHere() {
		grid.performItemClick(tile(3), 3, 3);
		// The wizard is started for a result, so it is read from the for-result queue.
		Intent wizard = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
		assertTrue(wizard.hasExtra(WizardActivity.BUNDLE_KEY_CAN_SKIP));
		// Writes the row the wizard would save and hands back its row id as "camera_id", as the
		// wizard's result does.
		long id = new DatabaseManager(activity).addDevice("Store", Cameras.STORE, "admin", "store789", "admin",
				"store789", 0, 0, "Shop", "GMT");
		shadowOf(activity).receiveResult(wizard, Activity.RESULT_OK, new Intent().putExtra("camera_id", id));
		Cameras.idle();
		// The returned row is loaded, connected and shown as tile 2, after Front and Garden.
		assertEquals(3, MainCameraFragment.DeviceList.size());
		assertTrue(Cameras.camera(Cameras.STORE).isChannelConnected(0));
		assertEquals(R.drawable.indicator_on, indicator(2));
	}

	@Test
	public void wrongPasswordTileStillHasItsMenuAndSettingsOpen() {
		// Garden cannot connect, yet its menu still opens settings with its UID.
		openMenu(1, R.id.dialog_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditDeviceActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(Cameras.GARDEN, settings.getStringExtra("dev_uid"));
		openMenu(0, R.id.dialog_capture);
		assertEquals(CapturedDataActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reconnectConnectsTheCameraAgain() {
		// Disconnecting first means any connection seen afterwards comes from the reconnect entry.
		Cameras.camera(Cameras.FRONT).disconnect();
		openMenu(0, R.id.dialog_reconect);
		assertTrue(Cameras.camera(Cameras.FRONT).isChannelConnected(0));
		assertEquals(R.drawable.indicator_on, indicator(0));
	}

	@Test
	public void shareSendsAQrCodeOfTheUid() throws Exception {
		openMenu(0, R.id.dialog_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real share Intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The PNG in the stream is read back with Qr and must decode to Front's UID.
		assertEquals(Cameras.FRONT, Qr.decode(new java.io.File(png.getPath())));
	}

	@Test
	public void removeStopsTheCameraAndDropsItsRows() {
		// Held before removal, because Cameras.camera returns null once Front leaves the list.
		com.welvirel.capturecam.MyCamera front = Cameras.camera(Cameras.FRONT);
		// Front is put in the preview first, so it is removed while it is being previewed.
		grid.performItemClick(tile(0), 0, 0);
		openMenu(0, R.id.dialog_remove);
		// Remove asks for confirmation, and that confirmation is now the latest dialog.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cameras.idle();
		// The removed camera is disconnected, dropped from both lists and from the table, and
		// Garden moves up to tile 0.
		assertFalse(front.isSessionConnected());
		assertNull(Cameras.camera(Cameras.FRONT));
		assertEquals(1, MainCameraFragment.DeviceList.size());
		assertEquals(1, MainCameraFragment.readDevices(activity, null, null).size());
		assertEquals("Garden", ((TextView) tile(0).findViewById(R.id.cameraListItemPrimary)).getText().toString());
	}

	/** The preview, the selection and a new tile follow their cameras after switching and the camera list. */
	@Test
	public void previewSelectionAndNewTileFollowTheirCameras() {
		grid.performItemClick(tile(0), 0, 0);
		// 300 ms lets Front's frames reach the preview before switching.
		Cameras.run(300);
		grid.performItemClick(tile(1), 1, 1);
		// Switching to Garden, which never connects, must not leave Front's last frame in the
		// monitor.
		assertNull(ReflectionHelpers.getField(activity.findViewById(R.id.monitorLayout), "mLastFrame"));
		grid.performItemClick(tile(0), 0, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_camera_list);
		Cameras.run(50);
		// Removes Front, the previewed camera, from the camera list screen rather than from the
		// grid.
		Cameras.removeFromList((ListView) activity.findViewById(R.id.list), 0);
		activity.findViewById(R.id.btnAddDevice).performClick();
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The add screen's result carries a DeviceInfo for Fresh instead of a row id.
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("deviceInfo", new DeviceInfo(0,
				null, "Fresh", Cameras.FRESH, "Hall", "admin", "admin", 0, false, false, false, false, false, null, null)));
		Cameras.run(50);
		activity.onBackPressed();
		Cameras.idle();
		// Looked up again because the grid may have been rebuilt on return.
		grid = (GridView) activity.findViewById(R.id.lstCameraList);
		// Garden, now tile 0, must not inherit the highlight of the removed camera.
		assertEquals(0, ((ColorDrawable) tile(0).findViewById(R.id.thumbnail_holder).getBackground()).getColor());
		// Fresh's new tile shows the "off" state, not the state of the camera that used to sit
		// there.
		assertEquals(R.drawable.indicator_off, indicator(1));
	}
}
