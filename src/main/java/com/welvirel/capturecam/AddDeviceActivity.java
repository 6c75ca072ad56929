package com.welvirel.capturecam;

import android.content.Intent;
import android.os.Bundle;

import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceSearchResult;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;

/**
 * Adds a camera from the camera list: the add-camera wizard, which saves it, started on its
 * setup page (or, given a "searchResult", on the camera page with that UID filled in). It returns
 * RESULT_OK with the saved camera as "deviceInfo", or RESULT_CANCELED when nothing was saved.
 */
public class AddDeviceActivity extends WizardActivity {

	private static final int PAGE_SETUP = 1;
	private static final int PAGE_CAMERA = 8;

	private Intent result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra(BUNDLE_KEY_CAN_SKIP, true);
		intent.putExtra("no_prew", "add");
		intent.putStringArrayListExtra(BUNDLE_KEY_UID, MainCameraFragment.savedUids());
		if (!intent.hasExtra(BUNDLE_KEY_PAGE_INDEX))
			intent.putExtra(BUNDLE_KEY_PAGE_INDEX, intent.hasExtra("searchResult") ? PAGE_CAMERA : PAGE_SETUP);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Bundle createModel() {
		Bundle model = super.createModel();
		DeviceSearchResult searchResult = (DeviceSearchResult) getIntent().getSerializableExtra("searchResult");
		if (searchResult != null)
			model.putString("uid", searchResult.UID);
		return model;
	}

	@Override
	public void finishWizard(int resultCode, Intent result) {
		this.result = result;
		super.finishWizard(resultCode, result);
	}

	@Override
	public void finish() {
		if (result != null && result.hasExtra(BUNDLE_KEY_CAMERA_ID)) {
			String id = String.valueOf(result.getLongExtra(BUNDLE_KEY_CAMERA_ID, -1));
			for (DeviceInfo device : MainCameraFragment.readDevices(this, "_id = ?", new String[] { id }))
				result.putExtra("deviceInfo", device);
		}
		if (result == null || !result.hasExtra("deviceInfo"))
			setResult(RESULT_CANCELED);
		super.finish();
	}
}
