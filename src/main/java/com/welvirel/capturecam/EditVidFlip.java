/*
 * Shows a single-choice list of up to five labels passed in the launching intent and pairs the
 * page with one camera and device record from the shared lists in MainCameraFragment. onCreate
 * fills and trims the rows and pre-checks the option already in effect. A tap goes through onClick
 * to quit, which picks a command from setting_count, sends it with the tapped index and closes
 * with a result. The back key closes with result code 0 and sends nothing.
 */
package com.welvirel.capturecam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.bean.DeviceInfo;

public class EditVidFlip extends BaseActionBarActivity implements View.OnClickListener {
	private TextView tv_1,tv_2,tv_3,tv_4,tv_5;
	private RelativeLayout lay_0,lay_1,lay_2,lay_3,lay_4;
	CheckBox cb_1,cb_2,cb_3,cb_4,cb_5;
	Bundle input;
	/**
	 * Index of the option currently in effect, read from the "curent" extra; only values 0 to 4
	 * pre-check a box.
	 */
	int curentposition =0;	
	/**
	 * Stays -1 when the intent has no extras, and then quit's switch matches no case, so no
	 * command is sent.
	 */
	int setting_count =-1;
	String item_array[];
	/**
	 * Supplies channelIndex for every command built in quit; stays null when no record matches.
	 */
	private DeviceInfo mDevice;
	/**
	 * Connection the command is sent through; stays null when no camera matches, and quit then
	 * sends nothing.
	 */
	private MyCamera mCamera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choise_settings);
		getActionBar().setHomeButtonEnabled(true);
		lay_0 = (RelativeLayout) findViewById(R.id.lay_0);
		lay_1 = (RelativeLayout) findViewById(R.id.lay_1);
		lay_2 = (RelativeLayout) findViewById(R.id.lay_2);
		lay_3 = (RelativeLayout) findViewById(R.id.lay_3);
		lay_4 = (RelativeLayout) findViewById(R.id.lay_4);
		tv_1 = (TextView) findViewById(R.id.tv_0);
		tv_2 = (TextView) findViewById(R.id.tv_1);
		tv_3 = (TextView) findViewById(R.id.tv_2);
		tv_4 = (TextView) findViewById(R.id.tv_3);
		tv_5 = (TextView) findViewById(R.id.tv_4);
		 cb_1 = (CheckBox) findViewById(R.id.cb_0);
		 cb_2 = (CheckBox) findViewById(R.id.cb_1);
		 cb_3 = (CheckBox) findViewById(R.id.cb_2);
		 cb_4 = (CheckBox) findViewById(R.id.cb_3);
		 cb_5 = (CheckBox) findViewById(R.id.cb_4);
		// A click listener fires only on user clicks and not on setChecked, so the pre-check below
		// does not call quit.
		cb_1.setOnClickListener(this);
		 cb_2.setOnClickListener(this);
		 cb_3.setOnClickListener(this);
		 cb_4.setOnClickListener(this);
		 cb_5.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
			// The nested "input" bundle and its dev_uuid and dev_uid strings are required once
			// extras exist; a missing one makes the calls below throw NullPointerException.
			input = bundle.getBundle("input");
			String dev_uuid = input.getString("dev_uuid");
			String dev_uid = input.getString("dev_uid");
			
			// Both ids are compared case-insensitively and the first camera matching both wins.
			for (MyCamera camera : MainCameraFragment.cameraList) {
    			if(dev_uuid.equalsIgnoreCase(camera.getUUID()) && dev_uid.equalsIgnoreCase(camera.getUID()))
    	    	{
    				mCamera = camera;
    				break;
    	    	}
			}
			for (DeviceInfo mdeviceInfo : MainCameraFragment.DeviceList) {
				if(dev_uuid.equalsIgnoreCase(mdeviceInfo.UUID) && dev_uid.equalsIgnoreCase(mdeviceInfo.UID))
    	    	{
					mDevice = mdeviceInfo;
    				break;
    	    	}
			}	
			setting_count = bundle.getInt("setting_count");
			item_array = bundle.getStringArray("data");
			curentposition = bundle.getInt("curent");
			// The array length decides how many rows show: 5 shows all, 4 hides the fifth row, and
			// any other length labels three rows and hides the last two, so that branch reads
			// exactly three entries.
			if(item_array.length==5)
			{
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				tv_3.setText(item_array[2]);
				tv_4.setText(item_array[3]);
				tv_5.setText(item_array[4]);
			
			}
			else if(item_array.length==4)
			{
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				tv_3.setText(item_array[2]);
				tv_4.setText(item_array[3]);
				lay_4.setVisibility(View.GONE);
			}
			else
			{	
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				tv_3.setText(item_array[2]);
				lay_3.setVisibility(View.GONE);
				lay_4.setVisibility(View.GONE);
			}
			switch(curentposition)
			{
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
		}else
		{
			// Without extras every row is hidden and setting_count keeps -1, leaving an empty page
			// that sends nothing.
			lay_0.setVisibility(View.GONE);
			lay_1.setVisibility(View.GONE);
			lay_2.setVisibility(View.GONE);
			lay_3.setVisibility(View.GONE);
			lay_4.setVisibility(View.GONE);
		}
	}
	

	
	/**
	 * ret becomes the need_reconnect flag of the result; item is the tapped row index 0 to 4.
	 */
	private void quit(boolean ret,int item)
	{
		// setting_count tells which camera setting this page edits
		switch(setting_count)
		{
		
		case 0:
			if(setting_count != -1 && mCamera!=null){
				// The index is shifted by one before sending, so the first row sends 1 and the
				// third row (item 2) sends 3.
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mDevice.channelIndex, (byte)(item+1)));
			}
			break;
			
		case 1:
			if(setting_count != -1 && mCamera!=null){
				// The row index is sent unchanged.
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mDevice.channelIndex, (byte)item));
			}
			
			break;
			
		case 2:
			// Rows 0 to 2 map to themselves and the fallback casts item, so for every row 0 to 4
			// the value sent equals the index.
			byte flip;
			if (item==0) 
				flip = 0;
			else if (item==1) 
				flip = 1;
			else if (item==2) 
				flip = 2;
			else 
				flip = (byte)item;
			if(setting_count != -1 && mCamera!=null){
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(mDevice.channelIndex, flip));
				}
			
			break;
		case 3:
			// Rows map to steps of 25: 0 to 0, 1 to 25, 2 to 50, 3 to 75, 4 to 100; any other
			// index sends 0.
			byte sensitive;
			if (item==0) 
				sensitive = 0;
			else if (item==1) 
				sensitive = 25;
			else if (item==2) 
				sensitive = 50;
			else if (item==3) 
				sensitive = 75;
			else if (item==4) 
				sensitive = 100;
			else 
				sensitive = 0;
			if(setting_count != -1 && mCamera!=null){
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(mDevice.channelIndex, sensitive));
			}
			break;
			
		case 4:
			// Rows 0 to 3 pass through unchanged; row 4 falls to 0.
			byte rec;
			if (item==0) 
				rec = 0;
			else if (item==1) 
				rec = 1;
			else if (item==2) 
				rec = 2;
			else if (item==3) 
				rec = 3;
			else 
				rec = 0;
			if(setting_count != -1 && mCamera!=null){
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(mDevice.channelIndex, rec));
			}
			break;
			
		case 5:
			
			// Uses the same mapping as case 4 and sends it with the same command code and request
			// type.
			byte standard;
			if (item==0) 
				standard = 0;
			else if (item==1) 
				standard = 1;
			else if (item==2) 
				standard = 2;
			else if (item==3) 
				standard = 3;
			else 
				standard = 0;
			if(setting_count != -1 && mCamera!=null){
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(mDevice.channelIndex,standard));
			}
			break;
		}
		
		// This result is returned even when no command was sent, such as when no camera matched.
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		boolean needReconnect = ret;
		bundle.putBoolean("need_reconnect", needReconnect);
		bundle.putBoolean("change_password", false);
		bundle.putString("new_password", "");
		data.putExtras(bundle);
		// -1 is Activity.RESULT_OK; change_password is always false and new_password always empty
		// here.
		setResult(RESULT_OK,data);
		this.finish();
	}

	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		boolean needReconnect = false;
		bundle.putBoolean("need_reconnect", needReconnect);
		bundle.putBoolean("change_password", needReconnect);
		bundle.putString("new_password", "");
		data.putExtras(bundle);
		// needReconnect is false, so the code is 0, Activity.RESULT_CANCELED, with every flag
		// false.
		setResult(needReconnect?RESULT_OK:RESULT_CANCELED,data);
		
		Intent intent = new Intent(this,EditGeneralSettings.class);
        if (input != null)
            intent.putExtras(input);
        finish();
	}



	@Override
	public void onClick(View v) {
		// Maps boxes cb_0 to cb_4 to indexes 0 to 4 and always passes ret as true.
		switch (v.getId()) {
		case R.id.cb_0:
			quit(true,0);
			break;
		
		case R.id.cb_1:
			quit(true,1);
			break;
		
		case R.id.cb_2:
			quit(true,2);
			break;
		
		case R.id.cb_3:
			quit(true,3);
			break;
		
		case R.id.cb_4:
			quit(true,4);
			break;
		
		default:
			break;
		}
	}
}
