package com.welvirel.capturecam;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.welvirel.capturecam.ui.fragment.EventListFragment;
import com.welvirel.capturecam.ui.fragment.PhotoThumbnailListFragment;
import com.welvirel.capturecam2.R;

/**
 * A camera's captured data, one tab per page: the events on its SD card and the photos. The pages
 * read dev_uid and the other extras of this activity's intent, and write the camera's name into
 * the action bar's custom view, the TextView action_bar_title. A plain support FragmentActivity,
 * so the framework menu reaches the pages' own onCreateOptionsMenu, and results of the activities
 * they start come back to them.
 */
public class CapturedDataActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captured_data);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.captured_data_title);
        ((TextView) actionBar.getCustomView()).setText(getIntent().getStringExtra("dev_nickName"));

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.captured_data_content);
        tabHost.addTab(tabHost.newTabSpec("events").setIndicator(getText(R.string.captured_data_events)),
                EventListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("photos").setIndicator(getText(R.string.captured_data_photos)),
                PhotoListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("thumbnails").setIndicator(getText(R.string.captured_data_thumbnails)),
                PhotoThumbnailListFragment.class, null);
    }
}
