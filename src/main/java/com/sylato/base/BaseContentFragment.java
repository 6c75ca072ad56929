/*
 * Fragment base that enables its options menu on creation and sets titles through MainActivity.
 */
package com.sylato.base;

import android.os.Bundle;

import com.welvirel.capturecam.MainActivity;

public class BaseContentFragment extends BaseFragment{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	public void setTitle(int title){
		// When detached or hosted elsewhere, the call does nothing.
		if(getActivity()!=null&&getActivity() instanceof MainActivity){
			MainActivity activity=(MainActivity) getActivity();
			activity.setTitle(title);
		}
	}

}
