/*
 * Shows one camera's live stream in a single zoomable monitor view, picking the camera from the
 * shared camera list by identifiers passed in the intent. onCreate finds the camera and prepares
 * the view. onResume attaches the monitor and starts the stream, and onPause stops the stream and
 * detaches the monitor, so streaming runs only while the screen is in the foreground.
 */
package com.welvirel.capturecam;

import android.os.Bundle;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.Monitor;
import com.sylato.base.BaseActionBarActivity;

import java.util.Iterator;

public class LiveViewMinimalActivity extends BaseActionBarActivity  {
	private MyCamera mCamera = null;
	private String mDevUID;
	private String mDevUUID;
	private int mSelectedChannel;
	private Monitor monitor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		setContentView(R.layout.live_view_portrait_minimal); 

		// Get value from intent
		final Bundle bundle = this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mSelectedChannel = bundle.getInt("camera_channel");

		// Takes the first entry whose UID and UUID both match, ignoring case. The intent must
		// carry both strings, and every list element must be a MyCamera. With no match, mCamera
		// stays null and nothing is attached or started.
		for (Iterator<?> iterator = MainCameraFragment.cameraList.iterator(); iterator.hasNext();) {
			MyCamera camera = (MyCamera) iterator.next();
			if (mDevUID.equalsIgnoreCase(camera.getUID())
					&& mDevUUID.equalsIgnoreCase(camera.getUUID())) {
				mCamera = camera;
				break;
			}

		}

		// Initial Monitor
		monitor = (Monitor) findViewById(R.id.monitorLayout);
		monitor.setMaxZoom(3.0f);
		if (mCamera != null) {
			monitor.mEnableDither = mCamera.mEnableDither;
		}
		monitor.invalidate();
	}


	
	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null)
		{
			mCamera.stopShow(mSelectedChannel);
		}
		if (monitor != null)
		{
			monitor.deattachCamera();
		}
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			
			if (mCamera != null) {
				monitor.attachCamera(mCamera, mSelectedChannel,1);
				mCamera.startShow(mSelectedChannel, true);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
