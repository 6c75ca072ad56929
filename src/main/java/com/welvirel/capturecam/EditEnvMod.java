/*
 * Presents up to five labelled options as a one-choice list, pre-checks the current one, and when
 * the user taps a row sends the matching setting command to a camera and closes. onCreate takes
 * the device UUID and UID from the launch extras, finds the camera and DeviceInfo in
 * MainCameraFragment's shared lists, then labels rows from the "data" array and hides the unused
 * ones. The "setting_count" extra decides which request quit sends, and the tapped row index
 * becomes the value sent. A tap ends with RESULT_OK and need_reconnect true, while back ends with
 * RESULT_CANCELED and sends nothing.
 */
package com.welvirel.capturecam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.bean.DeviceInfo;

import java.util.Iterator;

/*
 * 光源模式与图像色彩模式
 */
public class EditEnvMod extends BaseActionBarActivity implements
		View.OnClickListener {
	/**
	 * Each row holds one option, and rows beyond the supplied labels are hidden with GONE.
	 */
	private RelativeLayout lay_0, lay_1, lay_2, lay_3,lay_4;
	/**
	 * tv_1 to tv_5 bind to layout ids tv_0 to tv_4, and cb_1 to cb_5 bind to cb_0 to cb_4, so each
	 * field name is one higher than its id and its option index.
	 */
	private TextView tv_1, tv_2, tv_3, tv_4,tv_5;
	CheckBox cb_1, cb_2, cb_3, cb_4,cb_5;

	private DeviceInfo mDevice;

	private MyCamera mCamera;
	/**
	 * Index of the option to pre-check, read from the "curent" extra.
	 */
	int curentposition = 0;
	/**
	 * Selects which command quit sends; it stays -1 only when the activity starts with no extras,
	 * and then quit sends nothing.
	 */
	int setting_count = -1;

	String[] item_array;
	/**
	 * Nested bundle carrying "dev_uuid" and "dev_uid"; both must be present, since
	 * equalsIgnoreCase is called on them below.
	 */
	Bundle input;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.gener_set));
		getActionBar().setHomeButtonEnabled(true);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_choise_settings);

		lay_0 = (RelativeLayout) this.findViewById(R.id.lay_0);
		lay_1 = (RelativeLayout) this.findViewById(R.id.lay_1);
		lay_2 = (RelativeLayout) this.findViewById(R.id.lay_2);
		lay_3 = (RelativeLayout) this.findViewById(R.id.lay_3);
		lay_4 = (RelativeLayout) this.findViewById(R.id.lay_4);

		tv_1 = (TextView) this.findViewById(R.id.tv_0);
		tv_2 = (TextView) this.findViewById(R.id.tv_1);
		tv_3 = (TextView) this.findViewById(R.id.tv_2);
		tv_4 = (TextView) this.findViewById(R.id.tv_3);
		tv_5 = (TextView) this.findViewById(R.id.tv_4);
		

		cb_1 = (CheckBox) this.findViewById(R.id.cb_0);
		cb_2 = (CheckBox) this.findViewById(R.id.cb_1);
		cb_3 = (CheckBox) this.findViewById(R.id.cb_2);
		cb_4 = (CheckBox) this.findViewById(R.id.cb_3);
		cb_5 = (CheckBox) this.findViewById(R.id.cb_4);

		cb_1.setOnClickListener(this);
		cb_2.setOnClickListener(this);
		cb_3.setOnClickListener(this);
		cb_4.setOnClickListener(this);
		cb_5.setOnClickListener(this);

		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			input = data.getBundle("input");
			
			String mUUID = input.getString("dev_uuid");
			String mUID = input.getString("dev_uid");
			
	
			// A camera matches only when both UUID and UID agree ignoring case, and the first
			// match wins; with no match mCamera stays null and quit skips sending.
			Iterator<MyCamera> iterator = MainCameraFragment.cameraList
					.iterator();
				
			while (iterator.hasNext()) {
				final MyCamera camera = iterator.next();
				if (mUUID.equalsIgnoreCase(camera.getUUID())&&mUID.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;

					break;
				}
			}

			// The DeviceInfo is found the same way, and quit reads its channelIndex for every
			// command.
			Iterator<DeviceInfo> iterator1 = MainCameraFragment.DeviceList
					.iterator();
			while (iterator1.hasNext()) {
				final DeviceInfo device = iterator1.next();
				if(mUUID.equalsIgnoreCase(device.UUID)&&mUID.equalsIgnoreCase(device.UID)){
					mDevice=device;
					break;
				}
			}

			// Bundle.getInt yields 0 for an absent key, so a missing "setting_count" behaves as
			// case 0 in quit and a missing "curent" pre-checks the first row.
			setting_count = data.getInt("setting_count");
			item_array = data.getStringArray("data");
			curentposition = data.getInt("curent");
			// Five labels fill all rows and four hide the last row; any other count needs at least
			// two entries and shows the first two rows, and a third row when there are three.
			if (item_array.length == 5) {
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				tv_3.setText(item_array[2]);
				tv_4.setText(item_array[3]);
				tv_5.setText(item_array[4]);
			}else
			if (item_array.length == 4) {
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				tv_3.setText(item_array[2]);
				tv_4.setText(item_array[3]);
				lay_4.setVisibility(View.GONE);
			} else {
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				if (item_array.length == 3)
					tv_3.setText(item_array[2]);
				else
					lay_2.setVisibility(View.GONE);
				lay_3.setVisibility(View.GONE);
				lay_4.setVisibility(View.GONE);
			}

			// A position outside 0 to 4 leaves every box unchecked.
			switch (curentposition) {
			case 0:
				cb_1.setChecked(true);
				break;
			case 1:
				cb_2.setChecked(true);
				break;
			case 2:
				cb_3.setChecked(true);
				break;
			case 3:
				cb_4.setChecked(true);
				break;
			case 4:
				cb_5.setChecked(true);
				break;
			}

		} else {
			// Without extras every row is hidden, leaving an empty list.
			lay_0.setVisibility(View.GONE);
			lay_1.setVisibility(View.GONE);
			lay_2.setVisibility(View.GONE);
			lay_3.setVisibility(View.GONE);
			lay_4.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends one command chosen by setting_count, using the tapped row index as its value, then
	 * closes with RESULT_OK; nothing is sent when setting_count is -1 or no camera matched.
	 */
	private void quit(boolean isChanged, int index) {
		if(setting_count!=-1&&mCamera!=null){
			

			switch (setting_count) {
			case 0:
				// This case sends index+1, so the first row sends 1; cases 1 and 2 send the index
				// unchanged.
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq
								.parseContent(mDevice.channelIndex, (byte) (index+1)));
				break;
			case 1:
				//图像色彩调整
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
								.parseContent(mDevice.channelIndex, (byte) index));
				break;
			case 2:
				//光源模式
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq
								.parseContent(mDevice.channelIndex, (byte) index));
				break;
			case 3:
				//移动侦测灵敏度
				byte detect = 0x00;

				// Rows 0 to 4 map to 0x00, 0x19, 0x32, 0x4B and 0x64, rising by 25 each step; row
				// 3, for example, sends 0x4B, which is 75.
				if (index == 0) {
					detect = 0x00;
				} else if (index == 1) {
					detect =  0x19;
				} else if (index == 2) {
					detect = 0x32;
				} else if (index == 3) {
					detect = 0x4B;
				} else if (index == 4) {
					detect = 0x64;
				}
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ,
					 AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq
									.parseContent(mDevice.channelIndex, detect));
				break;
			case 4:		
				//本地录像模式
				byte localRecMode = 0x00;

				// Rows 0 to 3 send their own index, and any other index keeps the default 0x00.
				if (index == 0) {
					localRecMode = 0x00;
				} else if (index == 1) {
					localRecMode =  0x01;
				} else if (index == 2) {
					localRecMode = 0x02;
				} else if (index ==3) {
					localRecMode = 0x03;
				} 
				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ,
						 AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq
    					 .parseContent(mDevice.channelIndex,localRecMode));
				
				break;
			case 5:
				//网络录像模式
				byte netRecMode = 0x00;

				if (index == 0) {
					netRecMode = 0x00;
				} else if (index == 1) {
					netRecMode =  0x01;
				} else if (index == 2) {
					netRecMode = 0x02;
				} else if (index ==3) {
					netRecMode = 0x03;
				} 
				// Uses the same request type and payload builder as case 4.
				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ,
						 AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq
    					 .parseContent(mDevice.channelIndex,netRecMode));
				break;
	
			}

		}
		
		// The flag is fixed to true, so this path always returns RESULT_OK with need_reconnect
		// true.
		boolean needReconnect = true;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("need_reconnect", needReconnect);
		bundle.putBoolean("change_password", false);
		bundle.putString("new_password", "");
		intent.putExtras(bundle);

		int resultCode = RESULT_OK;
		if (!needReconnect)
			resultCode = RESULT_CANCELED;

		setResult(resultCode, intent);
		finish();
	}


	/**
	 * Leaves without sending any command and returns RESULT_CANCELED with need_reconnect false;
	 * finish() closes the screen in place of the superclass handler.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		boolean needReconnect = false;
		bundle.putBoolean("need_reconnect", needReconnect);

		bundle.putBoolean("change_password", needReconnect);
		bundle.putString("new_password", "");
		intent.putExtras(bundle);

		int resultCode = RESULT_OK;
		if (!needReconnect)
			resultCode = RESULT_CANCELED;

		setResult(resultCode, intent);

		Intent i=new Intent(this,EditGeneralSettings.class);
		if (this.input != null)
			i.putExtras(this.input);
		finish();
	
	}

	/**
	 * Box cb_N passes index N to quit, which finishes the activity, so only the first tap is acted
	 * on.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cb_0:
			quit(true, 0);
			break;
		case R.id.cb_1:
			quit(true, 1);
			break;
		case R.id.cb_2:
			quit(true, 2);
			break;
		case R.id.cb_3:
			quit(true, 3);
			break;
		case R.id.cb_4:
			quit(true, 4);
			break;
		}
	}
}
