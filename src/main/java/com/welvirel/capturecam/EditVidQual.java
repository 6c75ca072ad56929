/*
 * Presents the same single-choice page, reacting to checked-state changes instead of clicks and
 * handling label lists of one to five entries. onCreate matches the camera and device from the
 * shared lists in MainCameraFragment, labels and trims the rows, and pre-checks the current
 * option. Only after that does it attach the change listener. A new selection calls quit, which
 * sends one command chosen by setting_count and finishes with RESULT_OK. The back key finishes
 * with RESULT_CANCELED and sends nothing.
 */
package com.welvirel.capturecam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.bean.DeviceInfo;

public class EditVidQual extends BaseActionBarActivity implements CompoundButton.OnCheckedChangeListener{
	private TextView tv_1,tv_2,tv_3,tv_4,tv_5;
	private RelativeLayout lay_0,lay_1,lay_2,lay_3,lay_4;
	CheckBox cb_1,cb_2,cb_3,cb_4,cb_5;
	Bundle input;
	/**
	 * Index of the option in effect, from the "curent" extra; only 0 to 4 pre-check a box.
	 */
	int curentposition =0;	
	String item_array[];
	/**
	 * Stays -1 when there are no extras, so quit's switch then matches nothing.
	 */
	int setting_count =-1;
	/**
	 * Stays null when no camera matches both ids, and quit then skips sending.
	 */
	private MyCamera mCamera;
	/**
	 * Supplies channelIndex for the commands in quit.
	 */
	private DeviceInfo mDevice;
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
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
			// The "input" bundle and both id strings must be present whenever extras exist, or the
			// lookups below throw NullPointerException.
			input = bundle.getBundle("input");
			String dev_uuid = input.getString("dev_uuid");
			String dev_uid = input.getString("dev_uid");
			
			// Ids are compared case-insensitively; the first camera matching both is kept.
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
			// Length 5 shows all rows, 4 hides the fifth, 3 hides the last two and 2 hides the
			// last three.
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
			else if(item_array.length==3)
			{
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				tv_3.setText(item_array[2]);
				lay_3.setVisibility(View.GONE);
				lay_4.setVisibility(View.GONE);
			}
			else if(item_array.length==2)
			{
				tv_1.setText(item_array[0]);
				tv_2.setText(item_array[1]);
				lay_2.setVisibility(View.GONE);
				lay_3.setVisibility(View.GONE);
				lay_4.setVisibility(View.GONE);
			}
			else
			{
				// Any other length labels only the first row and hides the rest; an empty array
				// throws here.
				tv_1.setText(item_array[0]);
				lay_1.setVisibility(View.GONE);
				lay_2.setVisibility(View.GONE);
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
			// Without extras all rows are hidden and no listener call can reach a command, since
			// setting_count stays -1.
			lay_0.setVisibility(View.GONE);
			lay_1.setVisibility(View.GONE);
			lay_2.setVisibility(View.GONE);
			lay_3.setVisibility(View.GONE);
			lay_4.setVisibility(View.GONE);
		}
	
	
	// listeners are attached after the initial selection so it does not trigger quit()
	cb_1.setOnCheckedChangeListener(this);
	 cb_2.setOnCheckedChangeListener(this);
	 cb_3.setOnCheckedChangeListener(this);
	 cb_4.setOnCheckedChangeListener(this);
	 cb_5.setOnCheckedChangeListener(this);
	
	}
	
	/**
	 * ret is returned as need_reconnect; item is the selected row 0 to 4.
	 */
	private void quit(boolean ret,int item)
	{
		// setting_count tells which camera setting this page edits
		switch(setting_count){
		case 0:
			if(setting_count != -1 && mCamera!=null){
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mDevice.channelIndex, (byte)(item+1)));
			}
			break;
		case 1:
			if(setting_count != -1 && mCamera!=null){
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mDevice.channelIndex, (byte)item));
			}
			break;
		case 2:
			byte flip;
			// Every branch yields the index itself, so rows 0 to 4 send 0 to 4.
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
			byte sensitive;
			// Rows become 0, 25, 50, 75, 100 in order; any other index sends 0.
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
			// Rows 0 to 3 pass through; row 4 sends 0.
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
			
			// Same mapping as case 4, sent with the same command code and request type.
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
		
		// The result is built and returned whether or not a command went out.
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		boolean needReconnect = ret;
		bundle.putBoolean("need_reconnect", needReconnect);
		bundle.putBoolean("change_password", false);
		bundle.putString("new_password", "");
		data.putExtras(bundle);
		// -1 is Activity.RESULT_OK, so the caller always sees success after a selection.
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
		// With needReconnect false this is code 0, Activity.RESULT_CANCELED.
		setResult(needReconnect?RESULT_OK:RESULT_CANCELED,data);
		
		Intent intent = new Intent(this,EditGeneralSettings.class);
        if (input != null)
            intent.putExtras(input);
        finish();
	}	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// a selected option cannot be unchecked directly
		if(!isChecked)
		{
			// Re-checking does not fire this listener again while it runs, so the tap on the
			// already-checked row goes on to quit for that same row.
			buttonView.setChecked(true);
		}
		// Boxes cb_0 to cb_4 map to indexes 0 to 4, always with ret true; other boxes stay checked
		// and are not cleared, since quit closes the page.
		switch(buttonView.getId()){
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
		}
	}
	
}
