/*
 * The tests put a set of photos into the media store with chosen taken times, then open the
 * CapturedDataActivity through the Photos helpers and take a page by tab name. open() stores the
 * activity in a field, which later steps use to click menu items and read the intents it started.
 * The list rows run from the last photo made to the first, not by taken date. For this reason the
 * expected orders come from the indexes of the make() arguments. The tests also check the search
 * filter, empty-list handling, and actions on checked rows.
 */
package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirel.capturecam2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo pages of CapturedDataActivity, opened from the main screen's tile menu,
 * on photos made for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {
	/**
	 * Set by open(); every test calls open before it uses menus or started intents.
	 */
	CapturedDataActivity activity;

	/**
	 * The tabs used are "photos" and "thumbnails"; both come from the same activity that open()
	 * just stored.
	 */
	Fragment open(String tab) {
		activity = Photos.openCapturedData();
		return Photos.page(activity, tab);
	}

	static ListView photoList(PhotoListFragment page) {
		return (ListView) page.getView().findViewById(R.id.listItem);
	}

	/**
	 * Builds a fresh row from the adapter instead of reading a laid-out child, so any position can
	 * be read whether or not it is on screen.
	 */
	static String rowDate(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.photo_date)).getText().toString();
	}

	/** Both photo pages list the media store's photos, under the camera's name. */
	@Test
	public void photoPagesListThePhonesPhotos() throws Exception {
		// Made in this order, taken[2] (2015) is row 0 and taken[0] is row 2, even though the 2016
		// photo is the newest by date taken.
		long[] taken = { Photos.date(2015, 5, 12, 15), Photos.date(2016, 1, 2, 9), Photos.date(2015, 7, 3, 20) };
		Photos.make(taken);
		PhotoListFragment photos = (PhotoListFragment) open("photos");
		ListView lv = photoList(photos);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(Photos.shown(taken[2]), rowDate(lv, 0));
		assertEquals(Photos.shown(taken[0]), rowDate(lv, 2));
		assertEquals("Garden", photos.devNickName);
		assertEquals("Garden", ((TextView) activity.getActionBar().getCustomView()).getText().toString());

		// A child count above zero shows that the grid has laid out rows, not only filled its
		// adapter.
		AbsListView grid = Photos.grid(Photos.page(activity, "thumbnails"));
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(grid.getChildCount() > 0);
	}

	/**
	 * On both photo pages, typed text filters by the date-taken tokens; clearing it or cancel
	 * shows all again; a found thumbnail opens on its photo.
	 */
	@Test
	public void dateSearchFiltersAndClearingShowsAll() throws Exception {
		Photos.make(Photos.date(2015, 5, 12, 15), Photos.date(2016, 1, 2, 9), Photos.date(2015, 7, 3, 20));
		PhotoListFragment page = (PhotoListFragment) open("photos");
		ListView lv = photoList(page);
		shadowOf(activity).clickMenuItem(R.id.search);
		View bar = page.getView().findViewById(R.id.search_img_lay);
		assertEquals(View.VISIBLE, bar.getVisibility());
		TextView query = (TextView) page.getView().findViewById(R.id.search_textview);

		// Counts trace the year tokens: "2016" gives 1, "2015" gives 2, empty gives 3 and "1999"
		// gives 0. The filter is left on "2015" so that cancel must both hide the bar and bring
		// back all 3 rows.
		query.setText("2016");
		assertEquals(1, lv.getAdapter().getCount());
		query.setText("2015");
		assertEquals(2, lv.getAdapter().getCount());
		query.setText("");
		assertEquals(3, lv.getAdapter().getCount());
		query.setText("1999");
		assertEquals(0, lv.getAdapter().getCount());
		query.setText("2015");

		page.getView().findViewById(R.id.search_cancel).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(3, lv.getAdapter().getCount());

		Fragment thumbnails = Photos.page(activity, "thumbnails");
		AbsListView grid = Photos.grid(thumbnails);
		shadowOf(activity).clickMenuItem(R.id.search);
		query = (TextView) thumbnails.getView().findViewById(R.id.search_textview);
		assertEquals(View.VISIBLE, query.getVisibility());
		query.setText("2015");
		assertEquals(2, grid.getAdapter().getCount());
		// Position 0 of the filtered grid opens the viewer at index 1, a position in the full list
		// rather than in the filtered one.
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("index", -1)); // 07/2015, second newest
		query.setText("");
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void searchOnAnEmptyListSaysSo() throws Exception {
		// With no photos, search only shows a toast and leaves the search views GONE on both
		// pages.
		Photos.make();
		PhotoListFragment page = (PhotoListFragment) open("photos");
		shadowOf(activity).clickMenuItem(R.id.search);
		assertEquals("List is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.getView().findViewById(R.id.search_img_lay).getVisibility());
		Fragment thumbnails = Photos.page(activity, "thumbnails");
		// The toast is cleared so the second check cannot pass on the first page's toast.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.search);
		assertEquals("List is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, thumbnails.getView().findViewById(R.id.search_textview).getVisibility());
	}

	/**
	 * On the list page, only rows still checked are shared, shown and deleted (row 1 is
	 * checked, then unchecked).
	 */
	@Test
	public void checkedRowsAreSharedShownAndDeleted() throws Exception {
		long[] ids = Photos.make(Photos.date(2015, 5, 12, 15), Photos.date(2016, 1, 2, 9), Photos.date(2015, 7, 3, 20));
		PhotoListFragment page = (PhotoListFragment) open("photos");
		ListView lv = photoList(page);
		// Rows 0, 1 and 2 are checked and then row 1 is cleared, leaving rows 0 and 2, which are
		// ids[2] and ids[0].
		lv.setItemChecked(0, true);
		lv.setItemChecked(1, true);
		lv.setItemChecked(2, true);
		lv.setItemChecked(1, false);
		assertEquals("2 photos selected", page.mMode.getSubtitle().toString());
		// rows run from the last photo made to the first
		String first = Photos.path(ids[2]), last = Photos.path(ids[0]);

		page.mMode.getMenu().performIdentifierAction(R.id.action_share, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share 2 photos", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// The stream list keeps row order: row 0's file comes first, then row 2's.
		assertEquals(new ArrayList<Uri>(Arrays.asList(Uri.fromFile(new File(first)), Uri.fromFile(new File(last)))),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		page.mMode.getMenu().performIdentifierAction(R.id.action_slideshow, 0);
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocalSlideShowActivity.class.getName(), show.getComponent().getClassName());
		assertTrue(Arrays.equals(new long[] { ids[2], ids[0] }, show.getLongArrayExtra("media_files")));

		// Delete removes both the media-store entries and the files. Only the 2016 photo is left,
		// and the list refreshes to that single row.
		page.mMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		assertEquals(1, Photos.count());
		assertFalse(new File(first).exists());
		assertFalse(new File(last).exists());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(Photos.shown(Photos.date(2016, 1, 2, 9)), rowDate(lv, 0));
	}
}
