/*
 * Drives each camera settings screen from the main screen's tile menu and checks that the
 * simulated camera keeps the change, by opening the screen again from the same hub. Before each
 * test, App.start saves Front as tile 0 and Store as tile 1. One FirmwareServer serves the whole
 * class and answers the device info screen's firmware check. Screens are built from the Intents
 * they were started with, and App.returnTo hands their results back. App.waitFor is used wherever
 * a screen updates from its own thread.
 */
package com.welvirel.capturecam.settings;

import static com.welvirel.capturecam.core.Cameras.FRONT;
import static com.welvirel.capturecam.core.Cameras.STORE;
import static com.welvirel.capturecam.core.Cameras.camera;
import static com.welvirel.capturecam.core.Cameras.idle;
import static com.welvirel.capturecam.core.Cameras.run;
import static com.welvirel.capturecam.settings.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sylato.bean.DeviceInfo;
import com.welvirel.capturecam.EditDeviceActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.welvirel.capturecam.EditDeviceSettings;
import com.welvirel.capturecam.EditEnvMod;
import com.welvirel.capturecam.EditGeneralSettings;
import com.welvirel.capturecam.EditMotinDec;
import com.welvirel.capturecam.EditPasswordSettings;
import com.welvirel.capturecam.EditRecMod;
import com.welvirel.capturecam.EditVidFlip;
import com.welvirel.capturecam.EditVidQual;
import com.welvirel.capturecam.MainActivity;
import com.welvirel.capturecam.TimezoneActivity;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import firmware.FirmwareServer;

import java.util.Arrays;
import java.util.List;

/** The settings screens change the simulated camera's settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Shared by every test in the class; a test that changes its offer puts the usual offer back
	 * in a finally block.
	 */
	private static FirmwareServer server;
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = FirmwareServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startApp() {
		main = start();
	}

	@Test
	public void hubOpensTheThreeScreensOfTheCameraItWasOpenedFor() {
		// Tile 1, so the hub must be Store's, as its title shows.
		Activity hub = settingsOf(main, 1);
		assertTrue(hub instanceof EditDeviceActivity);
		assertEquals("Store", hub.getTitle().toString());
		// Paired by index: each row must open its screen and pass the hub's UID.
		Class<?>[] screens = { EditDeviceSettings.class, EditGeneralSettings.class, EditPasswordSettings.class };
		int[] rows = { R.id.edit_dev_info, R.id.edit_dev_general, R.id.edit_dev_password };
		for (int i = 0; i < 3; i++) {
			Activity screen = openBy(hub, rows[i]);
			assertEquals(screens[i], screen.getClass());
			assertEquals(STORE, screen.getIntent().getStringExtra("dev_uid"));
		}
		// The camera list's edit item sends the nickname under another key, and the row id.
		DeviceInfo di = MainCameraFragment.DeviceList.get(0);
		// Built the way the camera list's edit item builds it: the nickname goes under
		// "dev_nickname" and the row id under "db_id".
		Intent edit = new Intent(main, EditDeviceActivity.class).putExtra("db_id", di.DBID).putExtra("dev_uuid", di.UUID)
				.putExtra("dev_uid", di.UID).putExtra("view_acc", di.viewAccount).putExtra("view_pwd", di.viewPassword)
				.putExtra("dev_nickname", di.nickName).putExtra("camera_channel", di.channelIndex);
		hub = Robolectric.buildActivity(EditDeviceActivity.class, edit).setup().get();
		assertEquals("Front", hub.getTitle().toString());
		// Device info opened from this hub still reaches the camera and shows its model.
		assertEquals("IPC-720", text(openBy(hub, R.id.edit_dev_info), R.id.model_status));
	}

	@Test
	public void deviceInfoShowsWhatTheCameraReports() {
		Activity info = openBy(settingsOf(main, 0), R.id.edit_dev_info);
		assertEquals("IPC-720", text(info, R.id.model_status));
		assertEquals("1.2.3.4", text(info, R.id.firm_ver_status));
		assertEquals("SIM", text(info, R.id.vendor_status));
		// Card sizes are shown in MB, as the camera reports them.
		assertEquals("7580 MB", text(info, R.id.total_sp_status));
		assertEquals("5120 MB", text(info, R.id.free_sp_status));
	}

	/**
	 * The latest dialog is the one the last tap opened.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Presses the positive button and idles, so the work it posted has run.
	 */
	private static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void formattingEmptiesTheCardAndTheLabelsFollow() {
		Activity info = openBy(settingsOf(main, 0), R.id.edit_dev_info);
		// Formatting first asks for confirmation, with its own message.
		tap(info, R.id.format_cd_bt);
		assertEquals(info.getString(R.string.tips_format_sdcard_confirm), message(dialog()));
		confirm();
		// The labels change only once the screen's own thread has checked the card again; free
		// space then equals the total.
		waitFor(() -> text(info, R.id.free_sp_status).equals("7580 MB"));
		assertEquals("7580 MB", text(info, R.id.total_sp_status));
		assertEquals(info.getString(R.string.tips_format_sdcard_success), toast());
	}

	@Test
	public void leavingWhileTheFormatIsCheckedStopsTheChecks() throws InterruptedException {
		Activity hub = settingsOf(main, 0);
		tap(hub, R.id.edit_dev_info);
		// Built through a controller so the screen can be paused, stopped and destroyed
		// explicitly.
		ActivityController<EditDeviceSettings> info = Robolectric
				.buildActivity(EditDeviceSettings.class, shadowOf(hub).getNextStartedActivity()).setup();
		idle();
		tap(info.get(), R.id.format_cd_bt);
		confirm();
		info.get().onBackPressed();
		info.pause().stop().destroy();
		// A check already waiting may still go out.
		Thread.sleep(1500);
		idle();
		// Replies are recorded only from this point on.
		List<Integer> replies = replyTypes(camera(FRONT));
		// For the next 2.5 s no device info reply may come, so the checks stopped with the screen.
		Thread.sleep(2500);
		idle();
		assertFalse(replies.contains(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP));
	}

	@Test
	public void newerFirmwareIsInstalledWithItsProgressThenItIsUpToDate() {
		Activity hub = settingsOf(main, 0);
		Activity info = openBy(hub, R.id.edit_dev_info);
		// The update button gets its listener only once the firmware check has answered.
		waitFor(() -> info.findViewById(R.id.update_fw).hasOnClickListeners());
		tap(info, R.id.update_fw);
		assertTrue(message(dialog()).endsWith("New Version: 1.3.0.0"));
		confirm();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.updating_fw), toast());
		// After 700 ms the progress reads 40%; after another 1000 ms the dialog has closed.
		run(700);
		assertEquals(info.getString(R.string.updating_fw) + "40%", shadowOf(progress).getMessage().toString());
		run(1000);
		assertFalse(progress.isShowing());
		assertEquals(info.getString(R.string.u_firmware_update_toast), message(dialog()));
		info.onBackPressed();

		// Reopening reads the installed version from the camera, and the check then reports it as
		// up to date.
		Activity again = openBy(hub, R.id.edit_dev_info);
		assertEquals("1.3.0.0", text(again, R.id.firm_ver_status));
		waitFor(() -> again.findViewById(R.id.update_fw).hasOnClickListeners());
		tap(again, R.id.update_fw);
		assertEquals(again.getString(R.string.u_firmware_uptodate) + "\nVersion: 1.3.0.0", message(dialog()));
	}

	@Test
	public void firmwareReplyThatCannotBeReadOffersNoUpdate() {
		server.offer(1, "1.3", "Short version", 1);
		try {
			Activity info = openBy(settingsOf(main, 0), R.id.edit_dev_info);
			waitFor(() -> info.findViewById(R.id.update_fw).hasOnClickListeners());
			tap(info, R.id.update_fw);
			assertEquals(info.getString(R.string.u_firmware_uptodate) + "\nVersion: 1.2.3.4", message(dialog()));
		} finally {
			// Restores the usual offer so later tests see 1.3.0.0.
			server.offer(1, "1.3.0.0", "Sharper night video, steadier Wi-Fi", 1);
		}
	}

	/** Opens a general settings row's chooser, ticks a box and comes back. */
	private static void choose(Activity general, int row, int box) {
		// The box tap finishes the chooser, and returnTo hands its result to the general screen.
		Activity chooser = openBy(general, row);
		tap(chooser, box);
		returnTo(general, chooser);
	}

	@Test
	public void generalSettingsShowTheCameraAndEachChoiceChangesIt() {
		Activity hub = settingsOf(main, 0);
		Activity general = openBy(hub, R.id.edit_dev_general);
		// Starting values the simulated camera reports; motion sensitivity stays hidden while
		// recording is off.
		assertShown(general, R.id.gen_qu_status, "HD 1280x720");
		assertShown(general, R.id.gen_flip_status, "Normal");
		assertShown(general, R.id.gen_env_status, "Indoor");
		assertShown(general, R.id.gen_rec_status, "Off");
		assertEquals(View.GONE, general.findViewById(R.id.motion_dec_lay).getVisibility());
		CheckBox osd = (CheckBox) general.findViewById(R.id.osd_check);
		assertTrue(osd.isChecked());

		// Box 0 of the quality chooser gives SD 640x360.
		choose(general, R.id.gen_qu_lay, R.id.cb_0);
		assertShown(general, R.id.gen_qu_status, "SD 640x360");
		// The row's button also opens a chooser; ticking box 0 again keeps SD, as the reopened
		// screen shows.
		choose(general, R.id.gen_qu_bt, R.id.cb_0);
		// Box 3 of the flip chooser gives "Flip & Mirror", box 1 of the environment chooser
		// "Outdoor".
		choose(general, R.id.gen_fl_bt, R.id.cb_3);
		choose(general, R.id.gen_env_lay, R.id.cb_1);
		// Box 2 of recording gives "Motion Detection", which makes the motion sensitivity row
		// appear.
		choose(general, R.id.gen_rec_lay, R.id.cb_2);
		assertShown(general, R.id.gen_rec_status, "Motion Detection");
		assertEquals(View.VISIBLE, general.findViewById(R.id.motion_dec_lay).getVisibility());
		choose(general, R.id.motion_dec_lay, R.id.cb_2);
		// Tapping the row toggles the OSD box.
		tap(general, R.id.gen_osd_lay);
		assertFalse(osd.isChecked());

		Activity alarm = openBy(general, R.id.gen_alar_lay);
		assertEquals("Audio & Vibrate", text(alarm, R.id.tv_3));
		// Leaving the alarm screen by back must still give the general screen a result it can
		// take.
		alarm.onBackPressed();
		returnTo(general, alarm);

		TimezoneActivity zones = openBy(general, R.id.timezone_lay);
		ListView list = (ListView) zones.findViewById(R.id.list_timezone);
		// The zone list is filled on the screen's own thread, so the test waits for the adapter.
		waitFor(() -> list.getAdapter() != null);
		// Takes the first entry ending in ", GMT -05:00".
		int pick = 0;
		while (!list.getAdapter().getItem(pick).toString().endsWith(", GMT -05:00"))
			pick++;
		String zone = list.getAdapter().getItem(pick).toString();
		list.performItemClick(null, pick, pick);
		returnTo(general, zones);
		// Right after the choice, the whole label is shown.
		assertEquals(zone, text(general, R.id.retriving));
		general.onBackPressed();

		// Reopening reads every choice back from the camera.
		Activity again = openBy(hub, R.id.edit_dev_general);
		assertShown(again, R.id.gen_qu_status, "SD 640x360");
		assertShown(again, R.id.gen_flip_status, "Flip & Mirror");
		assertShown(again, R.id.gen_env_status, "Outdoor");
		assertShown(again, R.id.gen_rec_status, "Motion Detection");
		assertShown(again, R.id.gen_mot_status, "High");
		assertFalse(((CheckBox) again.findViewById(R.id.osd_check)).isChecked());
		// Shown again, the zone keeps only its part before the comma; the hour offset is kept as
		// -5.
		assertEquals(zone.split(",")[0], text(again, R.id.retriving));
		assertEquals(-5, (int) ReflectionHelpers.getField(again, "cameraTimeZone"));
		// No settings change may move the saved row off channel 0.
		assertEquals(0, MainCameraFragment.DeviceList.get(0).channelIndex);
	}

	@Test
	public void generalSettingsOpenWhenTheCameraReportsAModeTheirListsLack() {
		// The requests go straight to the camera, so the general screen opens on modes no chooser
		// set; it must still open and show its flip state.
		camera(FRONT).sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte) 0));
		camera(FRONT).sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(0, (byte) 2));
		idle();
		Activity general = openBy(settingsOf(main, 0), R.id.edit_dev_general);
		assertShown(general, R.id.gen_flip_status, "Normal");
	}

	@Test
	public void motionChooserRecreatedByARotationLeavesTheChosenLevel() {
		Activity hub = settingsOf(main, 0);
		Activity general = openBy(hub, R.id.edit_dev_general);
		tap(general, R.id.gen_mot_bt);
		ActivityController<EditMotinDec> chooser = Robolectric
				.buildActivity(EditMotinDec.class, shadowOf(general).getNextStartedActivity()).setup().recreate();
		tap(chooser.get(), R.id.cb_2);
		returnTo(general, chooser.get());
		// 4000 ms lets the change reach the camera before the screen is left and reopened.
		run(4000);
		general.onBackPressed();
		assertEquals("High", text(openBy(hub, R.id.edit_dev_general), R.id.gen_mot_status));
	}

	@Test
	public void environmentChooserShowsAThirdChoice() {
		Activity general = openBy(settingsOf(main, 0), R.id.edit_dev_general);
		tap(general, R.id.gen_env_lay);
		// Adds a three-entry "data" extra; the third entry must fill tv_2 and show lay_2.
		Intent request = shadowOf(general).getNextStartedActivity().putExtra("data", new String[] { "Indoor", "Outdoor", "Auto" });
		Activity chooser = Robolectric.buildActivity(EditEnvMod.class, request).setup().get();
		assertEquals("Auto", text(chooser, R.id.tv_2));
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.lay_2).getVisibility());
	}

	@Test
	public void choosersStartedWithoutChoicesCloseOnBack() {
		for (Class<? extends Activity> screen : Arrays.asList(EditEnvMod.class, EditRecMod.class, EditVidFlip.class,
				EditVidQual.class, EditMotinDec.class)) {
			// A bare Intent with no extras; each chooser must still finish on back, and its name
			// labels a failure.
			Activity chooser = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
			chooser.onBackPressed();
			assertTrue(screen.getSimpleName(), chooser.isFinishing());
		}
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void cameraPasswordIsChangedAndTheCameraReconnectedWithIt() {
		Activity hub = settingsOf(main, 0);
		Activity pass = openBy(hub, R.id.edit_dev_password);
		// The field starts with the password saved for Front.
		assertEquals("front123", text(pass, R.id.edtSecurityCode));
		type(pass, R.id.edt_new_security_code, "Secret9");
		tap(pass, R.id.camera_pass_change);
		// An empty confirmation is refused first.
		assertEquals(pass.getString(R.string.conf_pas_can_not_empty), toast());
		type(pass, R.id.edt_confirm_security_code, "SECRET9");
		tap(pass, R.id.camera_pass_change);
		// "SECRET9" differs from "Secret9" only by case, and that is enough to be refused as a
		// mismatch.
		assertEquals(pass.getString(R.string.tips_new_passwords_do_not_match), toast());
		type(pass, R.id.edt_confirm_security_code, "Secret9");
		// Listening starts before the change, so the reconnect's states are recorded: 1
		// connecting, then 2 connected.
		List<Integer> states = channelStates(camera(FRONT));
		tap(pass, R.id.camera_pass_change);
		returnTo(hub, pass);
		assertEquals(Arrays.asList(1, 2), states);
		// The new password is written to Front's row, and the screen opened again shows it.
		assertEquals("Secret9", MainCameraFragment.readDevices(main, "dev_uid = ?", new String[] { FRONT }).get(0).viewPassword);
		Activity again = openBy(hub, R.id.edit_dev_password);
		assertEquals("Secret9", text(again, R.id.edtSecurityCode));
	}

	@Test
	public void passwordTheAppKeepsIsMendedAndTheCameraReconnected() {
		Activity pass = openBy(settingsOf(main, 0), R.id.edit_dev_password);
		// The current-password field is set to what the app should keep for the camera; "front12"
		// fails and leaves the channel down.
		type(pass, R.id.edtSecurityCode, "front12");
		tap(pass, R.id.cur_pass_done);
		assertEquals(pass.getString(R.string.tips_edit_pass_wrong), toast());
		assertFalse(camera(FRONT).isChannelConnected(0));
		type(pass, R.id.edtSecurityCode, "front123");
		tap(pass, R.id.cur_pass_done);
		// The right password reconnects the camera and keeps "front123" in the table.
		assertEquals("Done", toast());
		assertTrue(camera(FRONT).isChannelConnected(0));
		assertEquals("front123", MainCameraFragment.readDevices(main, "dev_uid = ?", new String[] { FRONT }).get(0).viewPassword);
	}

	/**
	 * Leaves by the action bar's home item or by back, then hands the result to the caller.
	 */
	private static void leave(Activity caller, Activity screen, boolean home) {
		if (home)
			shadowOf(screen).clickMenuItem(android.R.id.home);
		else
			screen.onBackPressed();
		returnTo(caller, screen);
	}

	@Test
	public void backAndHomeReturnFromEverySettingsScreen() {
		// Two passes: first every screen is left by back, then by home.
		for (boolean home : new boolean[] { false, true }) {
			Activity hub = settingsOf(main, 0);
			leave(hub, openBy(hub, R.id.edit_dev_info), home);
			leave(hub, openBy(hub, R.id.edit_dev_password), home);
			Activity general = openBy(hub, R.id.edit_dev_general);
			for (int row : new int[] { R.id.gen_qu_lay, R.id.gen_fl_lay, R.id.gen_env_lay, R.id.gen_rec_lay, R.id.gen_alar_lay,
					R.id.gen_mot_bt })
				leave(general, openBy(general, row), home);
			// The time zone screen is left by back in both passes.
			leave(general, openBy(general, R.id.timezone_lay), false);
			leave(hub, general, home);
			// Finally the hub itself must return to the main screen.
			leave(main, hub, home);
		}
	}
}
