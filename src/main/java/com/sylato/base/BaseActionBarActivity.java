package com.sylato.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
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

	/**
	 * Shows the item's title beside its icon in the action bar, which on a narrow screen shows the
	 * icon alone; a tap selects the item.
	 */
	public static void showTitleWithIcon(Context context, final Menu menu, final MenuItem item) {
		TextView view = new TextView(context, null, android.R.attr.actionButtonStyle);
		view.setText(item.getTitle());
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setCompoundDrawablePadding(view.getPaddingLeft());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.performIdentifierAction(item.getItemId(), 0);
			}
		});
		item.setActionView(view);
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
