/*
 * Shows a splash layout for two seconds, then sets the user name, clears ISWEB, opens the next
 * screen and finishes. A first-run flag in the package-named shared preferences decides whether
 * the wizard or the main screen opens. The delayed Runnable is posted on the handler field that
 * onDestroy clears, so both must use the same handler.
 */
package com.welvirel.capturecam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvirel.capturecam2.R;
import com.sylato.base.BaseActivity;
import com.sylato.manager.UserManager;

public class SplashActivity extends BaseActivity {
	private final static int DELAY_SPLASH = 2000;
	/**
	 * The callback returns false, so messages pass to the Handler's own handleMessage; only the
	 * posted Runnable matters here.
	 */
	Handler handler = new Handler( new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	} );
	private final static String PREFERENCE_FIRST_RUN ="first_run";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
        setContentView( R.layout.splash );
        
        handler.postDelayed( new Runnable() {
			
			@Override
			public void run() {
				UserManager.getInstance().getUser().setUserName("admin");
				UbiaApplication.ISWEB=false;
				startNextActivity();
				finish();
			}
		}, DELAY_SPLASH );
	}

	// Leaving the splash early (Back) drops the pending start of the next screen.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	// Shows the wizard on the first launch, the main screen afterwards
	private void startNextActivity() {
		SharedPreferences settings =getSharedPreferences(getPackageName(), MODE_PRIVATE);
		Intent intent = new Intent();
		// A missing key defaults to true, so the first launch goes to the wizard, and the false
		// written below sends later launches to MainActivity.
		if( settings.getBoolean(PREFERENCE_FIRST_RUN, true))
		{
			Log.e("NEW", settings.getBoolean(PREFERENCE_FIRST_RUN, true)+"");
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(PREFERENCE_FIRST_RUN, false);
			// commit writes synchronously, so the flag is stored before the next activity starts.
			editor.commit();
			intent.setClass(this, WizardActivity.class );
		}
		else
		{
			intent.setClass(this, MainActivity.class);

		}
		
		startActivity(intent);
	}
}
