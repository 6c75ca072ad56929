package com.welvirel.capturecam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylato.base.BaseActionBarActivity;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;

/**
 * Settings hub of one camera, opened from the main screen's tile menu (DeviceListAdapter, extra
 * "dev_nickName") and from the camera list's edit item (MyCameraFragment, request 2, extras
 * "dev_nickname" and "db_id"). It opens the device information, general settings and password
 * screens with its own extras, which carry "dev_uuid" and "dev_uid". When one of them returns
 * need_reconnect, the camera is reconnected, with new_password when change_password is set, and
 * the result is handed on to the caller.
 */
public class EditDeviceActivity extends BaseActionBarActivity implements View.OnClickListener {

	private static final int REQUEST_DEVICE_INFO = 0;
	private static final int REQUEST_GENERAL = 1;
	private static final int REQUEST_PASSWORD = 2;

	private Bundle extras;
	private MyCamera mCamera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.edit_device);

		extras = getIntent().getExtras();
		String nickname = extras.getString("dev_nickname", extras.getString("dev_nickName"));
		if (nickname != null)
			setTitle(nickname);

		String uuid = extras.getString("dev_uuid");
		String uid = extras.getString("dev_uid");
		for (MyCamera camera : MainCameraFragment.cameraList) {
			if (uuid.equalsIgnoreCase(camera.getUUID()) && uid.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				break;
			}
		}

		findViewById(R.id.edit_dev_info).setOnClickListener(this);
		findViewById(R.id.edit_dev_general).setOnClickListener(this);
		findViewById(R.id.edit_dev_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int request;
		switch (v.getId()) {
		case R.id.edit_dev_info:
			intent = new Intent(this, EditDeviceSettings.class);
			request = REQUEST_DEVICE_INFO;
			break;
		case R.id.edit_dev_general:
			intent = new Intent(this, EditGeneralSettings.class);
			request = REQUEST_GENERAL;
			break;
		default:
			intent = new Intent(this, EditPasswordSettings.class);
			request = REQUEST_PASSWORD;
			break;
		}
		intent.putExtras(extras);
		startActivityForResult(intent, request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || !data.getBooleanExtra("need_reconnect", false))
			return;
		if (data.getBooleanExtra("change_password", false))
			extras.putString("view_pwd", data.getStringExtra("new_password"));
		if (mCamera != null) {
			String password = extras.getString("view_pwd");
			mCamera.setPassword(password);
			mCamera.stop(0);
			mCamera.disconnect();
			mCamera.connect(extras.getString("dev_uid"));
			mCamera.start(0, extras.getString("view_acc"), password);
		}
		setResult(resultCode, data);
	}
}
