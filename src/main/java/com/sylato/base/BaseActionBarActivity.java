package com.sylato.base;

import android.graphics.Bitmap;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.tutk.IOTC.Camera;

/**
 * Base of the screens with an action bar (ActionBarSherlock). It gives the camera callbacks empty
 * bodies, so a screen that listens to a camera defines only those it uses.
 */
public class BaseActionBarActivity extends SherlockFragmentActivity {

	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	public void receiveCameraCtl(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	/** The action bar's home button leaves a screen the way Back does. */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
