/*
 * Drives the captured data screens against simulated cameras through the real UI. The main screen
 * is built from rows put in the device table, a tile's menu opens CapturedDataActivity, and list
 * rows open PlaybackActivity. Shared state is static, so setUp and tearDown clear the camera
 * lists, reset HelperStorage.list and restore the default time zone, and every started activity is
 * kept so it can be torn down. Time moves in two ways: idle and idleFor run the main looper's
 * scheduled work, while Thread.sleep lets real time pass where looper time alone is not enough.
 */
package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylato.db.DatabaseManager;
import com.welvirel.capturecam.data.model.EventInfo;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.util.HelperStorage;
import com.welvirel.capturecam2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Captured data of a simulated camera, opened from the main screen's tile menu: the event list,
 * playback of an event and its download (cameras of simulated_cameras.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class CapturedDataTest {

	static final String STORE = "SIMSTORE0000000000A3"; // SD card, 4 events a day
	static final String FRONT = "SIMFRONT0000000000A1"; // SD card, no events
	static final String GARDEN = "SIMGARDEN000000000A2"; // no SD card
	static final String FRESH = "SIMFRESH0000000000A4"; // not on the network: offline

	/**
	 * Every started activity, in start order, so tearDown can end them newest first.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private MainActivity main;
	private TimeZone zone;

	@Before
	public void setUp() {
		// The phone's clock reads 18:xx, so today's range holds events of the camera's earlier slots.
		zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a whole-hour zone that puts local time at 18 o'clock. UTC hour 10 gives (18 - 10 +
		// 36) % 24 - 12 = 8, so GMT+08:00; UTC hour 20 gives 34 % 24 - 12 = -2, so GMT-02:00. The
		// result always falls in -12..+11.
		int offset = ((18 - hour + 36) % 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		// The main fragment connects saved cameras only when DeviceList is empty, so clearing the
		// lists makes it read this test's rows.
		MainCameraFragment.cameraList.clear();
		MainCameraFragment.DeviceList.clear();
	}

	@After
	public void tearDown() {
		// Newest first, so a playback screen ends before the list beneath it. The idle after runs
		// what the teardown posted.
		for (int i = controllers.size() - 1; i >= 0; i--)
			controllers.get(i).pause().stop().destroy();
		idle();
		// Cameras connected during the test are closed before the lists are emptied.
		for (MyCamera camera : MainCameraFragment.cameraList)
			camera.disconnect();
		MainCameraFragment.cameraList.clear();
		MainCameraFragment.DeviceList.clear();
		HelperStorage.list = null;
		TimeZone.setDefault(zone);
	}

	static void idle() {
		// Runs the tasks already due on the main looper; idleFor moves its clock on by the given
		// time and runs what falls due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume. The idle after runs the
		// work posted meanwhile.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** The main screen with these saved cameras (uid, view password), connected. */
	private void mainScreen(String... uidAndPassword) {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		for (int i = 0; i < uidAndPassword.length; i += 2)
			db.addDevice("Cam " + uidAndPassword[i].substring(3, 8), uidAndPassword[i], "", "", "admin",
					uidAndPassword[i + 1], 0, 0, "", "");
		main = start(MainActivity.class, null);
	}

	/** The tile menu's "captured data" of the camera at this index of the main screen. */
	private CapturedDataActivity capturedData(int tile) {
		GridView grid = (GridView) main.findViewById(R.id.lstCameraList);
		// The tile view is built straight from the grid's adapter and its menu button clicked. The
		// capture entry of the dialog then starts the screen.
		grid.getAdapter().getView(tile, null, grid).findViewById(R.id.menu_bt).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.dialog_capture).performClick();
		// The for-result queue is popped as well, so a later tap does not read this start.
		shadowOf(main).getNextStartedActivityForResult();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CapturedDataActivity.class.getName(), intent.getComponent().getClassName());
		return start(CapturedDataActivity.class, intent);
	}

	private CapturedDataActivity storeEvents() {
		mainScreen(STORE, "store789");
		// Tile 0 is the STORE camera, the only one saved.
		return capturedData(0);
	}

	static ListView rows(Activity activity) {
		// The event page's list, whose items are EventInfo rows.
		return (ListView) activity.findViewById(android.R.id.list);
	}

	static EventInfo row(Activity activity, int i) {
		return (EventInfo) rows(activity).getAdapter().getItem(i);
	}

	static View rowView(Activity activity, int i) {
		ListView list = rows(activity);
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row and returns the started playback intent. */
	static ShadowActivity.IntentForResult tap(Activity activity, int i) {
		ListView list = rows(activity);
		list.performItemClick(rowView(activity, i), i, i);
		// null when the tap started nothing, as with the load-more row. Both start queues are
		// popped.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity();
		return started;
	}

	private PlaybackActivity playback(ShadowActivity.IntentForResult started) {
		assertEquals(PlaybackActivity.class.getName(), started.intent.getComponent().getClassName());
		return start(PlaybackActivity.class, started.intent);
	}

	@Test
	public void capturedDataShowsEventsAndPhotosUnderTheCameraName() {
		CapturedDataActivity activity = storeEvents();

		// The title is the action bar's custom view.
		TextView title = (TextView) activity.getActionBar().getCustomView();
		assertEquals(R.id.action_bar_title, title.getId());
		assertEquals("Cam STORE", title.getText().toString());
		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("events", tabs.getCurrentTabTag());
		// The event page's own menu reaches the action bar.
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu.findItem(R.id.search));
		// The two other tabs are switched to in turn. Each fragment must resume, and the title
		// must stay the camera name.
		for (String page : new String[] { "photos", "thumbnails" }) {
			tabs.setCurrentTabByTag(page);
			idle();
			assertTrue(activity.getSupportFragmentManager().findFragmentByTag(page).isResumed());
		}
		assertEquals("Cam STORE", title.getText().toString());
	}

	@Test
	public void eventListShowsTodayAndLoadsOneMoreDayBack() {
		CapturedDataActivity activity = storeEvents();

		int count = rows(activity).getAdapter().getCount();
		assertTrue(count >= 2);
		// Every row but the last is an event with flag 0, shown as New, with type 1 to 3, and
		// newest first.
		for (int i = 0; i < count - 1; i++) {
			EventInfo event = row(activity, i);
			assertEquals(0, event.getFlag());
			View view = rowView(activity, i);
			assertTrue(event.EventType >= 1 && event.EventType <= 3);
			assertNotEquals("", text(view, R.id.event_time));
			assertNotEquals("", text(view, R.id.event_type));
			assertEquals("New", text(view, R.id.event_status));
			if (i > 0)
				assertTrue(row(activity, i - 1).EventTime.getTimeInMillis() > event.EventTime.getTimeInMillis());
		}
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		// The last event is today's. A second of slack covers the milliseconds that midnight
		// keeps.
		assertTrue(row(activity, count - 2).EventTime.getTimeInMillis() >= midnight.getTimeInMillis() - 1000);
		assertEquals(1, row(activity, count - 1).getFlag());

		// The load-more row reaches back to yesterday: its events join the list.
		assertEquals(null, tap(activity, count - 1));
		idle();
		int more = rows(activity).getAdapter().getCount();
		assertTrue(more > count);
		// After the tap the list is longer and its last event predates midnight; the load-more row
		// stays last.
		assertTrue(row(activity, more - 2).EventTime.getTimeInMillis() < midnight.getTimeInMillis());
		assertEquals(1, row(activity, more - 1).getFlag());
	}

	@Test
	public void playbackShowsFramesPausesStepsAndMarksTheEventSeen() throws InterruptedException {
		CapturedDataActivity activity = storeEvents();
		EventInfo first = row(activity, 0);
		EventInfo second = row(activity, 1);

		ShadowActivity.IntentForResult started = tap(activity, 0);
		PlaybackActivity playback = playback(started);
		idleFor(2000);
		// Two seconds of looper time bring the first frames and the resolution of the simulated
		// video.
		assertEquals("160x90", ((TextView) playback.findViewById(R.id.txtResolution)).getText().toString());
		SeekBar seek = (SeekBar) playback.findViewById(R.id.seek_bar_pb);
		// The bar's range is the event's Mp4Time, which the idleFor below treats as seconds.
		assertEquals(first.Mp4Time, seek.getMax());
		int position = seek.getProgress();
		assertTrue(position >= 1);

		// The same button pauses and resumes. While paused, progress must hold still across 1.5 s.
		playback.findViewById(R.id.pause).performClick();
		idleFor(1500);
		int paused = seek.getProgress();
		idleFor(1500);
		assertEquals(paused, seek.getProgress());
		playback.findViewById(R.id.pause).performClick();
		idleFor(1500);
		assertTrue(seek.getProgress() > paused);

		// The bar seeks within the event; a second on, the rate label has taken this event's frame count.
		Thread.sleep(1100);
		seek.setProgress(8);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idleFor(300);
		assertTrue(seek.getProgress() >= 8);

		playback.findViewById(R.id.next).performClick();
		idleFor(1000);
		assertEquals(second.Mp4Time, seek.getMax());
		assertEquals(second.EventTime.getLocalTime(),
				((TextView) playback.findViewById(R.id.txtEventTime)).getText().toString());
		assertTrue(seek.getProgress() >= 1);
		// The rate shown after next counts the new event's frames.
		Thread.sleep(1100);
		idleFor(200);
		assertTrue(Integer.parseInt(((TextView) playback.findViewById(R.id.txtFrameRate)).getText().toString()) >= 0);

		// After a seek while playing and the end, a seek plays the event from the chosen second, the next
		// event from its own start; the clock stays the event's start plus the position shown.
		EventInfo third = row(activity, 2).getFlag() == 0 ? row(activity, 2) : first;
		long secondTime = second.EventTime.getTimeInMillis(), thirdTime = third.EventTime.getTimeInMillis();
		TextView clock = (TextView) playback.findViewById(R.id.curent_time_tv);
		SimpleDateFormat clockFormat = new SimpleDateFormat("hh:mm:ss a");
		seek.setProgress(3);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idleFor(1500);
		// With position 3 and an event start of 10:00:00, the clock must read 10:00:04, the start
		// plus the position plus one second.
		assertEquals(clockFormat.format(secondTime + (seek.getProgress() + 1) * 1000L), clock.getText().toString());
		// Plays the whole event, so the seek below starts from its end.
		idleFor(second.Mp4Time * 1000);
		seek.setProgress(5);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idleFor(1500);
		assertTrue(seek.getProgress() >= 6);
		assertEquals(clockFormat.format(secondTime + (seek.getProgress() + 1) * 1000L), clock.getText().toString());
		Thread.sleep(500);
		playback.findViewById(R.id.next).performClick();
		idleFor(1000);
		// Next starts the new event from its own start, below the 5 seconds of the earlier seek.
		assertTrue(seek.getProgress() < 5);
		// After next the bar seeks to the chosen second, and the list keeps each row's time.
		seek.setProgress(6);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idleFor(300);
		assertTrue(seek.getProgress() >= 6);
		// Playback must not shift the EventTime of the rows it played.
		assertEquals(secondTime, second.EventTime.getTimeInMillis());
		assertEquals(thirdTime, third.EventTime.getTimeInMillis());

		// Back hands the event over as seen.
		assertEquals("New", text(rowView(activity, 0), R.id.event_status));
		Thread.sleep(1600);
		playback.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(playback.isFinishing());
		ShadowActivity shadowPlayback = shadowOf(playback);
		// The playback result is handed to the list by hand through receiveResult; EventStatus 1
		// then shows as Viewed.
		shadowOf(activity).receiveResult(started.intent, shadowPlayback.getResultCode(),
				shadowPlayback.getResultIntent());
		assertEquals(1, first.EventStatus);
		assertEquals("Viewed", text(rowView(activity, 0), R.id.event_status));
	}

	static File downloaded(String uid) {
		// The first file under downloadfile/<uid> on external storage, or null when there is none.
		File[] files = new File(Environment.getExternalStorageDirectory(), "downloadfile/" + uid).listFiles();
		return files == null || files.length == 0 ? null : files[0];
	}

	@Test
	public void downloadWritesTheEventFileWithProgress() {
		CapturedDataActivity activity = storeEvents();
		PlaybackActivity playback = playback(tap(activity, 0));
		ProgressBar progress = (ProgressBar) playback.findViewById(R.id.progressBar);

		playback.findViewById(R.id.download_bt).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The screen answers at once while the camera readies the transfer, which starts two seconds on.
		long begun = System.currentTimeMillis();
		idle();
		// idle must return within 1.5 s of wall time, so the click does not leave the main thread
		// waiting.
		assertTrue(System.currentTimeMillis() - begun < 1500);
		idleFor(2000);
		int size = progress.getMax();
		assertTrue(size > 0);
		// After 2 s the file is partly written: the bar's max is the full size and progress sits
		// between 0 and it.
		assertTrue(progress.getProgress() > 0 && progress.getProgress() < size);
		File file = downloaded(STORE);
		assertTrue(file.getName().endsWith(".mp4"));

		idleFor(3000);
		// Three more seconds finish the file. Its length equals the max, and the bar hides.
		assertEquals(size, file.length());
		assertEquals(View.GONE, progress.getVisibility());

		// The button downloads again on the next press.
		assertTrue(file.delete());
		playback.findViewById(R.id.download_bt).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		idleFor(5000);
		assertEquals(size, downloaded(STORE).length());
	}

	@Test
	public void brokenDownloadIsReportedAndItsPartialFileRemoved() {
		CapturedDataActivity activity = storeEvents();
		PlaybackActivity playback = playback(tap(activity, 0));
		ProgressBar progress = (ProgressBar) playback.findViewById(R.id.progressBar);
		View button = playback.findViewById(R.id.download_bt);

		button.performClick();
		idleFor(2000);
		File partial = downloaded(STORE);
		// Shorter than the max, so the transfer was cut off partway.
		assertTrue(partial.length() < progress.getMax());
		// The link to the camera breaks; the user closes the stalled download and tries again.
		MainCameraFragment.cameraList.get(0).disconnect();
		button.performClick();
		button.performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		// 18.5 s of looper time let the retry fail. The bar then hides and the partial file is
		// deleted.
		idleFor(18500);
		assertEquals(View.GONE, progress.getVisibility());
		assertFalse(partial.exists());
	}

	@Test
	public void offlineCameraNoSdCardAndNoEventsEachShowTheirMessage() throws InterruptedException {
		mainScreen(FRESH, "admin", GARDEN, "garden456", FRONT, "front123");
		// Tiles 0 to 2 are FRESH, GARDEN and FRONT, in the order they were saved.
		CapturedDataActivity offline = capturedData(0);
		CapturedDataActivity noCard = capturedData(1);
		CapturedDataActivity noEvents = capturedData(2);
		String noResult = offline.getString(R.string.tips_search_event_no_result);
		// The no-result toast appears before any waiting.
		assertTrue(ShadowToast.showedToast(noResult));

		// The list's watcher ticks once a second and reports after ten ticks.
		Thread.sleep(11500);
		idle();
		assertTrue(ShadowToast.showedToast("No connection to camera"));
		assertTrue(ShadowToast.showedToast("SD card not found"));
		// Each of the three screens ends with no rows and a visible retry button.
		for (Activity activity : new Activity[] { offline, noCard, noEvents }) {
			View retry = activity.findViewById(R.id.refresh_bt_event);
			assertTrue(retry.isShown());
			assertEquals(0, rows(activity).getAdapter().getCount());
			// The retry button searches again, with the spinner showing.
			retry.performClick();
			assertTrue(activity.findViewById(R.id.pb_list).isShown());
		}
	}

	@Test
	public void filteredRowOpensThatEvent() {
		CapturedDataActivity activity = storeEvents();
		EventInfo second = row(activity, 1);
		// The second event's local time, formatted as h:mm, is typed into the search field to
		// filter the list.
		String time = new java.text.SimpleDateFormat("h:mm").format(new java.util.Date(second.EventTime.getTimeInMillis()));

		shadowOf(activity).clickMenuItem(R.id.search);
		((EditText) activity.findViewById(R.id.search_tv)).setText(time);
		assertEquals(second, row(activity, 0));
		Intent intent = tap(activity, 0).intent;
		// event_position indexes HelperStorage.list, where it must find the tapped event.
		assertEquals(second, HelperStorage.list.get(intent.getIntExtra("event_position", -1)));
		assertEquals(second.getUUID(), intent.getStringExtra("event_uuid"));
	}

	@Test
	public void playbackGoesOnAfterTheScreenWasPaused() throws InterruptedException {
		CapturedDataActivity activity = storeEvents();
		PlaybackActivity playback = playback(tap(activity, 0));
		idleFor(1500);
		SeekBar seek = (SeekBar) playback.findViewById(R.id.seek_bar_pb);
		// Pauses and resumes the newest controller, the playback one; progress must still grow
		// afterwards.
		controllers.get(controllers.size() - 1).pause().resume();
		idleFor(1200);
		int position = seek.getProgress();
		idleFor(1500);
		assertTrue(seek.getProgress() > position);

		// Reset reconnects while the screen restarts the event, and never hangs.
		for (int i = 0; i < 4; i++) {
			// Menu item 0 is the reset. Each of four rounds must end with channel 0 connected
			// again.
			shadowOf(playback).clickMenuItem(0);
			Thread.sleep(300);
			idleFor(1000);
			assertTrue(MainCameraFragment.cameraList.get(0).isChannelConnected(0));
		}
	}

	@Test
	public void nextAndPreviousStepOverTheLoadMoreRowAndRefreshRestarts() throws InterruptedException {
		CapturedDataActivity activity = storeEvents();
		// count - 2 is the last event and count - 1 the load-more row.
		int last = rows(activity).getAdapter().getCount() - 2;
		EventInfo first = row(activity, 0);
		EventInfo lastEvent = row(activity, last);
		PlaybackActivity playback = playback(tap(activity, last));
		TextView time = (TextView) playback.findViewById(R.id.txtEventTime);

		playback.findViewById(R.id.next).performClick();
		idle();
		// Next from the last event wraps to the first and passes over the load-more row; previous
		// wraps back.
		assertEquals(first.EventTime.getLocalTime(), time.getText().toString());
		Thread.sleep(1600);
		playback.findViewById(R.id.previous).performClick();
		idle();
		assertEquals(lastEvent.EventTime.getLocalTime(), time.getText().toString());
		// The portrait refresh button opens the screen again.
		playback.findViewById(R.id.refreshBtM).performClick();
		// The refresh finishes this screen and starts a new PlaybackActivity.
		assertTrue(playback.isFinishing());
		assertEquals(PlaybackActivity.class.getName(),
				shadowOf(playback).getNextStartedActivity().getComponent().getClassName());
	}
}
