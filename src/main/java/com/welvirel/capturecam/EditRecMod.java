/*
 * Shows a list of up to five choices for one camera setting and sends the chosen one to the
 * camera. The launching intent carries an input bundle with dev_uuid and dev_uid, which are used
 * to find the camera and device record in MainCameraFragment's shared lists. It also carries
 * setting_count to pick the setting, data for the labels and curent for the checked row. Tapping
 * any checkbox calls quit, which sends the matching set request on channel 0 and finishes with
 * RESULT_OK; back finishes with RESULT_CANCELED.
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

import java.util.Iterator;

public class EditRecMod extends BaseActionBarActivity implements View.OnClickListener {

	CheckBox cb_1;
	CheckBox cb_2;
	CheckBox cb_3;
	CheckBox cb_4;
	CheckBox cb_5;
	
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private RelativeLayout lay_0;
	private RelativeLayout lay_1;
	private RelativeLayout lay_2;
	private RelativeLayout lay_3;
	private RelativeLayout lay_4;
	
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	
	int curentposition=0;
	/**
	 * Stays -1 when there are no extras, which makes quit send nothing; when extras exist but lack
	 * the key, Bundle.getInt yields 0, the stream-control case.
	 */
	int setting_count=-1;
	String[] item_array;
	Bundle input; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choise_settings);
		getActionBar().setHomeButtonEnabled(true);
		
		lay_0=(RelativeLayout) findViewById(R.id.lay_0);
		lay_1=(RelativeLayout) findViewById(R.id.lay_1);
		lay_2=(RelativeLayout) findViewById(R.id.lay_2);
		lay_3=(RelativeLayout) findViewById(R.id.lay_3);
		lay_4=(RelativeLayout) findViewById(R.id.lay_4);
		
		// Each tv_N and cb_N field is bound to the view with index N-1, so tv_1 shows
		// item_array[0] and cb_1 reports choice 0.
		tv_1=(TextView) findViewById(R.id.tv_0);
		tv_2=(TextView) findViewById(R.id.tv_1); 
		tv_3=(TextView) findViewById(R.id.tv_2);
		tv_4=(TextView) findViewById(R.id.tv_3);
		tv_5=(TextView) findViewById(R.id.tv_4);
		  
		
		cb_1=(CheckBox) findViewById(R.id.cb_0);
		cb_2=(CheckBox) findViewById(R.id.cb_1);
		cb_3=(CheckBox) findViewById(R.id.cb_2);
		cb_4=(CheckBox) findViewById(R.id.cb_3);
		cb_5=(CheckBox) findViewById(R.id.cb_4);
		
		cb_1.setOnClickListener(this);
		cb_2.setOnClickListener(this);
		cb_3.setOnClickListener(this);
		cb_4.setOnClickListener(this);
		cb_5.setOnClickListener(this);
		
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){  
			    
		   // The device ids come from the nested input bundle, while setting_count, data and
		   // curent are read from the outer extras.
		   input=bundle.getBundle("input");
		   String dev_uuid = input.getString("dev_uuid");
		   String dev_uid = input.getString("dev_uid");
		   Iterator<MyCamera> it = MainCameraFragment.cameraList.iterator();
		   MyCamera camera = null;
		   while (it.hasNext()) {
			   camera = it.next();
			   if (dev_uuid.equalsIgnoreCase(camera.getUUID())
					   && dev_uid.equalsIgnoreCase(camera.getUID())) {					
				   	mCamera = camera;
				   	break;
			   }
		   }
			
		   Iterator<DeviceInfo> it2 = MainCameraFragment.DeviceList.iterator();
		   DeviceInfo dev = null;
		   while (it2.hasNext()) {
			   dev = it2.next();
			   if (dev_uuid.equalsIgnoreCase(dev.UUID)
						&& dev_uid.equalsIgnoreCase(dev.UID)) {	
				   mDevice = dev;
				   break;
			   }
		   }
		   setting_count = bundle.getInt("setting_count");
		   item_array =bundle.getStringArray("data");
		   curentposition=bundle.getInt("curent");
		   
		   
		   // Five labels fill every row and four hide the last row; otherwise the first three
		   // labels are used and the last two rows hidden, so item_array needs at least three
		   // entries.
		   if(item_array.length==5){
			   tv_1.setText(item_array[0]);
			   tv_2.setText(item_array[1]);
			   tv_3.setText(item_array[2]);
			   tv_4.setText(item_array[3]);
			   tv_5.setText(item_array[4]);
		   }else if (item_array.length==4){
			   tv_1.setText(item_array[0]);
			   tv_2.setText(item_array[1]);
			   tv_3.setText(item_array[2]);
			   tv_4.setText(item_array[3]);
			   lay_4.setVisibility(View.GONE);
		   }else{
			   tv_1.setText(item_array[0]);
			   tv_2.setText(item_array[1]);
			   tv_3.setText(item_array[2]);
			   
			   lay_3.setVisibility(View.GONE);
			   lay_4.setVisibility(View.GONE);
		   }
		   
		   // Only positions 0 to 4 check a box; any other value leaves every box unchecked.
		   switch(curentposition){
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
		}else{

			// Without extras no rows are shown, so no choice can be made.
			lay_0.setVisibility(View.GONE); 
			lay_1.setVisibility(View.GONE);  
			lay_2.setVisibility(View.GONE);       
			lay_3.setVisibility(View.GONE);
			lay_4.setVisibility(View.GONE);
		}
		
	}
	
	private void quit(boolean need_reconn, int id) {

		// Sends nothing when setting_count is -1 or no camera matched, but the activity still
		// finishes with RESULT_OK.
		if(setting_count != -1)
		{
			if(mCamera != null)
			{
				switch(setting_count)
				{
					case 0://stream control
						// Stream quality is sent one higher than the row index: row 0 sends 1 and
						// row 4 sends 5.
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, 
								AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mDevice.channelIndex, (byte) (id+1)));
						break;
						
					case 1://video mode
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, 
								AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mDevice.channelIndex, (byte) id));
						break;
						
					case 2://environment
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, 
								AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(mDevice.channelIndex, (byte) id));
					    break;
					    
					case 3://motion detection sensitivity
						// Sensitivity is the row index times 25, so row 2 sends 50; indexes
						// outside 0 to 4 leave it at 0.
						byte sens = 0;
						if(id == 0)
							sens = 0;
				        else if(id == 1)
				        	sens = 25;
				        else if(id == 2)
				        	sens = 50;
				        else if(id == 3)
				        	sens = 75;
				        else if(id == 4)
				        	sens  = 100;
						
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ, 
								AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(mDevice.channelIndex, sens));
				        break;
				        
					case 4://recording mode
						// iType equals the row index for 0 to 3, while row 4 matches no branch and
						// sends 0. Cases 4 and 5 build the same request.
						byte iType = 0;
						if(id == 0) 
							iType = 0;
						else if(id == 1)  
							iType = 1;
						else if(id == 2)	
							iType = 2;
						else if(id == 3)		
							iType = 3;
						
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ,
								 AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(mDevice.channelIndex, (iType)));
						
						break;
						
					case 5://recording mode
						byte iType1 = 0;
						if(id == 0) 
							iType1 = 0;
						else if(id == 1)  
							iType1 = 1;
						else if(id == 2)	
							iType1 = 2;
						else if(id == 3)		
							iType1 = 3;
						
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ,
								 AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(mDevice.channelIndex, (iType1)));
						
						break;
				}
			}
		}

		Intent intent = new Intent();
		Bundle bnl = new Bundle();
		// need_reconn is always true when called from onClick; the password extras are fixed
		// values, so the caller sees no password change.
		bnl.putBoolean("need_reconnect", need_reconn);
		bnl.putBoolean("change_password", false);
		bnl.putString("new_password", "");
		
		intent.putExtras(bnl);
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bnl = new Bundle();
		// Same extras as quit but with need_reconnect false and RESULT_CANCELED, so the caller
		// skips reconnecting.
		bnl.putBoolean("need_reconnect", false);
		bnl.putBoolean("change_password", false);
		bnl.putString("new_password", "");
		intent.putExtras(bnl);

		setResult(RESULT_CANCELED, intent);		
		Intent i = new Intent(this,EditGeneralSettings.class);
		if (input != null)
			i.putExtras(input);
		finish();
	}

	@Override
	public void onClick(View v) {  
		// Each checkbox maps to its row index, and the activity closes on the first tap.
		switch(v.getId()){  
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
