/*
 * Builds the About dialog from the dialog_about layout, showing the version label followed by a
 * version text parsed from the package's versionName. A single button closes it, and the dialog is
 * also cancelable.
 */
package com.welvirel.capturecam.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirel.capturecam2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutDialogFragment extends DialogFragment {

	private static final String TAG = AboutDialogFragment.class.getSimpleName();
	
	private static Pattern VERSION_PATTERN = Pattern.compile("(\\d+\\.\\d+)\\.(\\d+)");
	
	public static AboutDialogFragment New() {
		return new AboutDialogFragment();
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		// The throwaway LinearLayout only supplies layout parameters for the inflated root;
		// attachToRoot is false, so the view goes to the dialog unattached.
		View dialogView = inflater.inflate(R.layout.dialog_about, new LinearLayout(getActivity()), false);
		
		TextView version = (TextView) dialogView.findViewById(R.id.version);
		version.setText(getActivity().getString(R.string.version) + getVersionString());
        
		adb.setView(dialogView);

		// The cancel-labelled button has an empty listener, so clicking it just dismisses the
		// dialog.
		adb.setPositiveButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(true);
		
		return adb.create();
	}
	
	private String getVersionString() {
		// Stays empty when the package lookup fails, or when versionName is null or has no three
		// dotted numbers.
		String result = "";
		
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			Matcher matcher = VERSION_PATTERN.matcher(String.valueOf(pInfo.versionName));
			// For versionName 2.3.15 the result is "Version 2.3 rev.15", shown right after the
			// version string resource.
			if (matcher.find())
				result = String.format("Version %s rev.%s", matcher.group(1), matcher.group(2));
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, Log.getStackTraceString(ex));
		}
		
		return result;
	}

}
