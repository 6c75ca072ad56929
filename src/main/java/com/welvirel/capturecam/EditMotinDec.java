/*
 * Lets the user pick a motion-detection sensitivity from up to five listed options and waits for
 * the camera to confirm it before closing. onCreate finds the camera and device by
 * case-insensitive UUID and UID match in MainCameraFragment's shared lists, registers this
 * activity as the camera's IOTC listener, and labels and pre-checks the rows from the launch
 * extras. A tap stores the target level, sends a set request followed by a get request, and shows
 * a progress dialog. receiveIOCtrlData passes replies to handler, which resends every three
 * seconds until the reported level matches or the send count runs out, then dismisses the dialog,
 * unregisters and finishes.
 */
package com.welvirel.capturecam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.bean.DeviceInfo;

import java.util.Iterator;

/*
 * 移动侦测灵敏度
 */
public class EditMotinDec extends BaseActionBarActivity implements
		View.OnClickListener,IRegisterIOTCListener {
	private RelativeLayout lay_0, lay_1, lay_2, lay_3,lay_4;
	private TextView tv_1, tv_2, tv_3, tv_4,tv_5;
	/**
	 * As in EditEnvMod, field names run one above their layout ids, so cb_1 is the box with id
	 * cb_0.
	 */
	CheckBox cb_1, cb_2, cb_3, cb_4,cb_5;

	private DeviceInfo mDevice;

	private MyCamera mCamera;
	int curentposition = 0;
	int setting_count = -1;

	String[] item_array;
	Bundle input;
	/**
	 * Shown while a sensitivity change waits for confirmation; the handler dismisses it.
	 */
	ProgressDialog pd;
	/**
	 * Target level from the last tap, compared against each level the camera reports back.
	 */
	private int sendMotionDetection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choise_settings);
		getActionBar().setHomeButtonEnabled(true);

		
		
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
		// Created before any tap so onClick and the handler can always use it.
		pd =new ProgressDialog(this);
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			input = data.getBundle("input");
			
			String mUUID = input.getString("dev_uuid");
			String mUID = input.getString("dev_uid");
			
	
			Iterator<MyCamera> iterator = MainCameraFragment.cameraList
					.iterator();
				
			while (iterator.hasNext()) {
				final MyCamera camera = iterator.next();
				if (mUUID.equalsIgnoreCase(camera.getUUID())&&mUID.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;

					break;
				}
			}
			// Registering here routes every IOCtrl reply from this camera into receiveIOCtrlData;
			// this needs a matching entry in cameraList, because mCamera is dereferenced at this
			// point.
			mCamera.registerIOTCListener(this);
			Iterator<DeviceInfo> iterator1 = MainCameraFragment.DeviceList
					.iterator();
			while (iterator1.hasNext()) {
				final DeviceInfo device = iterator1.next();
				if(mUUID.equalsIgnoreCase(device.UUID)&&mUID.equalsIgnoreCase(device.UID)){
					mDevice=device;
					break;
				}
			}

			// setting_count and curentposition become 0 when their keys are absent, because
			// Bundle.getInt defaults to 0.
			setting_count = data.getInt("setting_count");
			item_array = data.getStringArray("data");
			curentposition = data.getInt("curent");
			// Unlike EditEnvMod, counts other than four or five show three rows, so the array
			// needs at least three labels here.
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
				tv_3.setText(item_array[2]);
				lay_3.setVisibility(View.GONE);
				lay_4.setVisibility(View.GONE);
			}

			// Pre-checks the current level; an out-of-range position checks nothing.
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
			lay_0.setVisibility(View.GONE);
			lay_1.setVisibility(View.GONE);
			lay_2.setVisibility(View.GONE);
			lay_3.setVisibility(View.GONE);
			lay_4.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts every send over this activity's life and is never reset, so it caps total attempts
	 * rather than attempts per tap.
	 */
	private int iterCount=0;
	/**
	 * Built with no Looper argument, this Handler is bound to the thread that created the
	 * activity, so replies are processed on the main thread, where the dialog and views may be
	 * touched.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch(msg.what){
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_RESP:
				// The reported level is read as a little-endian int starting at byte offset 4 of
				// the reply payload.
				int motionDetect = Packet.byteArrayToInt_Little(data, 4);
				Log.e("NEW","input motion detect value is  : "+motionDetect);
				// Resend the value until the device reports it back, at most a few times
				if(iterCount<11&&motionDetect!=sendMotionDetection)
				{
					// The first send from onClick already makes iterCount 1, so this retries every
					// 3000 ms until the levels match or iterCount reaches 11, giving at most 11
					// set-and-get pairs.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							SendMotionDetectionValue(sendMotionDetection);
							
						}
					}, 3000);
					
				}
				else
				{
					if(pd!=null&&pd.isShowing())
						pd.dismiss();
					// Reached on a match or when retries run out; either way the screen returns
					// RESULT_OK with need_reconnect true.
					boolean needReconnect = true;
					Intent intent = new Intent();
					Bundle bundle2 = new Bundle();
					bundle2.putBoolean("need_reconnect", needReconnect);
					bundle2.putBoolean("change_password", false);
					bundle2.putString("new_password", "");
					intent.putExtras(bundle2);

					int resultCode = RESULT_OK;
					if (!needReconnect)
						resultCode = RESULT_CANCELED;
					
					// Unregistering before finish stops later replies from reaching this handler.
					mCamera.unregisterIOTCListener(EditMotinDec.this);
		
					setResult(resultCode, intent);
					finish();
				}
				
				break;
			}
		}
	};
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		Log.i("deviceinfo", "receiveIOCtrlData.............."+avIOCtrlMsgType);
			// Replies from any other Camera object are ignored; every message type from this one
			// is forwarded, but the handler acts only on the motion-detect get reply.
			if (mCamera == camera) {
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", avChannel);
			bd.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}


	
	/**
	 * Sends the new level and then asks for the stored level, so the get reply that follows lets
	 * the handler check whether the change took effect; it does nothing, and counts nothing, when
	 * mCamera is null.
	 */
	public void SendMotionDetectionValue(int value){
	
		if(mCamera!=null)
		{

			Log.e("NEW", "SendMotionDetectionValue is "+value);
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ,
					 AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq
									.parseContent(mDevice.channelIndex, value));
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.channelIndex));
			iterCount++;
		}
	}
	
	private void quit( int index) {
		if(setting_count!=-1&&mCamera!=null){
			

			switch (setting_count) {
			case 0:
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
			case 4:		
				//本地录像模式
				byte localRecMode = 0x00;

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
				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_REQ,
						 AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq
    					 .parseContent(mDevice.channelIndex,netRecMode));
				break;
	
			}

		}
		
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
	 * Unregisters the listener first so no reply acts on a closing screen, then returns
	 * RESULT_CANCELED with need_reconnect false.
	 */
	@Override
	public void onBackPressed() {

		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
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

	@Override
	protected void onDestroy() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/**
	 * Rows 0 to 3 set levels 25, 50, 75 and 100; a tap on the fifth box (id cb_4) or any other id
	 * leaves detect at 0 and sends 0, and every value fits in a byte without turning negative.
	 */
	@Override
	public void onClick(View v) {
		byte detect = 0x00;

		switch (v.getId()) {

		case R.id.cb_0:
			//低
			detect = 25;
			break;
		case R.id.cb_1:
			detect = 50;
			break;
		case R.id.cb_2:
			//高
			detect = 75;
			break;
		case R.id.cb_3:
			detect = 100;
			break;
		
		}
		// The target is stored before sending so the handler already has it when the first reply
		// arrives.
		sendMotionDetection= detect;
		SendMotionDetectionValue(detect);
		pd.setMessage("Processing...");
		pd.show();
	}
}
