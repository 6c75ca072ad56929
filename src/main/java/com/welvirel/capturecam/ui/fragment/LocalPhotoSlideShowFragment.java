/*
 * Shows device photos full screen in a pager, either by browsing a cursor over all photos or one
 * album, or, when started with a list of ids, as a timed slideshow. In slideshow mode a Timer
 * started in onResume ticks once a second and raises a synchronized counter. When the counter
 * reaches SLIDESHOW_DELAY it posts a message to the handler, which moves the pager to the next
 * page or back to the first. Selecting any page resets the counter to zero, so each page stays
 * about five ticks. The id array and content URI come from arguments or saved state and are saved
 * back, and each page's file path is looked up by id when the page is built.
 */
package com.welvirel.capturecam.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.welvirel.capturecam.util.CursorUtils;
import com.welvirel.capturecam.util.RemoteStorage;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocalPhotoSlideShowFragment extends LocalSlideShowFragment {
	private static final int EVENT_PAGE_CHANGE = 1;
	private static final int SLIDESHOW_DELAY = 5;

	String contentUri = null;
	long[] ids = null;

	int counter = 0;

	Timer timer = null;
	/**
	 * Created in a field initializer, so it runs on the looper of the thread that builds the
	 * fragment; the Timer thread only posts to it, and the pager is changed here.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_PAGE_CHANGE:
					int currentItem = 0;
					// Wraps at the end: with 3 pages, page 2 goes to 0 without animation
					// (currentItem > 0 is false), while page 0 goes to 1 with a smooth scroll.
					if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1)
						currentItem = viewPager.getCurrentItem() + 1;
					viewPager.setCurrentItem(currentItem, currentItem > 0);
					break;
			}
			return false;
		}
	});

	/**
	 * Synchronized because the Timer thread increments the counter while the page listener resets
	 * it from the handler side.
	 */
	private synchronized int getCounter() {
		return counter;
	}

	private synchronized void setCounter(int val) {
		counter = val;
		// Fires only on the exact tick that reaches 5; with one page, moving to page 0 selects no
		// new page, so nothing resets the counter and no later message is sent.
		if (counter == SLIDESHOW_DELAY)
			handler.obtainMessage(EVENT_PAGE_CHANGE).sendToTarget();
	}

	private void incCounter() {
		setCounter(getCounter() + 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = savedInstanceState == null ? getArguments() : savedInstanceState;
		if (data != null) {
			// Relies on the base onCreate, called first, having set isSlideshow from the presence
			// of KEY_MEDIA_FILES.
			if (isSlideshow) {
				ids = data.getLongArray(KEY_MEDIA_FILES);
				contentUri = data.getString(KEY_MEDIA_URI);
			}
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (isSlideshow) {
			outState.putLongArray(KEY_MEDIA_FILES, ids);
			outState.putString(KEY_MEDIA_URI, contentUri);
		}
	}

	@Override
	protected Cursor createCursor() {
		// Album id 0 is passed when no album key is given, and isAlbum tells the cursor helper to
		// ignore it.
		final boolean isAlbum = getArguments() != null && getArguments().containsKey(KEY_ALBUM);
		final long albumId = isAlbum ? getArguments().getLong(KEY_ALBUM) : 0;
		return CursorUtils.createPhotoCursor(getActivity(), isAlbum, albumId);
	}

	@Override
	protected String getCursorDataColumnName() {
		return MediaStore.Images.Media.DATA;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isSlideshow) { // presentation
			viewPager.setAdapter(new SlideShowAdapter());
			// The base asked for the start page before this adapter was set, which the pager ignored.
			viewPager.setCurrentItem(index);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageSelected(int position) {
					setCounter(0);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new Timer is made on every resume and cancelled in onPause; the first tick comes after
		// one second, then once a second.
		if (isSlideshow) { // don't need counter if not in slideshow mode
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					incCounter();
				}
			}, 1000, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops cached bitmaps whenever the fragment leaves the foreground.
		RemoteStorage.getCache().clearCache();
		if (timer != null) {
			timer.cancel();
		}
	}

	class SlideShowAdapter extends BasePagerAdapter {
		@Override
		public int getCount() {
			return ids != null ? ids.length : 0;
		}

		@Override
		protected String getImagePath(int position) {

			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// Locale.US keeps the digits ASCII; for id 42 the selection is "`_id` = 42".
			String select = String.format(Locale.US, "`%s` = %d", MediaStore.Images.Media._ID, ids[position]);

			Cursor cursor = getActivity().getContentResolver().query(Uri.parse(contentUri), filePathColumn, select, null, null);

			String picturePath = null;
			// With no matching row the path stays null, and the base adapter then shows an empty
			// image view.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
			return picturePath;
		}

		@Override
		protected String getImageDataTaken(int position) {
			return "dddd";
		}
	}

}
