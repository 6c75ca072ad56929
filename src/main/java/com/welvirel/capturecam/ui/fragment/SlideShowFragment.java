package com.welvirel.capturecam.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.capturecam2.R;

/**
 * Base of the full screen photo pages: a pager, the date of the shown photo and the two arrows.
 */
public class SlideShowFragment extends Fragment {

	protected ViewPager viewPager;
	protected TextView date_file;
	protected View left_bt;
	protected View right_bt;
	/** Page shown first. */
	protected int index;
	protected String name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slideshow, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		date_file = (TextView) view.findViewById(R.id.date_file);
		left_bt = view.findViewById(R.id.left_bt);
		right_bt = view.findViewById(R.id.right_bt);
		return view;
	}
}
