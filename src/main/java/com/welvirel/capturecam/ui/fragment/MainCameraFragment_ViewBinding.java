/*
 * Wires MainCameraFragment's view fields to views found by id in the given source, and clears them
 * again on unbind. Each field except data_text is required, so binding fails with an error naming
 * the field when the layout lacks that view, while data_text may stay null. The binding keeps the
 * target so that unbind can null every field once; a second unbind throws.
 */
package com.welvirel.capturecam.ui.fragment;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.welvirel.capturecam2.R;
import com.tutk.IOTC.Monitor;

public class MainCameraFragment_ViewBinding<T extends MainCameraFragment> implements Unbinder {
    protected T target;

    public MainCameraFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.refresh_preview = finder.findRequiredViewAsType(source, R.id.refresh_bt_preview, "field 'refresh_preview'",
                ImageView.class);
        target.rec_img = finder.findRequiredViewAsType(source, R.id.rec_red_img, "field 'rec_img'", ImageView.class);
        // Optional lookup: the fragment must allow data_text to be null for layouts without this
        // view.
        target.data_text = finder.findOptionalViewAsType(source, R.id.data_preview, "field 'data_text'",
                TextView.class);
        target.temperat_text = finder.findRequiredViewAsType(source, R.id.temperatura_preview, "field 'temperat_text'",
                TextView.class);
        target.progress_bar_preview = finder.findRequiredViewAsType(source, R.id.progress_bar_preview,
                "field 'progress_bar_preview'",
                ProgressBar.class);

        target.data_lay = finder.findRequiredViewAsType(source, R.id.data_lay, "field 'data_lay'",
                LinearLayout.class);

        target.rec_layout = finder.findRequiredViewAsType(source, R.id.rec_layout, "field 'rec_layout'",
                LinearLayout.class);
        target.timeBar = finder.findRequiredViewAsType(source, R.id.timeBar, "field 'timeBar'",
                RelativeLayout.class);

        target.listView = finder.findRequiredViewAsType(source, R.id.lstCameraList, "field 'listView'",
                GridView.class);
        // The monitor field is bound to the Monitor view from the IOTC library by its layout id.
        target.monitor = finder.findRequiredViewAsType(source, R.id.monitorLayout, "field 'monitor'",
                Monitor.class);


    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of unbind, so a second call throws instead of silently
        // doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.refresh_preview = null;
        target.rec_img = null;
        target.data_text = null;
        target.temperat_text = null;
        target.progress_bar_preview = null;
        target.data_lay = null;
        target.rec_layout = null;
        target.timeBar = null;
        target.listView = null;
        target.monitor = null;

        // Releasing the target lets the fragment be collected and marks this binding as spent.
        this.target = null;
    }
}
