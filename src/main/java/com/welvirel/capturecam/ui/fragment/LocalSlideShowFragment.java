/*
 * Base for pager fragments that show local images full screen; subclasses supply a cursor and the
 * name of its file path column. When neither the arguments nor the saved state hold
 * KEY_MEDIA_FILES, it wraps the subclass cursor in a MediaCursorAdapter for album browsing;
 * otherwise the subclass sets its own adapter. Both adapters extend BasePagerAdapter, which builds
 * a TouchImageView for each page and decodes its file subsampled toward the display size, through
 * a shared memory cache. A scroll listener keeps the action bar title at "n/count", shows the date
 * taken and dims the previous and next buttons at the ends, and the buttons move the pager by one
 * page.
 */
package com.welvirel.capturecam.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.capturecam.ui.view.TouchImageView;
import com.welvirel.capturecam.util.RemoteStorage;
import com.welvirel.capturecam2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class LocalSlideShowFragment extends SlideShowFragment {
    public static final String KEY_MEDIA_FILES = "media_files";
    public static final String KEY_MEDIA_URI = "media_uri";
    public static final String KEY_ALBUM = "album";
    boolean isSlideshow = false;
    MediaCursorAdapter mca;
    TextView title;

    String data_time;

    int glob_position;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, so after recreation the page saved from
        // viewPager.getCurrentItem() is restored instead of the starting index.
        Bundle data = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (data != null) {
            if (data.containsKey("index"))
                index = data.getInt("index");
            // Only the key's presence selects slideshow mode; the subclass reads the array itself.
            if (data.containsKey(KEY_MEDIA_FILES))
                isSlideshow = true;
            if (data.containsKey("name"))
                name = data.getString("name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", viewPager.getCurrentItem());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isSlideshow) { // album view
            // The cursor from the subclass stays open for the adapter's life and is closed in
            // onDestroy.
            mca = new MediaCursorAdapter(createCursor());
            viewPager.setAdapter(mca);
        }

        title = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
        // ViewPager raises limits below 1 to 1, so one page on each side of the current one is
        // still built.
        viewPager.setOffscreenPageLimit(0);

        viewPager.setCurrentItem(index);
        // ViewPager keeps a single listener set this way, so a subclass that sets its own
        // afterwards replaces this one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // glob_position records the page at the left edge of the latest scroll.
                if (glob_position != position) {
                    glob_position = position;
                    Log.e("NEW", "onPageScrolled position" + position);
                }
                title.setText((viewPager.getCurrentItem() + 1) + "/" + mca.getCount());
                data_time = mca.getImageDataTaken(viewPager.getCurrentItem());
                date_file.setText(data_time);
                // Button alpha by position, with 5 pages: page 5 dims right, page 1 dims left,
                // pages 2 to 4 dim neither; the third branch is reached only with a single page,
                // where both are dimmed.
                if (viewPager.getCurrentItem() + 1 > 1 && viewPager.getCurrentItem() + 1 == mca.getCount()) {
                    left_bt.setAlpha(1f);
                    right_bt.setAlpha(0.5f);
                } else if (viewPager.getCurrentItem() + 1 == 1 && viewPager.getCurrentItem() + 1 != mca.getCount()) {
                    left_bt.setAlpha(0.5f);
                    right_bt.setAlpha(1f);
                } else if (viewPager.getCurrentItem() + 1 == mca.getCount()) {
                    left_bt.setAlpha(0.5f);
                    right_bt.setAlpha(0.5f);
                } else {
                    left_bt.setAlpha(1f);
                    right_bt.setAlpha(1f);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One listener class serves both buttons, and the clicked view's id picks the direction.
        left_bt.setOnClickListener(new MyBtOnClickListener(glob_position));
        right_bt.setOnClickListener(new MyBtOnClickListener(glob_position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mca != null && mca.cursor != null)
            mca.cursor.close();
    }

    public class MyBtOnClickListener implements View.OnClickListener {
        int position;

        public MyBtOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_bt:
                    // At the first or last page the target is out of range, and ViewPager clamps
                    // it, so the pager stays put.
                    viewPager.setCurrentItem(getItem(-1), true);
                    break;
                case R.id.right_bt:
                    viewPager.setCurrentItem(getItem(1), true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the current page moved by the offset i, without bounds checks.
     */
    private int getItem(int i) {

        return viewPager.getCurrentItem() + i;
    }

    class MediaCursorAdapter extends BasePagerAdapter {
        Cursor cursor = null;

        public MediaCursorAdapter(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public int getCount() {
            return cursor != null ? cursor.getCount() : 0;
        }

        public int getPosition() {
            // A cursor before its first row reports -1, which is returned as 0.
            return cursor.getPosition() > 0 ? cursor.getPosition() : 0;
        }

        @Override
        protected String getImagePath(int position) {
            // Each getter moves the shared cursor to its position before reading, since pages are
            // built in any order.
            cursor.moveToPosition(position);
            return cursor.getString(cursor.getColumnIndex(getCursorDataColumnName()));
        }

        @Override
        protected String getImageDataTaken(int position) {
            cursor.moveToPosition(position);

            // DATE_TAKEN holds milliseconds since the epoch; it is shown on a 12-hour clock with
            // an AM/PM marker in the default locale.
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTaken);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            return sdf.format(calendar.getTime());
        }
    }

    protected abstract Cursor createCursor();

    protected abstract String getCursorDataColumnName();

    protected abstract class BasePagerAdapter extends PagerAdapter {
        /**
         * The display size is measured once, when the adapter is made, and is the target size for
         * subsampling.
         */
        Point displaySize = new Point();

        public BasePagerAdapter() {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            display.getSize(displaySize);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            TouchImageView img = new TouchImageView(context);

            String path = getImagePath(position);
            Bitmap image = getBitmap(path);
            if (image != null) {
                img.setImageBitmap(image);
            }
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        public int calculateInSampleSize(BitmapFactory.Options options,
                                         int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Doubles the factor while both halved sides still exceed the request: for an
                // 8000x6000 image and a 1080x1920 request, halves are 4000x3000, so 2 passes and 4
                // fails, giving 2.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        private Bitmap getBitmap(String path) {
            if (path == null)
                return null;
            Bitmap bm = RemoteStorage.getCache().getBitmapFromMemCache(path);
            if (bm == null) {
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                // This first decode reads only outWidth and outHeight and allocates no pixels.
                bfo.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bfo);

                Canvas c = new Canvas();
                int imageSize = Math.min(c.getMaximumBitmapWidth(), c.getMaximumBitmapHeight());

                bfo.inPurgeable = true;
                // RGB_565 uses two bytes per pixel instead of four, halving memory for large
                // photos.
                bfo.inPreferredConfig = Bitmap.Config.RGB_565;
                bfo.inPreferQualityOverSpeed = false;

                bfo.inJustDecodeBounds = false;
                bfo.inScaled = true;
                bfo.inDither = true;
                bfo.inSampleSize = calculateInSampleSize(bfo, displaySize.x, displaySize.y);
                // Caps large images even when the display check gives 1: a 4000x3000 photo on a
                // 1080x1920 display gets 1 from the loop, then ceil(4000/2048) = 2.
                if ((bfo.outWidth >= 2048 || bfo.outHeight >= 2048) && bfo.inSampleSize == 1)
                    bfo.inSampleSize = (int) Math.ceil(Math.max(bfo.outWidth, bfo.outHeight) / 2048d); // for high definition pictures
                bm = BitmapFactory.decodeFile(path, bfo);
                // The decoded bitmap is cached by file path, so a page that is built again reuses
                // it until onPause clears the cache.
                RemoteStorage.getCache().addBitmapToCache(path, bm);
                return bm;
            }
            return bm;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view when the pager drops the page beyond the offscreen limit.
            container.removeView((View) object);
        }

        protected abstract String getImagePath(int position);

        protected abstract String getImageDataTaken(int position);

    }
}
