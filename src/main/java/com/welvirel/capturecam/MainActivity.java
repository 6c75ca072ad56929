package com.welvirel.capturecam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.ui.fragment.MyCameraFragment;
import com.welvirel.capturecam.ui.fragment.dialog.AboutDialogFragment;
import com.welvirel.capturecam2.R;

/**
 * The main screen: the camera grid with its preview (MainCameraFragment). The action bar opens
 * the camera list (MyCameraFragment, on the back stack), the About dialog and the licence.
 */
public class MainActivity extends SherlockFragmentActivity {

	private static final String TAG_CAMERA_LIST = "camera_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new MainCameraFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_camera_list:
			showCameraList();
			return true;
		case R.id.menu_about:
			AboutDialogFragment.New().show(getSupportFragmentManager(), "about");
			return true;
		case R.id.menu_license:
			startActivity(new Intent(this, LicenseActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showCameraList() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentByTag(TAG_CAMERA_LIST) != null)
			return;
		MyCameraFragment fragment = MyCameraFragment.getInstance();
		// The one list fragment may still be held by another main screen (the wizard opens one).
		if (fragment.isAdded())
			fragment = MyCameraFragment.myCameraFragment = new MyCameraFragment();
		fm.beginTransaction().replace(R.id.content_frame, fragment, TAG_CAMERA_LIST)
				.addToBackStack(TAG_CAMERA_LIST).commit();
		fm.executePendingTransactions();
		// The list listens to the cameras while it is shown (states and reconnects).
		for (MyCamera camera : MainCameraFragment.cameraList)
			camera.registerIOTCListener(fragment);
		fragment.setTitle(R.string.title_camera_list);
	}

	@Override
	public void onBackPressed() {
		Fragment list = getSupportFragmentManager().findFragmentByTag(TAG_CAMERA_LIST);
		if (list != null) {
			for (MyCamera camera : MainCameraFragment.cameraList)
				camera.unregisterIOTCListener((MyCameraFragment) list);
			setTitle(R.string.app_name);
		}
		super.onBackPressed();
	}
}
