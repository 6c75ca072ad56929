/*
 * Shows a non-cancelable, indeterminate progress dialog labelled from a string resource, keeping
 * the label id across recreation through the saved state.
 */
package com.welvirel.capturecam.ui.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class InfiniteProgressDialogFragment extends DialogFragment {
	
	/**
	 * This must be set through New to a valid string resource, since getString cannot resolve the
	 * default 0.
	 */
	int labelResourceId = 0;
	
	/**
	 * The label id lives in a field, not in the fragment arguments; the saved state keeps it for a
	 * recreated dialog.
	 */
	public static InfiniteProgressDialogFragment New(int labelResourceId) {
		InfiniteProgressDialogFragment frag = new InfiniteProgressDialogFragment();
		frag.labelResourceId = labelResourceId;
		return frag;
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// A recreated fragment starts with the field at 0, so the saved id is restored before
		// getString runs.
		if (savedInstanceState != null)
			labelResourceId = savedInstanceState.getInt("label");
		ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(getString(labelResourceId));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		
		return pd;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("label", labelResourceId);
	}

}
