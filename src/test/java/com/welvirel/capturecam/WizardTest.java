/*
 * Drives the add-camera wizard through its pages under Robolectric: welcome, the new-or-existing
 * choice, a typed or scanned UID, the details form with its time-zone picker, the sound-wave setup
 * with a simulated camera, the LAN search and the Wi-Fi page. The helpers keep one wizard activity
 * and its controller in fields, and each step clicks a view on the current page and then runs the
 * main looper, so the next page() call sees the page that click produced. Other activities the
 * wizard starts are built by hand from the captured intent, and their results are fed back.
 * Assertions then read the saved database row, the shared preferences, toasts and the main screen
 * the wizard opens.
 */
package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylato.db.DatabaseManager;
import com.sylato.util.MyVoicePlayer;
import com.tutk.IOTC.SimulatedCamera;
import com.welvirel.capturecam.core.Cameras;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddCameraSetupWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddCameraWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddNewCameraConnectWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.ConnectCameraWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.InitWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.LanSearchCameraListWizardFragent;
import com.welvirel.capturecam.ui.fragment.wizard.NewSetUpWizard;
import com.welvirel.capturecam.ui.fragment.wizard.ResetCamera;
import com.welvirel.capturecam.ui.fragment.wizard.SearchCameraWizard;
import com.welvirel.capturecam.ui.fragment.wizard.SearchCameraWizardFalied;
import com.welvirel.capturecam.util.HelperStorage;
import com.welvirel.capturecam2.R;

import voice.encoder.VoicePlayer;

import object.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** The add-camera wizard, from the app's start (first run) and from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	/**
	 * UIDs of the simulated cameras. FRONT and GARDEN can be typed, scanned or found by the LAN
	 * search, and FRESH is the one the sound-wave search finds. JAPAN must be an entry of the
	 * time-zone picker's list.
	 */
	static final String FRONT = "SIMFRONT0000000000A1";
	static final String GARDEN = "SIMGARDEN000000000A2";
	static final String FRESH = "SIMFRESH0000000000A4";
	static final String JAPAN = "Japan Standard Time, GMT +09:00";

	/**
	 * Kept so that recreate() can rebuild the same activity as a rotation does.
	 */
	private ActivityController<WizardActivity> controller;
	private WizardActivity wizard;

	/**
	 * The main screen's camera lists are static, so they are emptied here so that each test's
	 * camera counts start from zero.
	 */
	@Before
	public void clearCameras() {
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.cameraList.clear();
	}

	/** The first run: the splash opens the wizard. */
	private void startFromSplash() {
		// The intent the splash started; on a first run it must name the wizard.
		Intent next = Cameras.afterSplash();
		assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
		start(next);
	}

	private void start(Intent intent) {
		// setup() takes the activity through create, start and resume before the posted work is
		// run.
		controller = Robolectric.buildActivity(WizardActivity.class, intent).setup();
		wizard = controller.get();
		idle();
	}

	/** The activity recreated, as after a rotation. */
	private void recreate() {
		// recreate() hands back a new activity instance, so the field must be replaced or page()
		// would keep reading the old fragments.
		wizard = controller.recreate().get();
		idle();
	}

	private static void idle() {
		// Runs only the tasks already due; delayed tasks wait for run().
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void run(long millis) {
		// Moves the looper clock forward by millis and runs each task that falls due on the way,
		// such as search timeouts and progress ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Fragment page() {
		// The page shown is whichever fragment sits in the wizard's content container now.
		return wizard.getSupportFragmentManager().findFragmentById(R.id.wizard_content);
	}

	private <T extends View> T view(int id) {
		// Unchecked cast to whatever view type the caller asks for; it looks only inside the
		// current page's view.
		return (T) page().getView().findViewById(id);
	}

	private void click(int id) {
		View view = view(id);
		// A hidden button fails the test instead of being clicked behind the user's back.
		assertTrue(view.isShown());
		view.performClick();
		idle();
	}

	private void type(int id, String text) {
		// Only sets the text; the page checks it on the next click of a button.
		this.<TextView>view(id).setText(text);
	}

	private void back() {
		wizard.onBackPressed();
		idle();
	}

	/** The started activity the test expects, or null when the wizard started none. */
	private Intent started(Activity activity, Class<?> expected) {
		// getNextStartedActivity consumes the intent, so a second call returns a later start or
		// null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent != null)
			assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Page 0 → 1 → 2 (a camera already on the network) → 8 (its UID typed). */
	private void openDetailsPage() {
		// Ends on the details page with an empty, editable UID field.
		startFromSplash();
		click(R.id.wizard_button_next);
		click(R.id.connect_camera_button);
		click(R.id.add_camera_uid_button);
	}

	/** The time-zone row opens TimezoneActivity; the entry picked there comes back to page 8. */
	private void pickTimeZone(String entry) throws InterruptedException {
		// The row starts the picker for a result; the picker is then built from that same request
		// intent.
		click(R.id.timezone_lay);
		Intent request = started(wizard, TimezoneActivity.class);
		TimezoneActivity picker = Robolectric.buildActivity(TimezoneActivity.class, request).setup().get();
		// The picker's entries load in the background, so this polls up to 200 times, 50 ms apart
		// (10 s), running the looper each time until the list exists.
		for (int i = 0; i < 200 && HelperStorage.timezonesArray == null; i++) {
			Thread.sleep(50);
			idle();
		}
		ListView list = (ListView) picker.findViewById(R.id.list_timezone);
		int position = java.util.Arrays.asList(HelperStorage.timezonesArray).indexOf(entry);
		// The entry must be one of the picker's own strings, or the index would be -1.
		assertTrue(position >= 0);
		// Clicking an entry finishes the picker with a result, which is handed back to the wizard
		// just as onActivityResult would be.
		shadowOf(list).performItemClick(position);
		assertTrue(picker.isFinishing());
		shadowOf(wizard).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	private void fillDetails(String uid, String password) {
		// A null uid leaves the UID field as it is, so later calls can change the other fields
		// while the earlier UID stays.
		if (uid != null)
			type(R.id.uid, uid);
		type(R.id.name, "Hall");
		type(R.id.location, "Home");
		// The same password goes into both fields, so the match check passes unless a test retypes
		// the confirmation.
		type(R.id.password, password);
		type(R.id.confirm_password, password);
	}

	/** The saved row of the camera: nickname, location, view password, time zone; null if none. */
	private static String[] savedCamera(String uid) {
		// Reads the app's database directly, so the test sees what was written and not what a
		// screen shows.
		SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.query("device",
				new String[] { "dev_nickname", "dev_location", "view_pwd", "time_zone" }, "dev_uid = ?",
				new String[] { uid }, null, null, null);
		// Null means no row exists for the UID.
		String[] row = cursor.moveToFirst() ? new String[] { cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3) } : null;
		cursor.close();
		db.close();
		return row;
	}

	/** After the wizard: the main screen it opens shows the camera, connected. */
	private void assertOnMainScreen(String uid) {
		// The wizard must have started the main screen; building it from that intent loads the
		// saved camera, which must be the only one and must be online.
		Intent main = started(wizard, MainActivity.class);
		assertNotNull(main);
		Robolectric.buildActivity(MainActivity.class, main).setup();
		idle();
		assertEquals(1, MainCameraFragment.DeviceList.size());
		assertEquals(uid, MainCameraFragment.DeviceList.get(0).UID);
		assertTrue(MainCameraFragment.DeviceList.get(0).online);
	}

	/**
	 * Previous on the first page, on a first run, leaves the wizard for the main screen.
	 */
	@Test
	public void welcomePreviousSkipsToTheMainScreen() {
		startFromSplash();
		assertTrue(page() instanceof InitWizardFragment);
		click(R.id.wizard_button_previous);
		assertTrue(wizard.isFinishing());
		assertNotNull(started(wizard, MainActivity.class));
	}

	@Test
	public void chooseNewOrExistingCamera() {
		startFromSplash();
		click(R.id.wizard_button_next);
		assertTrue(page() instanceof AddCameraSetupWizardFragment);
		click(R.id.connect_camera_button);
		assertTrue(page() instanceof ConnectCameraWizardFragment);
		// Back returns to the choice page, where the other button leads to the new-camera page.
		back();
		click(R.id.add_camera_button);
		assertTrue(page() instanceof AddNewCameraConnectWizardFragment);
	}

	@Test
	public void typedUidAndScannedQrCodeOpenTheDetailsPage() {
		openDetailsPage();
		assertTrue(page() instanceof AddCameraWizardFragment);
		// A typed UID starts empty and can be edited.
		assertEquals("", this.<EditText>view(R.id.uid).getText().toString());
		assertTrue(view(R.id.uid).isEnabled());
		back();
		scanGardenQrCode();
	}

	/** On page 2: the scanned code brings page 8 with its UID, which can't be changed. */
	private void scanGardenQrCode() {
		// On page 2, starting from openDetailsPage and pressing back once.
		click(R.id.scan_qr_code_button);
		Intent scan = started(wizard, CaptureActivity.class);
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		((EditText) scanner.findViewById(android.R.id.input)).setText("uid: " + GARDEN + "-cam");
		scanner.findViewById(android.R.id.button1).performClick();
		// The scanner's result goes back to the wizard as the result of the scan request.
		shadowOf(wizard).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		idle();
		assertTrue(page() instanceof AddCameraWizardFragment);
		assertEquals(GARDEN, this.<EditText>view(R.id.uid).getText().toString());
		// A scanned UID is locked in its field.
		assertFalse(view(R.id.uid).isEnabled());
	}

	/**
	 * After a rotation the page, its locked UID field and the back stack are all restored.
	 */
	@Test
	public void recreationKeepsThePageItsBackStackAndTheModel() {
		startFromSplash();
		click(R.id.wizard_button_next);
		click(R.id.connect_camera_button);
		scanGardenQrCode();
		recreate();
		assertTrue(page() instanceof AddCameraWizardFragment);
		assertEquals(GARDEN, this.<EditText>view(R.id.uid).getText().toString());
		assertFalse(view(R.id.uid).isEnabled());
		back();
		assertTrue(page() instanceof ConnectCameraWizardFragment);
		// Exactly one view in the container shows that recreation did not stack a second copy of
		// the page.
		assertEquals(1, ((ViewGroup) wizard.findViewById(R.id.wizard_content)).getChildCount());
		back();
		assertTrue(page() instanceof AddCameraSetupWizardFragment);
	}

	@Test
	public void detailsSaveTheCameraWithItsTimeZoneAndOpenTheMainScreen() throws Exception {
		openDetailsPage();
		fillDetails(FRONT, "front123");
		pickTimeZone(JAPAN);
		// The picked entry is shown on the page as it is.
		assertEquals(JAPAN, this.<TextView>view(R.id.retriving).getText().toString());
		click(R.id.wizard_button_next);
		assertTrue(wizard.isFinishing());
		// Saving the camera ends the wizard with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		String[] row = savedCamera(FRONT);
		assertEquals("Hall", row[0]);
		assertEquals("Home", row[1]);
		assertEquals("front123", row[2]);
		// The row keeps "9" for the JAPAN entry, while the preferences keep the whole entry text
		// under the camera's UID.
		assertEquals("9", row[3]);
		assertEquals(JAPAN, PreferenceManager.getDefaultSharedPreferences(wizard).getString(FRONT, null));
		assertOnMainScreen(FRONT);
	}

	/**
	 * The checks come in a fixed order: empty UID, password mismatch, empty password, name,
	 * location, time zone, then UID length and duplicate UID. Each step fixes the previous fault
	 * and sets off the next one.
	 */
	@Test
	public void detailsPageChecksEachField() throws Exception {
		// GARDEN is saved first so that typing it later sets off the duplicate-UID check.
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Garden", GARDEN, "admin", "garden456",
				"admin", "garden456", 0, 0, "Yard", "1");
		openDetailsPage();
		click(R.id.wizard_button_next);
		assertEquals("Uid cannot be empty", ShadowToast.getTextOfLatestToast());
		fillDetails(FRONT, "front123");
		type(R.id.confirm_password, "front124");
		click(R.id.wizard_button_next);
		assertEquals(wizard.getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
		// A null uid keeps FRONT typed, and empty passwords in both fields now match.
		fillDetails(null, "");
		click(R.id.wizard_button_next);
		assertEquals(wizard.getString(R.string.error_empty_password), ShadowToast.getTextOfLatestToast());
		fillDetails(null, "front123");
		type(R.id.name, "");
		click(R.id.wizard_button_next);
		assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
		fillDetails(null, "front123");
		type(R.id.location, "");
		click(R.id.wizard_button_next);
		assertEquals("Location cannot be empty", ShadowToast.getTextOfLatestToast());
		fillDetails(null, "front123");
		click(R.id.wizard_button_next);
		assertEquals("Please select your timezone", ShadowToast.getTextOfLatestToast());

		// Ticking "show password" changes the confirmation field too; the mask compares only the
		// variation bits of the input type.
		CheckBox show = view(R.id.show_password);
		show.setChecked(true);
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				this.<EditText>view(R.id.confirm_password).getInputType() & InputType.TYPE_MASK_VARIATION);

		pickTimeZone(JAPAN);
		// An 8-character UID is rejected with an error on the field instead of a toast.
		type(R.id.uid, "SIMFRONT");
		click(R.id.wizard_button_next);
		assertEquals(wizard.getString(R.string.error_too_short_uid), this.<EditText>view(R.id.uid).getError().toString());
		type(R.id.uid, GARDEN);
		click(R.id.wizard_button_next);
		assertEquals("This uid is contains", ShadowToast.getTextOfLatestToast());
		// A rejected form saves nothing, starts nothing and keeps the wizard open.
		assertFalse(wizard.isFinishing());
		assertNull(savedCamera(FRONT));
		assertNull(shadowOf(wizard).getNextStartedActivity());
	}

	/** Page 0 → 1 ("add camera": initial setup) → 3 → ("yes") 10, the phone's network and its key typed. */
	private void openSoundWavePage() throws InterruptedException {
		// A connected Wi-Fi network named HomeNet gives page 10 a network name to prefill.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
		startFromSplash();
		click(R.id.wizard_button_next);
		click(R.id.add_camera_button);
		// "Yes" takes the camera-ready branch, leading to the network page.
		click(R.id.bt_yes);
		assertTrue(page() instanceof NewSetUpWizard);
		assertEquals("HomeNet", this.<EditText>view(R.id.network_ed).getText().toString());
		type(R.id.password_ed, "wifikey1");
		// With the key typed, next opens the search page, which plays the settings as tones.
		click(R.id.wizard_button_next);
		assertTrue(page() instanceof SearchCameraWizard);
		awaitTones();
	}

	/** Page 11 plays the network settings as tones. */
	private static void awaitTones() throws InterruptedException {
		// The tones start off the main thread, so this polls up to 100 times, 20 ms apart (2 s),
		// until the player reports it is playing.
		for (int i = 0; i < 100 && MyVoicePlayer.getInstance().isStopped(); i++)
			Thread.sleep(20);
		assertFalse(MyVoicePlayer.getInstance().isStopped());
	}

	@Test
	public void soundWaveSetupChangesThePasswordAndSavesTheNewCamera() throws Exception {
		openSoundWavePage();
		// The progress bar is kept before the page changes, so its ticks can still be checked
		// after that.
		ProgressBar ticks = view(R.id.roundProgressBar);
		VoicePlayer tones = MyVoicePlayer.getInstance();
		// Within 3 s of looper time the simulated camera joins, is found and leads to the details
		// page with its UID.
		run(3000);
		assertTrue(page() instanceof AddCameraWizardFragment);
		assertEquals(FRESH, this.<EditText>view(R.id.uid).getText().toString());
		// No simulated camera is still waiting for Wi-Fi settings, and the tones have stopped.
		assertNull(SimulatedCamera.waitingForWifi());
		assertTrue(tones.isStopped());
		int progress = ticks.getProgress();
		// 1.3 s of real time with no change in progress shows that the search's ticking stopped
		// when it found the camera.
		Thread.sleep(1300);
		idle();
		assertEquals(progress, ticks.getProgress());
		// Back from here stays on the details page and does not return to the finished search.
		back();
		assertTrue(page() instanceof AddCameraWizardFragment);
		fillDetails(null, "newpass1");
		pickTimeZone(JAPAN);
		click(R.id.wizard_button_next);
		// The save goes through the camera to change its password, which takes looper time before
		// the row is written.
		run(3500);
		assertEquals("newpass1", savedCamera(FRESH)[2]);
		assertOnMainScreen(FRESH);
	}

	@Test
	public void backFromTheSearchStopsItsTicks() throws Exception {
		openSoundWavePage();
		ProgressBar ticks = view(R.id.roundProgressBar);
		back();
		assertTrue(page() instanceof NewSetUpWizard);
		// The first wait lets any tick already queued land; only the second comparison must show
		// no change.
		Thread.sleep(1300);
		idle();
		int progress = ticks.getProgress();
		Thread.sleep(1300);
		idle();
		assertEquals(progress, ticks.getProgress());
	}

	@Test
	public void searchWithoutNetworkSettingsSendsNothing() throws Exception {
		// Background threads report errors only to the default handler, so it is swapped for one
		// that records the error and put back in finally for later tests.
		Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown[0] = error);
		try {
			// Opens page 11 directly, with no network name or key in the model.
			start(new Intent().putExtra(WizardActivityBase.BUNDLE_KEY_PAGE_INDEX, 11));
			assertEquals("values are null", ShadowToast.getTextOfLatestToast());
			// Gives any background work half a second to fail before the check.
			Thread.sleep(500);
			idle();
			assertNull(thrown[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void soundWaveFailureRetriesOrLeaves() throws Exception {
		// The waiting camera is sent to another network, so the search never finds it.
		SimulatedCamera.waitingForWifi().joinWifi("Elsewhere", "x");
		openSoundWavePage();
		// Two minutes of looper time let the search time out onto the failure page.
		run(120000);
		assertTrue(page() instanceof SearchCameraWizardFalied);
		// Retry goes back to the network page, and back from there goes to the new-camera page.
		click(R.id.bt_retry);
		assertTrue(page() instanceof NewSetUpWizard);
		back();
		assertTrue(page() instanceof AddNewCameraConnectWizardFragment);
		// "No" leads to the reset instructions; back and "yes" start the search again.
		click(R.id.bt_no);
		assertTrue(page() instanceof ResetCamera);
		back();
		click(R.id.bt_yes);
		click(R.id.wizard_button_next);
		awaitTones();
		run(120000);
		// Cancel on the second failure leaves the wizard for the main screen.
		click(R.id.bt_cancel);
		assertTrue(wizard.isFinishing());
		assertNotNull(started(wizard, MainActivity.class));
	}

	@Test
	public void previousReturnsToTheMainScreenThatOpenedTheWizard() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		GridView grid = (GridView) main.findViewById(R.id.lstCameraList);
		// With no cameras, the first tile of the main screen's grid opens the wizard.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		wizard = Robolectric.buildActivity(WizardActivity.class, started(main, WizardActivity.class)).setup().get();
		idle();
		click(R.id.wizard_button_previous);
		assertTrue(wizard.isFinishing());
		// Previous just finishes, since the main screen that opened the wizard is still beneath it
		// and nothing new is started.
		assertNull(shadowOf(wizard).getNextStartedActivity());
	}

	@Test
	public void lanSearchGreysTheSavedCamerasAndCancelAfterPickingSavesNone() throws Exception {
		// FRONT is saved so that the search lists it as already added.
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Front", FRONT, "admin", "front123",
				"admin", "front123", 0, 0, "Door", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		GridView grid = (GridView) main.findViewById(R.id.lstCameraList);
		// With one saved camera, the tile after it, at position 1, opens the wizard.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = started(main, WizardActivity.class);
		wizard = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
		idle();
		click(R.id.connect_camera_button);
		click(R.id.search_for_camera_button);
		assertTrue(page() instanceof LanSearchCameraListWizardFragent);
		// Polls up to 100 times, 20 ms apart, until the search's spinner is gone.
		for (int i = 0; i < 100 && view(R.id.pb_list).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			idle();
		}
		ListView list = view(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Next stays disabled until a camera is picked.
		assertFalse(view(R.id.wizard_button_next).isEnabled());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = (TextView) list.getChildAt(i).findViewById(R.id.name);
			// A row is grey exactly when it shows the saved camera's UID.
			assertEquals(row.getText().toString().trim().equals(FRONT), row.getCurrentTextColor() == main.getResources().getColor(R.color.grey));
		}
		// The row at position 1 is GARDEN, which fills the details page.
		shadowOf(list).performItemClick(1);
		click(R.id.wizard_button_next);
		assertTrue(page() instanceof AddCameraWizardFragment);
		assertEquals(GARDEN, this.<EditText>view(R.id.uid).getText().toString());
		// This menu item closes the wizard without saving the picked camera.
		shadowOf(wizard).clickMenuItem(322);
		idle();
		assertTrue(wizard.isFinishing());
		assertNull(savedCamera(GARDEN));
	}

	@Test
	public void pagesFourToSixBuildWithTheirLayouts() {
		// Each of the pages at index 4 to 6, opened directly, must inflate a view.
		for (int index = 4; index <= 6; index++) {
			wizard = Robolectric.buildActivity(WizardActivity.class,
					new Intent().putExtra(WizardActivityBase.BUNDLE_KEY_PAGE_INDEX, index)).setup().get();
			idle();
			assertNotNull(page().getView());
		}
	}

	@Test
	public void wifiPasswordNeedsTheCameraAndKeepsItsDialogOnRecreation() {
		start(new Intent().putExtra(WizardActivityBase.BUNDLE_KEY_PAGE_INDEX, 6));
		// Without a camera, next shows an error and no progress dialog.
		click(R.id.wizard_button_next);
		assertEquals(wizard.getString(R.string.error_unable_to_set_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(page().getChildFragmentManager().findFragmentByTag("progress_dialog"));
		// With a camera and a network name in the model, next shows the progress dialog, and it
		// must still be showing after recreation.
		wizard.createCamera(FRONT);
		wizard.getModel().putString("ssid", "HomeNet");
		click(R.id.wizard_button_next);
		recreate();
		DialogFragment dialog = (DialogFragment) page().getChildFragmentManager().findFragmentByTag("progress_dialog");
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void backAndPreviousFollowThePagesShown() {
		// Back retraces the pages shown, and Previous on the choice page leaves for the main
		// screen.
		openDetailsPage();
		back();
		assertTrue(page() instanceof ConnectCameraWizardFragment);
		back();
		assertTrue(page() instanceof AddCameraSetupWizardFragment);
		click(R.id.wizard_button_previous);
		assertTrue(wizard.isFinishing());
		assertNotNull(started(wizard, MainActivity.class));
	}
}
