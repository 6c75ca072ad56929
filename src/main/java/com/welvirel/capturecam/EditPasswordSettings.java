/*
 * Lets the user either send a new password to a camera or re-enter the password the app stores for
 * it. onCreate finds the camera and device record whose dev_uuid and dev_uid match the extras in
 * MainCameraFragment's shared lists. It then wires text watchers that enable each action button
 * only while its field has text. The change path sends a set-password request, saves the record
 * and closes at once through Exit. The re-enter path saves the record, reconnects with the typed
 * password and starts a ten-second CountDown; otkListen's events, posted through settingsHandler
 * to handlePacket, can end that wait early.
 */
package com.welvirel.capturecam;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;

import java.util.Iterator;

public class EditPasswordSettings extends BaseActionBarActivity implements View.OnClickListener, IRegisterIOTCListener {

	/**
	 * Static, so the values outlive the activity; onCreate clears them and a password change on the
	 * camera sets them, and Exit returns them.
	 */
	private static boolean isModifyPassword = false;
	/**
	 * Outcome of the re-enter path: handlePacket sets it true when the camera reports a connected
	 * session and channel, and CountDown.onFinish reads it to choose between the done and
	 * wrong-password toasts.
	 */
	private static boolean changeStatus=false;
	/**
	 * Password sent to the camera and returned as new_password by Exit; it stays null unless the
	 * change path completed.
	 */
	private static String newPassword;
	EditText newSecurityCode;
	EditText confSecurityCode;
	EditText edtSecurityCode;
	
	/**
	 * Created once in onCreate and reused; each CountDown shows it and its onFinish dismisses it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Only the latest timer is kept; each press of cur_pass_done replaces it.
	 */
	CountDown countDown;
	/**
	 * Starts with no click listener, and only the text watchers attach one, so it cannot be
	 * pressed until the new or confirm field has text.
	 */
	Button confirm_pass_done;
	Button cur_pass_done;
	
	/**
	 * mCamera is null-checked before every camera call, while mDevice is expected to be found
	 * whenever a button is pressed.
	 */
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset because the statics keep values from an earlier instance; without this, a
		// cancelled visit could return a previous change.
		isModifyPassword = false;
		newPassword = null;
		getActionBar().setHomeButtonEnabled(true);
		setTitle(getText(R.string.camPass));
		getActionBar().setTitle(getText(R.string.camPass));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.settings_password);
		
		// Both dev_uuid and dev_uid must be present; matching is case-insensitive and stops at the
		// first entry equal on both.
		Bundle bundle = this.getIntent().getExtras();
		String dev_uuid = bundle.getString("dev_uuid");
		String dev_uid = bundle.getString("dev_uid");
		
		progressDialog = new ProgressDialog(this);
		
		Iterator<MyCamera> it = MainCameraFragment.cameraList.iterator();
		MyCamera camera = null;
		while(it.hasNext()) {
			camera = it.next();
			if(dev_uuid.equalsIgnoreCase(camera.getUUID()) &&
					dev_uid.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				// Registered on otkListen, not on this activity; onDestroy removes it.
				mCamera.registerIOTCListener(otkListen);
				break;
			}
		}
		
		Iterator<DeviceInfo> it2 = MainCameraFragment.DeviceList.iterator();
		DeviceInfo dev = null;
		while(it2.hasNext()) {
			dev = it2.next();
			if(dev_uuid.equalsIgnoreCase(dev.UUID) &&
					dev_uid.equalsIgnoreCase(dev.UID)) {
				mDevice = dev;
				break;
			}
		}
		
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		
		// The current field is prefilled before its watcher is attached further down, so this
		// setText does not touch cur_pass_done, which is still unassigned at this point.
		if(mDevice != null)
			edtSecurityCode.setText(mDevice.viewPassword);
		
		newSecurityCode = (EditText) findViewById(R.id.edt_new_security_code);
		// Each watcher looks only at its own field, so the last edited field wins: with text in
		// the new field, clearing the confirm field dims confirm_pass_done and removes its
		// listener. onClick checks both fields again.
		newSecurityCode.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		        if(newSecurityCode.getText().length() > 0){
		        	// Alpha 1 versus 0.5 is only the visual cue; swapping the listener is what
		        	// actually enables or disables the button.
		        	confirm_pass_done.setAlpha(1);
		        	confirm_pass_done.setOnClickListener(EditPasswordSettings.this);
		        }	
		        else {
		        	confirm_pass_done.setAlpha((float) 0.5);
		        	confirm_pass_done.setOnClickListener(null);
		        }	
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void afterTextChanged(Editable s) {

		    }
		});
		
		confSecurityCode = (EditText) findViewById(R.id.edt_confirm_security_code);
		confSecurityCode.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	if(confSecurityCode.getText().length() > 0){
		    		confirm_pass_done.setAlpha(1);
		    		confirm_pass_done.setOnClickListener(EditPasswordSettings.this);
		        } else {
		        	confirm_pass_done.setAlpha((float) 0.5);
		        	confirm_pass_done.setOnClickListener(null);
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void afterTextChanged(Editable s) {

		    }
		}); 
		
		edtSecurityCode.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		        if(edtSecurityCode.getText().length() > 0){
		        	cur_pass_done.setAlpha(1);
		        	cur_pass_done.setOnClickListener(EditPasswordSettings.this);
		        }
		        else {
		        	cur_pass_done.setAlpha((float) 0.5);
		        	cur_pass_done.setOnClickListener(null);   	
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void afterTextChanged(Editable s) {

		    }
		});
		
		// Looked up after the watchers are added, which works because the watchers read these
		// fields only when text changes, and that happens after onCreate returns.
		confirm_pass_done = (Button) findViewById(R.id.camera_pass_change);
		cur_pass_done = (Button) findViewById(R.id.cur_pass_done);
		// Unlike confirm_pass_done, this button gets a listener at once, so a prefilled password
		// can be resubmitted without editing it.
		cur_pass_done.setOnClickListener(this);
	}
	
	
	@Override
	public void onBackPressed() {
		// Routes back through Exit so the back key reports the same result as a completed change.
		Exit();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate and is skipped when no camera matched.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(otkListen);
		super.onDestroy();
	}
	
	public void Exit() {

		Intent intent = new Intent();
		 
		Bundle bnl = new Bundle();
	    // Both flags mirror isModifyPassword, so the caller is told to reconnect only after the
	    // change path; the result code is RESULT_OK in that case and RESULT_CANCELED otherwise.
	    bnl.putBoolean("need_reconnect", isModifyPassword);
	    bnl.putBoolean("change_password", isModifyPassword);
	    bnl.putString("new_password", newPassword);
	    intent.putExtras(bnl);
	 
	    EditPasswordSettings.this.setResult(isModifyPassword == false ? RESULT_CANCELED : RESULT_OK, intent);
		EditPasswordSettings.this.finish();
	}
	
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if(v.getId() == R.id.camera_pass_change) {
			String CurPass = edtSecurityCode.getText().toString();
			String NewPass = newSecurityCode.getText().toString();
			String RepeatNewPass = confSecurityCode.getText().toString();
			// When both fields are empty, only the confirm-field toast shows, because that field
			// is tested first; an empty new field on its own gives the new-field toast.
			if(NewPass.length() == 0 || RepeatNewPass.length() == 0) {
				if(confSecurityCode.getText().length() == 0) {
					ToastShow(getResources().getText(R.string.conf_pas_can_not_empty).toString(), Toast.LENGTH_SHORT);
				} else if(newSecurityCode.getText().length() == 0) {
					ToastShow(getResources().getText(R.string.new_pas_can_not_empty).toString(), Toast.LENGTH_SHORT);
				}
			} else if(!NewPass.equals(RepeatNewPass)) {
				ToastShow(getResources().getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT);
			} else {
				if(mCamera != null) {
					// The old password is taken from mDevice before it is overwritten below. That
					// order matters, because the request carries both the old and new values.
					mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(mDevice.viewPassword, NewPass));
				}
				// Stored even when no camera was found, so the saved password can change without
				// any request being sent.
				mDevice.viewPassword = NewPass;

				final DatabaseManager dbManager = new DatabaseManager(this);
				// This path saves the view account as "admin", whereas the re-enter path keeps
				// mDevice.viewAccount.
				dbManager.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID, mDevice.nickName, "", NewPass, "admin", mDevice.viewPassword, mDevice.EventNotification,
						 mDevice.channelIndex, mDevice.isPublic, mDevice.location);
				ToastShow("Done", Toast.LENGTH_SHORT);
				// The activity closes right after sending, without waiting for any reply from the
				// camera; its caller reconnects the camera with the new password.
				isModifyPassword = true;
				newPassword = NewPass;
				Exit();
			}
		}else if (v.getId()==R.id.cur_pass_done){
			// Reads the current-password field; this path changes only what the app stores and
			// logs in with, not the password on the camera.
			String NewPass = edtSecurityCode.getText().toString();
			if(NewPass.length() > 0){
				mDevice.viewPassword = NewPass;
				final DatabaseManager dbManager = new DatabaseManager(this);
				dbManager.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID, mDevice.nickName, "", "",mDevice.viewAccount, mDevice.viewPassword, mDevice.EventNotification,
						 mDevice.channelIndex, mDevice.isPublic, mDevice.location);
				
				if(mCamera != null) {

					// reconnect with the entered password and query the device again
					mCamera.setPassword(NewPass);
					// Stops channel 0 and drops the session before reconnecting, so the new login
					// runs on a fresh session with viewAccount and the typed password.
					mCamera.stop(0);
					mCamera.disconnect();
					mCamera.connect(mDevice.UID);
					mCamera.start(0, mDevice.viewAccount, NewPass);
					// These four queries are queued right after start and do not wait for the
					// connection to succeed.
					mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
					mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
					
					Log.e("NEW", "pass updated");
					Log.e("NEW", "pass state online" + mDevice.online);
					Log.e("NEW", "pass state " + mDevice.Status); 
			
					// Cleared before the timer starts so a success from an earlier attempt cannot
					// carry over; the CountDown constructor also shows the progress dialog.
					// Example: if no qualifying event arrives within 10000 ms, onFinish runs with
					// this flag false and the wrong-password toast appears.
					changeStatus=false;
					countDown=new CountDown(10 * 1000, 1000);
					countDown.start();
				}
			}else{
				ToastShow("Field can`t ba empty", Toast.LENGTH_SHORT); 
			}
		}
		// Runs after either branch, even after Exit has called finish, and only when some view
		// holds focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
	}
	
	private void handlePacket(Bundle bundle, int msgId) {

		// msgId comes from msg.what, which carries session and channel result codes as well as
		// IOCtrl message types, so a 2 or 5 from any of these sources takes the same branch.
		switch (msgId) {
			case 2:
				try {
					// Success needs the session and channel 0 both connected and a device record
					// present; otherwise a 2 is ignored and the timer keeps running.
					if( mCamera != null && mCamera.isSessionConnected() == true && mCamera.isChannelConnected(0) == true && mDevice != null )
					{
						changeStatus=true;
						// cancel stops the timer's own callback, and the direct onFinish call then
						// shows the toast and dismisses the dialog; because onFinish checks
						// isShowing, later events find no dialog and show nothing.
						countDown.cancel();
						countDown.onFinish();
					}
				} catch (Exception e) {
					// the timer may not have been started
				}
				break;
	
			case 5:
				try{
					// Ends the wait early as a failure, which gives the wrong-password toast.
					changeStatus=false;
					countDown.cancel();
					countDown.onFinish();   
				}catch(Exception w){
					// the timer may not have been started
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Each callback copies its values into a Bundle and posts it to settingsHandler, so
	 * handlePacket does the work on the handler's thread rather than inside the camera callback.
	 */
	IRegisterIOTCListener otkListen = new IRegisterIOTCListener() {

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			Log.i("wifi", "receiveSessionInfo............................"+resultCode);
			Bundle bundle = new Bundle();
			// The cast requires the reporting camera to be a MyCamera.
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			Message msg = settingsHandler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			settingsHandler.sendMessage(msg);
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int sessionChannel,
				int avIOCtrlMsgType, byte[] data) {
			Log.i("wifi", "receiveIOCtrlData............................"+avIOCtrlMsgType);
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = settingsHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			settingsHandler.sendMessage(msg);
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel,
				long bitRate, int frameRate, int onlineNum, int frameCount,
				int incompleteFrameCount) {

			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = settingsHandler.obtainMessage();
			// Frame statistics are posted under the fixed id 99, which falls to handlePacket's
			// default branch.
			msg.what = 99;
			msg.setData(bundle);
			settingsHandler.sendMessage(msg);
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

		}

		@Override
		public void receiveChannelInfo(Camera camera, int sessionChannel,
				int resultCode) {
			Log.i("wifi", "receiveChannelInfo............................"+resultCode);
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = settingsHandler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			settingsHandler.sendMessage(msg);
		}

		@Override
		public void receiveCameraCtl(Camera camera, int sessionChannel,
				int type, byte[] data) {

		}

	};
	
	/**
	 * Built during field initialisation while the activity is constructed, so it binds to that
	 * thread's Looper; returning false also lets Handler.handleMessage run, which does nothing
	 * here.
	 */
	private Handler settingsHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int msgId = msg.what;

			handlePacket(bundle, msgId);

			return false;
		}
	});
	
	public void ToastShow(final String text , final int length) {
		
		// Uses the application context rather than the activity.
		Toast.makeText(this.getApplicationContext(), text, length).show();
	}
	
	/**
	 * Constructing one shows the non-cancelable dialog immediately, but start must still be called
	 * for onFinish to fire on its own after millisInFuture. onTick does nothing, so the 1000 ms
	 * interval only paces ticks.
	 */
	public class CountDown extends CountDownTimer{  

	    public CountDown(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval); 
	        if(progressDialog !=null  ){
	        	progressDialog.setMessage("Processing...");
	        	progressDialog.setCancelable(false);
	        	progressDialog.show();
	        }
	       
	    } 

	    @Override  
	    public void onTick(long millisUntilFinished) {  
	    }  

	    @Override  
	    //定时完成后回调的接口  
	    public void onFinish() {  
	    	// The isShowing check lets the toast appear at most once per dialog, whether onFinish
	    	// is reached by timeout or from handlePacket.
	    	if(progressDialog !=null && progressDialog.isShowing() == true){
	    		if(changeStatus){
	    			ToastShow("Done", Toast.LENGTH_SHORT);
	    		}else{
	    			ToastShow(getText(R.string.tips_edit_pass_wrong).toString(), Toast.LENGTH_SHORT);
	    		}
	    		
	    		 progressDialog.dismiss();
	       	 }
	    }  
	}  

}
