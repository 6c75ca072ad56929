/*
 * Robolectric tests of the full-screen photo pager, LocalSlideShowActivity, as it is started from
 * CapturedDataActivity's photo list and thumbnail grid. Each test makes three dated photos through
 * Photos, opens the captured-data activity, then clicks a row or checks grid rows and runs an
 * action-mode menu item. The intent this records is passed to show(), and the test checks pager
 * position, date text, arrow alpha, page count or what remains after deletion. scroll() and
 * waitForPage() are the two ways time is moved on: simulated frames for arrow scrolls, and real
 * waiting for the timed slideshow.
 */
package com.welvirel.capturecam.ui.fragment;

import static com.welvirel.capturecam.Photos.date;
import static com.welvirel.capturecam.Photos.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirel.capturecam.CapturedDataActivity;
import com.welvirel.capturecam.LocalSlideShowActivity;
import com.welvirel.capturecam.Photos;
import com.welvirel.capturecam2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Photos full screen, opened from the photo pages; the thumbnails' selection. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {

	/**
	 * setup() takes the activity through its start-up callbacks; idling the main looper afterwards
	 * runs work posted during start-up, so the first assertions see the pager already filled.
	 */
	private static ActivityController<LocalSlideShowActivity> show(Intent started) {
		ActivityController<LocalSlideShowActivity> controller = Robolectric.buildActivity(LocalSlideShowActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(LocalSlideShowActivity slides, int id) {
		return ((TextView) slides.findViewById(id)).getText().toString();
	}

	/** Runs the frames of the pager's smooth scroll, as the phone's drawing does. */
	private static void scroll(ViewPager pager) {
		// 50 steps of 20 ms move the main looper clock on by one second, and computeScroll()
		// applies the scroller's position at each step, so the smooth scroll has finished when the
		// loop ends.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			pager.computeScroll();
		}
	}

	/** A tapped row opens on that same photo; the arrows move between photos, with the date. */
	@Test
	public void tapOpensTheSamePhotoAndArrowsMove() throws Exception {
		// the list shows the last made photo first, the full screen pages the newest first
		long[] taken = { date(2015, 5, 12, 15), date(2016, 1, 2, 9), date(2015, 7, 3, 20) };
		Photos.make(taken);
		CapturedDataActivity activity = Photos.openCapturedData();
		ListView lv = (ListView) Photos.page(activity, "photos").getView().findViewById(R.id.listItem);
		// Row 0 is the last made photo, taken[2], according to the comment above.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocalSlideShowActivity.class.getName(), started.getComponent().getClassName());

		LocalSlideShowActivity slides = show(started).get();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
		// Newest first gives pages 0 = taken[1] (2016), 1 = taken[2] (07/2015) and 2 = taken[0]
		// (05/2015), so the tapped photo is page 1 and the action bar shows "2/3".
		assertEquals(1, pager.getCurrentItem());
		assertEquals(shown(taken[2]), text(slides, R.id.date_file));
		assertEquals("2/3", ((TextView) slides.getActionBar().getCustomView()).getText().toString());

		slides.findViewById(R.id.right_bt).performClick();
		scroll(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(shown(taken[0]), text(slides, R.id.date_file));
		// Page 2 is the last page, so the right arrow is expected at half alpha.
		assertEquals(0.5f, slides.findViewById(R.id.right_bt).getAlpha(), 0f);
		slides.findViewById(R.id.left_bt).performClick();
		scroll(pager);
		slides.findViewById(R.id.left_bt).performClick();
		scroll(pager);
		// Two left clicks from page 2 reach page 0, where the left arrow is expected at half
		// alpha.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(shown(taken[1]), text(slides, R.id.date_file));
		assertEquals(0.5f, slides.findViewById(R.id.left_bt).getAlpha(), 0f);
	}

	/**
	 * Returns true as soon as the current item equals page, or false once millis of wall-clock
	 * time have passed; the main looper is idled before each check, with a 50 ms sleep in between.
	 */
	private static boolean waitForPage(ViewPager pager, int page, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pager.getCurrentItem() == page)
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * The slideshow of the checked thumbnails (row 1 checked, then unchecked) advances every
	 * five seconds, wraps at the end and stops on pause.
	 */
	@Test
	public void selectionAdvancesEveryFiveSecondsWrapsAndStopsOnPause() throws Exception {
		Photos.make(date(2015, 5, 12, 15), date(2016, 1, 2, 9), date(2015, 7, 3, 20));
		CapturedDataActivity activity = Photos.openCapturedData();
		PhotoThumbnailListFragment page = thumbnailsWithTwoChecked(activity);
		page.mMode.getMenu().performIdentifierAction(R.id.action_slideshow, 0);

		long start = System.currentTimeMillis();
		ActivityController<LocalSlideShowActivity> controller = show(shadowOf(activity).getNextStartedActivity());
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		// Rows 0 and 2 are checked, so the slideshow holds two photos, not three.
		assertEquals(2, pager.getAdapter().getCount());
		Set<Integer> widths = new HashSet<Integer>();
		// Only pages the pager has laid out are children here; with two pages, both are expected
		// to be present, and the set ignores their order.
		for (int i = 0; i < pager.getChildCount(); i++)
			widths.add(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
		assertEquals(new HashSet<Integer>(Arrays.asList(9, 8)), widths); // the photos of 2016 and of 05/2015

		assertEquals(0, pager.getCurrentItem());
		assertTrue(waitForPage(pager, 1, 9000));
		// The lower bound of 4500 ms checks that the first advance waited close to five seconds
		// and did not fire at once.
		assertTrue("too early", System.currentTimeMillis() - start >= 4500);
		start = System.currentTimeMillis();
		assertTrue(waitForPage(pager, 0, 9000));
		// Page 1 wraps back to page 0. start is taken only after the last wait saw the change,
		// which can be up to one poll late, so this bound is looser.
		assertTrue("too early", System.currentTimeMillis() - start >= 3500);

		controller.pause();
		// 6500 ms is longer than one five-second interval, so a timer still running after pause
		// would have reached page 1.
		assertFalse(waitForPage(pager, 1, 6500));
	}

	/** On the thumbnails, only the checked photos leave the media store and the grid. */
	@Test
	public void deleteTakesOnlyCheckedThumbnails() throws Exception {
		long[] ids = Photos.make(date(2015, 5, 12, 15), date(2016, 1, 2, 9), date(2015, 7, 3, 20));
		// The path is read before deletion so that it can be compared with the path afterwards.
		// The test expects the unchecked row 1 to be this photo.
		String kept = Photos.path(ids[2]);
		CapturedDataActivity activity = Photos.openCapturedData();
		PhotoThumbnailListFragment page = thumbnailsWithTwoChecked(activity);
		AbsListView grid = Photos.grid(page);
		// Three checks and one uncheck leave two rows checked.
		assertEquals("2 photos selected", page.mMode.getSubtitle().toString());
		page.mMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		// Runs the work that the delete action posted to the main looper before the counts are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Photos.count());
		assertEquals(kept, Photos.path(ids[2]));
		assertTrue(new File(kept).exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** Opens the thumbnails page and checks rows 0 and 2 (row 1 is checked, then unchecked). */
	private static PhotoThumbnailListFragment thumbnailsWithTwoChecked(CapturedDataActivity activity) {
		PhotoThumbnailListFragment page = (PhotoThumbnailListFragment) Photos.page(activity, "thumbnails");
		AbsListView grid = Photos.grid(page);
		grid.setItemChecked(0, true);
		grid.setItemChecked(1, true);
		grid.setItemChecked(2, true);
		// Unchecking row 1 after checking it makes the selection count go down as well as up, and
		// leaves rows 0 and 2 as the selection.
		grid.setItemChecked(1, false);
		return page;
	}
}
