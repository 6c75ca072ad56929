package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.welvirel.capturecam.util.ImageCache;
import com.welvirel.capturecam2.R;
import com.welvirel.capturecam.util.RemoteStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** Job 5: the slideshow of the selected photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlideShowTest {

	@Before
	public void cache() {
		RemoteStorage.initCache(new ImageCache(new ImageCache.ImageCacheParams(RuntimeEnvironment.getApplication(), "t")));
	}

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

	@Test
	public void selectionAdvancesEveryFiveSecondsWrapsAndStopsOnPause() throws Exception {
		long[] ids = Photos.make(1000000L, 2000000L, 3000000L);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalSlideShowActivity.class)
				.putExtra("is_photo", true)
				.putExtra("media_uri", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
				.putExtra("media_files", new long[] { ids[0], ids[2] });
		long start = System.currentTimeMillis();
		ActivityController<LocalSlideShowActivity> controller = Robolectric.buildActivity(LocalSlideShowActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		Set<Integer> widths = new HashSet<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++)
			widths.add(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(8, 10)), widths); // photos 0 and 2

		assertEquals(0, pager.getCurrentItem());
		assertTrue(waitForPage(pager, 1, 9000));
		assertTrue("too early", System.currentTimeMillis() - start >= 4500);
		start = System.currentTimeMillis();
		assertTrue(waitForPage(pager, 0, 9000)); // wraps
		assertTrue("too early", System.currentTimeMillis() - start >= 4000);

		controller.pause();
		assertTrue(!waitForPage(pager, 1, 6500));
	}
}
