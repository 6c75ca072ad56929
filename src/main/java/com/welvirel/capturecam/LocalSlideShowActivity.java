/*
 * Opens a slide show over local media. It picks a photo or video fragment from an intent flag and
 * copies the intent's selection extras into that fragment's arguments. The Up button closes the
 * activity the same way Back does.
 */
package com.welvirel.capturecam;

import android.os.Bundle;
import android.view.MenuItem;

import com.welvirel.capturecam.ui.fragment.LocalPhotoSlideShowFragment;
import com.welvirel.capturecam.ui.fragment.LocalSlideShowFragment;

public class LocalSlideShowActivity extends SlideShowActivity<LocalSlideShowFragment>  {

    /** Whether to show photos rather than videos. */
    public static final String KEY_IS_PHOTO = "is_photo";
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Handle the Up icon as the Back button.
            this.finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
	@Override
	protected LocalSlideShowFragment createContent(Bundle savedInstanceState) {
        // A missing flag defaults to photos. With no intent at all the expression is false, so the
        // video fragment is used.
        boolean isPhoto = getIntent() != null && getIntent().getBooleanExtra(KEY_IS_PHOTO, true);
        LocalSlideShowFragment slideShow = isPhoto ? new LocalPhotoSlideShowFragment() : new LocalVideoSlideShowFragment();
        
        // Only extras that are present are copied. Because hasExtra is checked first, the fallback
        // values -1 and 0 are never what gets stored.
        if (getIntent() != null) {
        	Bundle bundle = new Bundle();
        	if (getIntent().hasExtra("album")) {
        		bundle.putLong("album", getIntent().getLongExtra("album", -1));
        	} 
        	if (getIntent().hasExtra("media_uri")) {
	            bundle.putString("media_uri", getIntent().getStringExtra("media_uri"));
        	}
        	if (getIntent().hasExtra("media_files")) {
        		bundle.putLongArray("media_files", getIntent().getLongArrayExtra("media_files"));
        	}
        	if (getIntent().hasExtra("index")) {
        		bundle.putInt("index", getIntent().getIntExtra("index", 0));
        	}
        	slideShow.setArguments(bundle);
        }					
		return slideShow;
	}

}
