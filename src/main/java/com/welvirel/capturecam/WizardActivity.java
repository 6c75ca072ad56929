/*
 * Runs the add-camera wizard. WizardActivityBase shows the pages in WIZARD_CLASSES by index, and
 * they fill a Bundle model that is saved and restored across recreation. When a page finishes the
 * wizard, finishWizard checks the device table for the model's uid, may set the camera password
 * first, stores the camera through DatabaseManager and puts its row id in the result; unless the
 * caller passed can_skip, MainActivity is then started. A static MyCamera made by createCamera is
 * shared with the pages through getCamera, and Back presses follow custom jumps between pages 12,
 * 10, 3 and 1, steered by retryBack.
 */
package com.welvirel.capturecam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.welvirel.capturecam.ui.fragment.wizard.AddCameraSetupWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddCameraWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddNewCameraConnectWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddNewCameraPropertiesWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddNewCameraWifiPasswordWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddNewCameraWifiSelectionWizardFragent;
import com.welvirel.capturecam.ui.fragment.wizard.ConnectCameraWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.InitWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.LanSearchCameraListWizardFragent;
import com.welvirel.capturecam.ui.fragment.wizard.NewSetUpWizard;
import com.welvirel.capturecam.ui.fragment.wizard.ResetCamera;
import com.welvirel.capturecam.ui.fragment.wizard.SearchCameraWizard;
import com.welvirel.capturecam.ui.fragment.wizard.SearchCameraWizardFalied;
import com.welvirel.capturecam.ui.fragment.wizard.WizardPage;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.sylato.db.DatabaseManager;

public class WizardActivity extends WizardActivityBase<Bundle> {
	
	/**
	 * Only the presence of this extra counts: with it, leaving the wizard returns to the caller
	 * instead of starting MainActivity.
	 */
	public static final String BUNDLE_KEY_CAN_SKIP = "can_skip";
	public static final String BUNDLE_KEY_CAMERA_ID = "camera_id";

	/**
	 * Set when Back leaves page 12 for page 10. While it is set, Back goes from 10 to 3 and from 3
	 * to page 1, where it is cleared.
	 */
	private boolean retryBack;
	/**
	 * When true, finishWizard sets the camera password before saving the camera.
	 */
	public void setInitialSetup(boolean isFirstTimeSetup) {
		this.initialSetupWizard = isFirstTimeSetup;

	}

	private static final String TAG = WizardActivity.class.getSimpleName();
	/**
	 * Static, so it outlives this activity. It is the one camera that pages unregister from and
	 * that onBackPressed disconnects.
	 */
	private static MyCamera myCamera = null;


	/**
	 * Order gives the page index: 0 is InitWizardFragment, 3 AddNewCameraConnectWizardFragment, 8
	 * AddCameraWizardFragment, 10 NewSetUpWizard and 12 SearchCameraWizardFalied, which are the
	 * indexes onBackPressed tests.
	 */
	private static final Class<?>[] WIZARD_CLASSES = {
			InitWizardFragment.class, AddCameraSetupWizardFragment.class,
			ConnectCameraWizardFragment.class, 
			AddNewCameraConnectWizardFragment.class,
			AddNewCameraPropertiesWizardFragment.class,
			AddNewCameraWifiSelectionWizardFragent.class,
			AddNewCameraWifiPasswordWizardFragment.class,
			LanSearchCameraListWizardFragent.class,
			AddCameraWizardFragment.class,
			ResetCamera.class,
			NewSetUpWizard.class,
			SearchCameraWizard.class,
			SearchCameraWizardFalied.class			
	};
	
	private ProgressDialog progressDialog = null;
	
	private boolean initialSetupWizard = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the model and the kind of setup come back from the saved state, and
        // the first page hides the action bar again.
        if (savedInstanceState != null) {
            model.putAll(savedInstanceState.getBundle(BUNDLE_KEY_DATA));
            initialSetupWizard = savedInstanceState.getBoolean("initial_setup");
            if (currentPageIndex == 0 && getIntent().getStringExtra("no_prew") == null)
                getActionBar().hide();
        }

        MyCamera.init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The model goes under the base class's data key, which the restore in onCreate reads
        // back.
        outState.putBundle(BUNDLE_KEY_DATA, model);
        outState.putBoolean("initial_setup", initialSetupWizard);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Class<?>[] getPages() {
        return WIZARD_CLASSES;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_wizard;
    }

    @Override
    protected Bundle createModel() {
        return new Bundle();
    }
    
	@Override
	protected void showPage(int pageIndex, int direction, boolean saveModel) {
		super.showPage(pageIndex, direction, saveModel);
		// The first page hides the action bar unless the "no_prew" extra is present, and every
		// other page shows it.
		if(pageIndex == 0 && getIntent().getStringExtra("no_prew") == null) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}
	}
	
	@Override
	public void onPreviousClick(WizardPage<?> page) {
		// Going back from either of the first two pages leaves the wizard and opens MainActivity,
		// unless the caller (with can_skip) is the main screen itself.
		if(currentPageIndex != 0 && currentPageIndex != 1) {
			super.onPreviousClick(page);
		} else {
			setResult(RESULT_CANCELED);
			
			finish();
			
			if (!getIntent().hasExtra(BUNDLE_KEY_CAN_SKIP))
				startActivity(new Intent(this, MainActivity.class));
		}
	}
    
	/**
	 * Reads the collected fields from the model. The duplicate check, the optional password change
	 * and the insert all run before the base finishWizard closes the wizard.
	 */
	@Override
	public void finishWizard(int resultCode, final Intent result) {
		
		DatabaseManager databaseManager = new DatabaseManager(this);
		
		String camera_id = model.getString("uid");
		final String camera_name = model.getString("name");
		final String camera_access_id = model.getString("account");
		final String camera_access_password = model.getString("password");
		final String camera_location = model.getString("location");
		int time_zone = model.getInt("time_zone");
		
		Log.d("WIZARD", "Password in model " + (model.getString("password") != null ? "set" : "not set"));

		// Continues only when all of these fields are set, as page 8 puts them together;
		// otherwise the wizard is left without adding a camera.
		if (camera_id != null && camera_name != null
				&& camera_access_password != null && camera_location != null) {

			// check Data base contain serial number
			SQLiteDatabase mSqLiteDatabase = databaseManager
					.getReadableDatabase();
			Cursor cursor = null;

			try {
				// Only the first 50 rows by _id are scanned. A failing query leaves cursor null,
				// so the duplicate check is skipped.
				cursor = mSqLiteDatabase.query("device", new String[] { "_id",
						"dev_nickName", "dev_uid", "dev_name", "dev_pwd",
						"view_acc", "view_pwd", "event_notification",
						"camera_channel", "snapshot", "ask_format_sdcard",
						"camera_public", "dev_location" }, null, null, null,
						null, "_id LIMIT 50");
			} catch (Exception e) {
				Log.e("NEW", "exeption updateModel " + e);
			}
			if (cursor != null) {
				boolean contain_uid = false;

				while (cursor.moveToNext()) {
					// Column 2 of the projection is dev_uid.
					String uidTemp = cursor.getString(2);

					if (camera_id.equals(uidTemp)) {
						contain_uid = true;
						break;
					}

				}
				// A uid that is already stored ends the wizard with a toast, without adding a row
				// and without starting MainActivity.
				if (contain_uid) {
					cursor.close();
					Toast.makeText(this, "This uid is contains",
							Toast.LENGTH_LONG).show();
					super.finishWizard(resultCode, result);
					return;
				}
			}
			
			cursor.close();
			
			// Only an initial setup that has an account also changes the password. In that case
			// the insert waits for updatePassword's delayed callback.
			if(initialSetupWizard && camera_name != null && camera_id != null && camera_access_id != null && camera_access_password != null) {
				this.updatePassword(camera_name, camera_id, camera_access_password, new Runnable() {
					
					@Override
					public void run() {
						addCameraToDatabase(databaseManager, result, resultCode);								
					}
				});
			} else {
				addCameraToDatabase(databaseManager, result, resultCode);
			}
		} else {
			doFinishWizard(databaseManager, result, resultCode);
		}
	}
	
	/**
	 * Reads the model again because the callback path passes only the manager, the result and the
	 * code.
	 */
	private void addCameraToDatabase(DatabaseManager databaseManager, Intent result, int resultCode) {
		String camera_id = model.getString("uid");
		final String camera_name = model.getString("name");
		final String camera_access_id = model.getString("account");
		final String camera_access_password = model.getString("password");
		final String camera_location = model.getString("location");
		int time_zone = model.getInt("time_zone");
		
		Log.d("WIZARD", "Adding device to DB with name: " + camera_name);
		// Closes the spinner that updatePassword opened, if one is showing.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();		
		}
		
		// The time zone (whole hours in the model) is stored as a string. The result intent carries
		// it as an int.
		long result_id = databaseManager.addDevice(camera_name, camera_id,
				camera_access_id, camera_access_password,
				camera_access_id, camera_access_password, 0,
				0, camera_location,
				String.valueOf(time_zone));
		// addDevice returns the new row id. When it is 0 or less, result goes back without the
		// camera extras.
		if(result_id > 0) {
			result.putExtra(BUNDLE_KEY_CAMERA_ID, result_id);
			result.putExtra("timezone", time_zone);
			result.putExtra("uid", camera_id);
			// The wait-for-connection toast is shown only on RESULT_OK.
			if(resultCode == RESULT_OK) {
				Toast.makeText(this, R.string.label_please_wait_for_connection, Toast.LENGTH_LONG).show();
			}
		}
		doFinishWizard(databaseManager, result, resultCode);
	}

	/**
	 * Both branches close the wizard through the base class. The only difference is starting
	 * MainActivity when the caller did not pass can_skip.
	 */
	private void doFinishWizard(DatabaseManager databaseManager, Intent result,
			int resultCode) {
		if (!getIntent().hasExtra(BUNDLE_KEY_CAN_SKIP)) {
			super.finishWizard(resultCode, result);
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.finishWizard(resultCode, result);
		}
	}
	
	public MyCamera createCamera(String uid) {
		// Replaces the shared camera with one that has an empty name and the default admin/admin
		// login.
		myCamera = new MyCamera("", uid, "admin", "admin");
		return myCamera;
	}

	public static MyCamera getCamera() {
		
		return myCamera;
	}

	/** Takes a page that registered on the wizard's camera off it, as the page goes. */
	public static void unregisterFromCamera(IRegisterIOTCListener listener) {
		if (myCamera != null)
			myCamera.unregisterIOTCListener(listener);
	}

	@Override
	public void onBackPressed() {
		// On the first page, or with an empty back stack, the shared camera is disconnected and
		// the wizard cancels through the default Back handling.
		if (currentPageIndex == 0 || getSupportFragmentManager().getBackStackEntryCount() == 0) {
			MyCamera myCamera = null;
			try {
				myCamera = getCamera();	 
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			if (myCamera != null) {
				myCamera.disconnect();
				Log.e("NEW", "camera is disconect");
			} else {
				Log.e("NEW", "camera is not disconect");
			}
			setResult(RESULT_CANCELED);
		} else if(currentPageIndex == 12) {
			// From page 12, Back goes to page 10 and arms retryBack.
			setPageIndex(10);
			retryBack = true;
			return;
		} else if (currentPageIndex == 8 && model.containsKey("new_setup")) {
		 	// Back is ignored on page 8 during the new setup flow.
		 	return;
		} else if (retryBack && currentPageIndex == 10) {
			// The second retry step: page 10 goes back to page 3.
			setPageIndex(3);
			return;
		} else if (retryBack && currentPageIndex == 3) {
			// clear the whole back stack and restart from the second page
			int count = getSupportFragmentManager().getBackStackEntryCount();
		    // Pops each entry by its id, inclusive, and the pop with null then removes anything
		    // left, before page 1 is shown without saving the model.
		    for (int i = 0; i < count; ++i) {
		        int id = getSupportFragmentManager().getBackStackEntryAt(i).getId();
		        getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		    }
		    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			showPage(1, 0, false);
			retryBack = false;
			return;
			
		} else {	
			Log.e("NEW", "camera is curentindex" + currentPageIndex);
			// The index is lowered before the default Back pops the fragment, so it matches the
			// page that comes back.
			currentPageIndex--;	
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Connects with the default admin/admin login, waits 200 ms and sends a set-password request
	 * from admin to the new password. It then shows the spinner, waits 1 s and disconnects,
	 * blocking the calling thread for about 1.2 s, and runs runnable 3.5 s later.
	 */
	private void updatePassword(final String camera_name, final String uid, final String password, final Runnable runnable) {
		MyCamera cameraAccess = new MyCamera(camera_name, uid, "admin", "admin");
		
		cameraAccess.connect(uid);
		cameraAccess.start(0, "admin", "admin");
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		cameraAccess.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("admin", password));
		try {
			showDialog();
			Thread.sleep(1000L);
			cameraAccess.disconnect();
			// The Handler posts to the looper of the calling thread, so addCameraToDatabase runs
			// there.
			new Handler().postDelayed(runnable, 3500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Kept in progressDialog so addCameraToDatabase can dismiss it. A touch outside the dialog
	 * does not cancel it.
	 */
	private void showDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.connstus_connecting).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
}
