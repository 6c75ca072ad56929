package com.welvirel.capturecam.ui.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Full screen image of one slideshow page.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}
}
