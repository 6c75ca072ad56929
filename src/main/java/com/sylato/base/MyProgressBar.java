package com.sylato.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal busy indicator: a spinning progress bar, with an optional message beside it, shown while
 * the app waits for the camera to answer.
 */
public class MyProgressBar extends Dialog {

	public MyProgressBar(Activity activity, CharSequence message) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		LinearLayout layout = new LinearLayout(activity);
		layout.setPadding(32, 32, 32, 32);
		layout.addView(new ProgressBar(activity));
		if (message != null) {
			TextView text = new TextView(activity);
			text.setText(message);
			layout.addView(text);
		}
		setContentView(layout);
	}
}
