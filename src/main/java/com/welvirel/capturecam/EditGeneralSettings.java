/*
 * Implements a camera's general settings screen for video quality, flip, environment, recording
 * mode, motion sensitivity, alarm, on-screen display and time zone. onCreate picks the matching
 * camera and device from MainCameraFragment's shared lists, registers this activity as the
 * camera's IOTC listener and sends a batch of sendIOCtrl requests. Replies reach
 * receiveIOCtrlData, are forwarded through handler to the UI thread, and each message type fills a
 * label and a cached m* value. Tapping a row starts an editor activity for a result;
 * onActivityResult then re-requests the affected values, and for request 6 sends the chosen zone
 * as an hour offset.
 */
package com.welvirel.capturecam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Receives camera replies as the registered IOTC listener and handles every row tap through the
 * single onClick switch.
 */
public class EditGeneralSettings extends BaseActionBarActivity implements IRegisterIOTCListener, View.OnClickListener {
	SharedPreferences preferences;
    /**
     * Reset to false just before the OSD query in SetUpLabels and set true only by a GET_OSD_RESP reply
     * whose flag byte is 1; the SET_OSD_RESP case reads it.
     */
    private boolean osdvalue=false;
/**
 * Whole-hour offset derived from the selected zone string, for example 1 for "GMT +01:00" or -5
 * for "GMT -05:00"; it is the value sent with IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ.
 */
int sendingTz;
CheckBox osd_cb;
	/**
	 * Filled from offset 8 of a GET_TIMEZONE_RESP reply; 99 means no reply has arrived yet, which Exit checks
	 * before comparing it with sendingTz.
	 */
	int cameraTimeZone=99; //out of range
	private DeviceInfo mDevice;
	private MyCamera mCamera;
	private Spinner timezoneSpinner;
	private ImageView vid_qual;
	private ImageView vid_fl;
	private ImageView env_mod;
	private ImageView motion_dec;
	private ImageView alarm_mod;
	private ImageView record_mod;
	private TextView vid_qual_tv;
	private TextView env_mod_tv;
	private TextView motion_dec_tv;
	private TextView alarm_mod_tv;
	private TextView retriving;
	private TextView record_mod_tv;
	private TextView flip_tv;
	/**
	 * Each cached setting stays -1 until its reply arrives, and onClick passes it as the "curent"
	 * index to the editor, so an editor opened early receives -1 or -2.
	 */
	private int mEnvMode = -1;
	private int mMotionDetection=-1;
	private int mAlarm = -1;
	private int mPostition = -1;
	private int mRecordType = -1;
	private int mVideoFlip = -1;
	private int mVideoQuality = -1;
	boolean proces;
	/**
	 * Set only by the DEVINFO_RESP reply and false until then; it decides whether the recording editor may
	 * open at all.
	 */
	private boolean sdCardValid;
	
	/**
	 * Static, so the zone list built by timezoneAsync is shared by every instance of this screen
	 * and is replaced whenever the task runs again.
	 */
	static ArrayList<String> timezonesString=null;

/**
 * Original launch extras, forwarded unchanged as "input" to each editor so it can find the same
 * camera.
 */
Bundle inputValues;

	/**
	 * Order matters: reply 803 shows quality_item[value-1], and onClick sends mVideoQuality-1 as
	 * the index, so stored value 2 maps to "HD 1280x720".
	 */
	String[] quality_item={"SD 640x360","HD 1280x720"};
	String[] flip_item={"Normal","Flip","Mirror","Flip & Mirror"};
	String[] envirop_item={"Indoor","Outdoor"};
	String[] motion_item={"Low","Medium","High","Max"};
	String[] alarm_item={"Silent","Audio","Vibrate","Audio & Vibrate"};
	String[] record_item={"Off","On","Motion Detection"};
	
	
	private RelativeLayout gen_qu_lay;
	private RelativeLayout gen_fl_lay;
	private RelativeLayout gen_env_lay;
	private RelativeLayout gen_rec_lay;
	private RelativeLayout gen_alar_lay;
	private RelativeLayout motion_dec_lay;

	private RelativeLayout gen_osd_lay;
ArrayAdapter<String> timezoneAdapter;
	LinearLayout timezone_lay;
	ArrayList<String> timezones;

	
	/**
	 * The action bar home button leaves through Exit, the same path as Back, so the result is
	 * always set before finishing.
	 */
	public boolean onMenuItemSelected(int featureId,MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			Exit();
			break;
	    }
		return true;
	}

	/**
	 * Needs "dev_uuid" and "dev_uid" extras; the listener must be registered and the views bound
	 * before SetUpLabels sends requests, because replies write straight into those views.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.setting_general);
		
		// getExtras returns null when the intent has no extras, and the next two lines would then
		// fail.
		inputValues = getIntent().getExtras();
		
		String uuid = inputValues.getString("dev_uuid");
		String uid = inputValues.getString("dev_uid");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		

		// A camera matches only if both UUID and UID match, ignoring case; when none matches,
		// mCamera stays null and no requests are sent.
		Iterator<MyCamera> itr = MainCameraFragment.cameraList.iterator();
		while (itr.hasNext()){
			MyCamera camera = itr.next();
			if (uuid.equalsIgnoreCase(camera.getUUID())) {
				if (uid.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;
					mCamera.registerIOTCListener(this);
					break;
				}
			}
		}
		
		// mDevice is dereferenced later in setUpTimezoneSpinner, Exit and the timezone row without
		// a null check, so the extras must name a device present in DeviceList.
		Iterator<DeviceInfo> itr_d = MainCameraFragment.DeviceList.iterator();
		while (itr_d.hasNext()){
			DeviceInfo device = itr_d.next();
			if (uuid.equalsIgnoreCase(device.UUID)){
				if (uid.equalsIgnoreCase(device.UID)) {
					mDevice = device;
					break;
				}
			}
		}
		timezone_lay=(LinearLayout)findViewById(R.id.timezone_lay);
		motion_dec_lay = (RelativeLayout)findViewById(R.id.motion_dec_lay);
		gen_qu_lay=(RelativeLayout)findViewById(R.id.gen_qu_lay);
		gen_fl_lay=(RelativeLayout)findViewById(R.id.gen_fl_lay);
		gen_env_lay=(RelativeLayout)findViewById(R.id.gen_env_lay);
		gen_rec_lay=(RelativeLayout)findViewById(R.id.gen_rec_lay);
		gen_alar_lay=(RelativeLayout)findViewById(R.id.gen_alar_lay);
		gen_osd_lay=(RelativeLayout)findViewById(R.id.gen_osd_lay);
		vid_qual=(ImageView)findViewById(R.id.gen_qu_bt);
		vid_fl=(ImageView)findViewById(R.id.gen_fl_bt);
		env_mod=(ImageView)findViewById(R.id.gen_env_bt);
		motion_dec=(ImageView)findViewById(R.id.gen_mot_bt);
		alarm_mod=(ImageView)findViewById(R.id.gen_alar_bt);
		record_mod=(ImageView)findViewById(R.id.gen_rec_bt);
		vid_qual_tv=(TextView)findViewById(R.id.gen_qu_status);
		retriving=(TextView)findViewById(R.id.retriving);
		timezoneSpinner=(Spinner)findViewById(R.id.timezone);
		env_mod_tv=(TextView)findViewById(R.id.gen_env_status);
		motion_dec_tv=(TextView)findViewById(R.id.gen_mot_status);
		alarm_mod_tv=(TextView)findViewById(R.id.gen_alarm_status);
		record_mod_tv=(TextView)findViewById(R.id.gen_rec_status);
		flip_tv=(TextView)findViewById(R.id.gen_flip_status);
		osd_cb=(CheckBox)findViewById(R.id.osd_check);
// Stays disabled until a GET_TIMEZONE_RESP reply delivers the camera's zone, so a selection cannot be made
// before the camera has answered.
timezoneSpinner.setEnabled(false);

timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {

			// The full entry, such as "Central European Standard Time, GMT +01:00", is stored
			// under the device UID so setUpTimezoneSpinner and the timezone row can read it back.
			String tz = timezoneAdapter.getItem(position).toString();
			SharedPreferences.Editor preferencesEditor = preferences.edit();

			preferencesEditor.putString(mDevice.UID, tz);
		    Log.e("timezone", "Savetz value "+tz );

				preferencesEditor.commit();

        // the zone id is the last comma-separated part of the entry
        String[] outputs = tz.split(",");

        // Splitting "Central European Standard Time, GMT +01:00" on commas leaves " GMT +01:00" as
        // the last part.
        tz = outputs[outputs.length-1];
        tz.replaceAll("\\s+","");
        tz.replaceAll(" ","");
        // deleteWhitespace turns " GMT +01:00" into "GMT+01:00", a custom ID that TimeZone parses
        // to a raw offset of 3600000 ms; an ID it cannot parse yields GMT, giving 0.
        TimeZone globalTZ= TimeZone.getTimeZone(StringUtils.deleteWhitespace(tz));


        long mills = globalTZ.getRawOffset();

        // toHours truncates toward zero, so 3600000 ms gives 1, -18000000 ms gives -5, and a
        // +05:30 zone would give 5.
        long hours=TimeUnit.MILLISECONDS.toHours(mills);

String stringMills=hours+"";
// A positive hour gets a leading "+" that the next steps strip again, so parsedValue is "1" for +1
// while negatives such as "-5" pass through unchanged.
if(hours>0)
{
	stringMills="+"+stringMills;
}
		boolean isPLus=stringMills.toLowerCase().contains("+".toLowerCase());
		String parsedValue=stringMills;
if(isPLus)
{
	parsedValue=stringMills.substring(1);
}

// Only sendingTz is updated here; nothing is sent to the camera from the spinner, whereas the
// request-code-6 path in onActivityResult does send it.
sendingTz=Integer.valueOf(parsedValue);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
});

		
		gen_qu_lay.setOnClickListener(this);
		gen_fl_lay.setOnClickListener(this);
		gen_env_lay.setOnClickListener(this);
		gen_rec_lay.setOnClickListener(this);
		gen_alar_lay.setOnClickListener(this);

		gen_osd_lay.setOnClickListener(this);

		vid_qual.setOnClickListener(this);
		vid_fl.setOnClickListener(this);
		env_mod.setOnClickListener(this);
		motion_dec.setOnClickListener(this);
		alarm_mod.setOnClickListener(this);
		record_mod.setOnClickListener(this);
		osd_cb.setOnClickListener(this);
		motion_dec_lay.setOnClickListener(this);
		timezone_lay.setOnClickListener(this);

		// Runs once after all listeners are attached; every label starts as the retrieving text
		// until its reply replaces it.
		SetUpLabels();
	}
	/**
	 * Resets the labels, queries the camera for every setting, then shows the saved zone name via
	 * setUpTimezoneSpinner.
	 */
	public void SetUpLabels() {
		vid_qual_tv.setText(getText(R.string.tips_wifi_retrieving));
		env_mod_tv.setText(getText(R.string.tips_wifi_retrieving));
		motion_dec_tv.setText(getText(R.string.tips_wifi_retrieving));
		alarm_mod_tv.setText(getText(R.string.tips_wifi_retrieving));
		record_mod_tv.setText(getText(R.string.tips_wifi_retrieving));
		flip_tv.setText(getText(R.string.tips_wifi_retrieving));

		// Queries go out only when a matching camera was found and the device is marked online;
		// the OSD query below needs only the camera.
		if (mCamera != null) {
			if (mDevice.online) {
				try {
					AVIOCTRLDEFs.SStreamDef[] streams = mCamera.getSupportedStream();
					// Shows the stream entry of the device's channel, which the requests below use
					// too; a short or null stream array is caught and the label stays unchanged.
					vid_qual_tv.setText(""+streams[mDevice.channelIndex]);
				} catch (ArrayIndexOutOfBoundsException e) {
				} catch (NullPointerException e) {
				} catch (Exception e) {
				}
				
				// Requests are sent in sequence on session 0; each reply is handled in handler by
				// its message type, so the order of arrival does not matter to the labels.
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			}
		}
		// Cleared before asking for OSD state so that only a fresh GET_OSD_RESP reply with flag 1 can set
		// it.
		osdvalue=false;
		if (mCamera!=null)
		{
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_REQ, 
					AVIOCTRLDEFs.SMsgAVIoctrlGetOsdReq.parseContent(mDevice.channelIndex));
		}

		// Called last so the saved zone name replaces the retrieving text in the retriving view.
		setUpTimezoneSpinner();
	}


	/**
	 * Builds timezonesString off the UI thread; while running, the retriving text is shown and the
	 * spinner hidden, and onPostExecute refreshes the zone label.
	 */
	private class timezoneAsync extends AsyncTask<String, Integer, Long> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proces=true;
			retriving.setVisibility(View.VISIBLE);
timezoneSpinner.setVisibility(View.INVISIBLE);

		}

		@Override
		protected Long doInBackground(String... params) {
			Log.e("NEW", "timezoneAsync start time: ");

			DateTimeZone tz=DateTimeZone.UTC;

			// Every Joda zone ID is loaded and then ordered by its current offset, so the list
			// runs from the most negative to the most positive offset.
			Set<String> allTimeZones = DateTimeZone.getAvailableIDs();
			ArrayList<DateTimeZone> zones= new ArrayList<DateTimeZone>();

			for (String s : allTimeZones) {
				zones.add(DateTimeZone.forID(s));
			}

			// Offsets are in milliseconds and at most about a day, so the subtraction cannot
			// overflow int.
			Collections.sort(zones, new Comparator<DateTimeZone>() {
				@Override
				public int compare(DateTimeZone t1, DateTimeZone t2) {
					return t1.getOffset(DateTime.now().getMillis()) - t2.getOffset(DateTime.now().getMillis());
				}
			});
			timezonesString=new ArrayList<>();
			Set<String> noDuplicates = new HashSet<String>();
			for(DateTimeZone zone:zones)
			{
				Long millis= DateTime.now().getMillis();

				String name=zone.getName(millis);
				// noDuplicates holds display names already added, so the first zone with a given
				// name wins and later zones sharing that name are skipped.
				if(noDuplicates.contains(name))
				{

				}
				else{
					// Names of six characters or fewer are dropped, leaving longer display names.
					if(name.length()>6)
					{
						int offsetInMillis = zone.getOffset(new DateTime().getMillis());

						// For -18000000 ms the hour part is 5 and minutes (-300 % 60) are 0,
						// giving "05:00", and the sign step then makes "-05:00".
						String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
						offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
						// only zones with whole-hour offsets are listed
						int mod=Math.abs((offsetInMillis / 60000) % 60);
						// With +19800000 ms, 330 % 60 is 30, so such a zone is left out.
						if(mod==0)
						{
							String val=name+", GMT "+offset;
							// A zone whose name is just its own offset, such as "GMT+01:00", would
							// repeat the suffix and is skipped.
							if(name.equals("GMT"+offset))
							{

							}
							else
							{
								timezonesString.add(val);
								noDuplicates.add(name);
							}
						}
					}
				}

			}

			return 0L;
		}

		/**
		 * Runs on the UI thread after the list is built, clearing proces and refreshing the shown
		 * zone name.
		 */
		protected void onPostExecute(Long result) {

			 setUpTimezoneSpinner();
		}

	}

	/**
	 * Clears proces and shows the saved zone's name, taken from preferences under the device UID.
	 */
	private void setUpTimezoneSpinner()
	{
		proces=false;

String savedZone=preferences.getString(mDevice.UID,null);

		if(savedZone!=null)
		{

			// Shows only the text before the first comma, so "Central European Standard Time, GMT
			// +01:00" displays "Central European Standard Time"; with nothing saved the view keeps
			// its current text.
			String[] out=savedZone.split(",");

			retriving.setText(out[0]);
		}
		else
		{
			Log.e("NEW", "SHARED tx is null");
		}

		
	}

	

	/**
	 * Scans up to 50 rows of the "device" table in _id order, comparing column 2 with dev_uid
	 * exactly and case-sensitively, and returns column 13 of the last matching row.
	 */
	public String getLocalTimeZone(Context cont,String dev_uid)
	{
		String local_tz=null;
		try{
			
			SQLiteDatabase db = new DatabaseManager(cont).getReadableDatabase();
		
			// Any exception is caught below and logged, and whatever value was found before it, or
			// null, is returned.
			Cursor cursor = db.query("device",new String[] { "*" }, null,null, null, null, "_id LIMIT 50");
			if(cursor.moveToFirst()){
				do{
					Log.e("NEW", "  getLocalTimeZone: "+cursor.getColumnCount());
					if(cursor.getString(2).equals(dev_uid))
					{
						local_tz=cursor.getString(13);
					}
					
				}while(cursor.moveToNext());
			}
			db.close();
		}catch(Exception e){Log.e("NEW", "Exception getLocalTimeZone: "+e);e.printStackTrace();}
		
	// Returns null when no row matches.
	return local_tz;
	}


	/**
	 * Finishes with extras need_reconnect=false, change_password=false and an empty new_password;
	 * since needReconnect is fixed to false, the result code is always RESULT_CANCELED.
	 */
	public void Exit() {

		Intent result = new Intent();
		Bundle bundle = new Bundle();
		boolean needReconnect = false;
		
		bundle.putBoolean("need_reconnect", needReconnect);
		bundle.putBoolean("change_password", false);
		bundle.putString("new_password", "");
		result.putExtras(bundle);
		
	int resultCode=0;
    if(!needReconnect)
    {
    	resultCode=RESULT_CANCELED;
    }
    else	
	resultCode=RESULT_OK;
	

	// Reads mDevice.online, so mDevice must have been found in onCreate.
	if(mDevice.online)
	{
		if(cameraTimeZone!=99)
		{
			if(cameraTimeZone!=sendingTz)
			{	
			}
		}

	}
		setResult(resultCode, result);
		finish();
	}	
	public void onBackPressed() {
		Exit();
	}
	@Override
	protected void onDestroy() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}
	/**
	 * Handles the return from every editor regardless of resultCode, re-requesting the settings
	 * that editor may have changed; nothing happens when no camera matched.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mCamera != null) {
		
		
			
		Log.e("NEW", requestCode+" general "+resultCode);
		// The request codes equal the "setting_count" values sent in onClick; code 4, the alarm
		// editor, has no case, so nothing is refreshed for it.
		switch(requestCode){
		case 0:
			vid_qual_tv.setText(getText(R.string.tips_wifi_retrieving));
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, 
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, 
					AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mDevice.channelIndex));
			break;
		case 1 :
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mDevice.channelIndex));
			
			break;
			
		case 2: 
			env_mod_tv.setText(getText(R.string.tips_wifi_retrieving));
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(mDevice.channelIndex));
			break;
		case 3: 
			motion_dec_tv.setText(getText(R.string.tips_wifi_retrieving));
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.channelIndex));
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.channelIndex));
			break;
		case 5: 
				record_mod_tv.setText(getText(R.string.tips_wifi_retrieving));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ, 
								AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.channelIndex));
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.channelIndex));
				break;
			// The time zone editor returns the chosen entry as the "tz" extra; a null intent or a
			// missing extra leaves everything unchanged.
			case 6:

				if (data != null) {
					String tz = data.getStringExtra("tz");
					Log.e("NEW", " general " + tz);
                    if(tz!=null)
                    {

						retriving.setText(tz);

						SharedPreferences.Editor preferencesEditor = preferences.edit();
						preferencesEditor.putString(mDevice.UID, tz);
						Log.e("timezone", "Savetz value " + tz);

						preferencesEditor.commit();

						// Same conversion as the spinner listener: ", GMT -05:00" becomes
						// "GMT-05:00", a raw offset of -18000000 ms, hours -5, so sendingTz is -5.
						String[] outputs = tz.split(",");

						tz = outputs[outputs.length - 1];
						tz.replaceAll("\\s+", "");
						tz.replaceAll(" ", "");
						TimeZone globalTZ = TimeZone.getTimeZone(StringUtils.deleteWhitespace(tz));


						long mills = globalTZ.getRawOffset();

						long hours = TimeUnit.MILLISECONDS.toHours(mills);

						String stringMills = hours + "";
						if (hours > 0) {
							stringMills = "+" + stringMills;
						}
						boolean isPLus = stringMills.toLowerCase().contains("+".toLowerCase());
						String parsedValue = stringMills;
						if (isPLus) {
							parsedValue = stringMills.substring(1);
						}

						sendingTz = Integer.valueOf(parsedValue);
						// Sends the hour offset as SET_TIMEZONE_REQ in a 268-sized content, along with
						// the camera's time zone support flag and an empty byte array.
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, mCamera.getIsSupportTimeZone(), sendingTz, "".getBytes()));
						Log.e("timezone", "  send value from pref: " + sendingTz);
					}
				}
			break;
		}
			
		}
		
	};
	
	/**
	 * Every row and its button share one case; each editor is started for a result whose request
	 * code equals the "setting_count" it receives.
	 */
	public void onClick(View v) {
		Bundle bundle;
		Intent opencamera_intent;
		switch(v.getId()) {
		case R.id.gen_qu_lay:
		case R.id.gen_qu_bt:
			bundle = new Bundle();
			bundle.putStringArray("data", quality_item);
			// Quality and motion are stored 1-based from replies, so one is subtracted to make the
			// editor's list index; stored 2 becomes index 1.
			bundle.putInt("curent", mVideoQuality-1);
			bundle.putInt("setting_count", 0);
			bundle.putBundle("input", inputValues);
			opencamera_intent = new Intent(EditGeneralSettings.this,EditVidQual.class);
			opencamera_intent.putExtras(bundle);
			startActivityForResult(opencamera_intent, 0);
			break;
		case R.id.gen_fl_lay:
		case R.id.gen_fl_bt:
			bundle = new Bundle();
			bundle.putStringArray("data", flip_item);
			bundle.putInt("curent", mVideoFlip);
			bundle.putBundle("input", inputValues);
			bundle.putInt("setting_count", 1);
			opencamera_intent = new Intent(EditGeneralSettings.this,EditVidFlip.class);
			opencamera_intent.putExtras(bundle);
			startActivityForResult(opencamera_intent, 1);
			break;
		case R.id.gen_env_lay:
		case R.id.gen_env_bt:
		    bundle = new Bundle();
		bundle.putStringArray("data", envirop_item);
		bundle.putInt("curent", mEnvMode);
		bundle.putInt("setting_count", 2);
		bundle.putBundle("input", inputValues);
		   opencamera_intent = new Intent(EditGeneralSettings.this,EditEnvMod.class);
		opencamera_intent.putExtras(bundle);
		startActivityForResult(opencamera_intent, 2);
		break;
		case R.id.gen_rec_lay:
		case R.id.gen_rec_bt:
			// Recording can only be edited after a DEVINFO_RESP reply has reported a card with non-zero
			// size and SD formatting support.
			if(sdCardValid)
			{
			bundle = new Bundle();
			bundle.putStringArray("data", record_item);
			bundle.putInt("curent",mRecordType);
			bundle.putBundle("input", inputValues);
			bundle.putInt("setting_count", 5);
			opencamera_intent = new Intent(EditGeneralSettings.this,EditRecMod.class);
			opencamera_intent.putExtras(bundle);
			startActivityForResult(opencamera_intent, 5);}
			else
			{
				Toast.makeText(getApplicationContext(),
						"SD card not found, you cannot enable recording",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.motion_dec_lay:
		case R.id.gen_mot_bt:
			Log.e("NEW", "mMotionDetection "+mMotionDetection);
			Log.e("NEW", "motion_item "+motion_item);
			bundle = new Bundle();
			bundle.putStringArray("data", motion_item);
			// mMotionDetection 1..4 (Low..Max) becomes index 0..3 in motion_item.
			bundle.putInt("curent", mMotionDetection-1);
			bundle.putBundle("input", inputValues);
			bundle.putInt("setting_count", 3);
			opencamera_intent = new Intent(EditGeneralSettings.this,EditMotinDec.class);
			opencamera_intent.putExtras(bundle);
			startActivityForResult(opencamera_intent, 3);
				break;
		case R.id.gen_alar_lay:
		case R.id.gen_alar_bt:
			bundle = new Bundle();
			bundle.putStringArray("data", alarm_item);
			bundle.putInt("curent", mAlarm);
			bundle.putBundle("input", inputValues);
			bundle.putInt("setting_count", 4);
			opencamera_intent = new Intent(EditGeneralSettings.this,EditVidQual.class);
			opencamera_intent.putExtras(bundle);
			startActivityForResult(opencamera_intent, 4);
			break;
		case R.id.gen_osd_lay:
		case R.id.osd_check:
            if (mCamera != null)
            {
                // A tap on the row changes the box as a tap on the box does; the new state is sent
                // as char 0 or 1 with SET_OSD_REQ on the current channel index.
                if (v.getId() == R.id.gen_osd_lay)
                    osd_cb.toggle();
                int osdOn    = osd_cb.isChecked()?1:0;
                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_REQ, AVIOCTRLDEFs.OSDItem.setData(mDevice.channelIndex,(char)osdOn));
                Log.e("NEW", "osdOn: "+osdOn+" (char) osdOn: "+ (char)osdOn);
            }
            else
                Toast.makeText(getApplicationContext(),"No connection", Toast.LENGTH_LONG).show();
			break;
		case R.id.timezone_lay:

			bundle = new Bundle();
			// Passes the saved zone string, or null when none was saved, as "curent"; unlike the
			// other editors no "input" bundle is sent.
			bundle.putString("curent", preferences.getString(mDevice.UID,null));
			bundle.putInt("setting_count", 6);
			opencamera_intent = new Intent(EditGeneralSettings.this,TimezoneActivity.class);
			opencamera_intent.putExtras(bundle);
			startActivityForResult(opencamera_intent, 6);
			break;
		}
	}


	/**
	 * Shows a single-choice dialog over timeZoneList and sends mPostition - 12 with SET_TIMEZONE_REQ,
	 * then waits 150 ms before dismissing.
	 */
	private void SingleChoice() { 
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle("Select time zone"); 
        
        builder.setSingleChoiceItems(timeZoneList, mPostition, new DialogInterface.OnClickListener() { 

            public void onClick(DialogInterface dialog, int which) { 
            	
            	mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ, 
            	AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, mCamera.getIsSupportTimeZone(), mPostition - 12, "".getBytes()));
    			Log.i("deviceinfo","this.mPostition"+EditGeneralSettings.this.mPostition);
    			try {
    				Thread.sleep(150);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}	           
                dialog.dismiss(); 
            } 
        }); 
        AlertDialog alert = builder.create(); 
        alert.show(); 
    } 

	/**
	 * Index minus 12 gives the hour offset: index 0 is -12, index 12 is "GMT" (0) and index 24 is
	 * +12.
	 */
	private String[] timeZoneList = { "-12", "-11", "-10", "-9", "-8", 
			"-7", "-6", "-5", "-4", "-3", "-2", "-1", "GMT", "1", "2", "3", 
			"4", "5", "6", "7", "8", "9", "10", "11", "12" };

	
	/**
	 * Only replies from this screen's camera are forwarded; the type becomes msg.what and the
	 * payload travels in a Bundle so handler can process it.
	 */
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		Log.i("deviceinfo","receiveIOCtrlData.............."+avIOCtrlMsgType);
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created on the activity's main thread, so handleMessage runs on the UI thread and may update
	 * views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			byte[] data = msg.getData().getByteArray("data");
			
			switch (msg.what) {
			case 785:
			{
				// Reads a little-endian int at offset 0; a result of 0 sets the camera's record
				// status to 1, any other result sets it to 0.
				int recordResult = Packet.byteArrayToInt_Little(data, 0);
				Log.i("deviceinfo", " \u0420\u00b5\u0420\u2026\u0432\u0402\u045e\u0420\u00b5\u0421\u201c\u0420\u040f\u0420\u0451\u0412\u00ae\u0421\u2022\u0420\u00b7\u0420\u2026\u0412\u00ae\u0420\u00b6\u0420\u0403\u0420\u040b\u0420\u00b5\u0421\ufffd\u0420\u040f..............=" + recordResult);
				if (recordResult == 0) {
					mCamera.setRecordstatus((byte) 1);
					break;
				}
				if (recordResult != 0) {
					mCamera.setRecordstatus((byte) 0);
				}
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_RESP:
			{
			int value;
				value =Packet.byteArrayToInt_Little(data, 4);
				Log.e("NEW", "mMotionDetection value: "+value);
				// The sensitivity int at offset 4 is bucketed: 1-35 Low (1), 36-65 Medium (2),
				// 66-95 High (3), above 95 Max (4); for example, 50 gives Medium and 2, and 0 or
				// less leaves the label and value unchanged.
				if((value>0)&&(value<=35)) { motion_dec_tv.setText(motion_item[0]);mMotionDetection=1;}
				else if((value>35)&&(value<=65)) {motion_dec_tv.setText(motion_item[1]);mMotionDetection=2;}
				else if((value>65)&&(value<=95)) {motion_dec_tv.setText(motion_item[2]);mMotionDetection=3;}
				else if (value>95){motion_dec_tv.setText(motion_item[3]);mMotionDetection=4;}
				
				
				motion_dec_tv.setVisibility(View.VISIBLE);
				motion_dec.setVisibility(View.VISIBLE);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:
				// The single byte at offset 4 indexes flip_item directly, so 3 shows "Flip &
				// Mirror"; values outside 0..3 are ignored.
				int flip=data[4];
				if(flip>=0&&flip<=3)
				{
				Log.e("NEW", "flip: "+flip);	
					vid_fl.setVisibility(View.VISIBLE);
					mVideoFlip=flip;	
					flip_tv.setText(flip_item[mVideoFlip]);
					flip_tv.setVisibility(View.VISIBLE);
					
				}
				break;
						
			case 803:
				// The byte at offset 4 is stored raw, so 1 shows "SD 640x360" and 2 shows "HD
				// 1280x720"; 0 and values above 2 update mVideoQuality but keep the previous label.
				int quality=data[4];	
				if(quality>=0&&quality<=5)
				{
				vid_qual.setVisibility(View.VISIBLE);
				
				vid_qual_tv.setVisibility(View.VISIBLE);
				if(quality>=1&&(quality-1)<quality_item.length)
					vid_qual_tv.setText(quality_item[quality-1]);
				Log.e("NEW", "quality  "+(quality-1));
				mVideoQuality=quality;
				}
				break;
				
		
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP:
				
				// The byte at offset 4 indexes envirop_item, where 0 is "Indoor" and 1 is
				// "Outdoor"; other values are ignored.
				int environment=data[4];
			if(environment>=0&&environment<envirop_item.length)
				{
				env_mod_tv.setText(envirop_item[environment]);
				Log.e("NEW", "environment: "+environment);
				env_mod_tv.setVisibility(View.VISIBLE);
				env_mod.setVisibility(View.VISIBLE);
				mEnvMode=environment;
				
				}
				break;
			case 787:
					// The int at offset 4 indexes record_item; values outside 0..2 leave the row
					// untouched.
					final int recordType=Packet.byteArrayToInt_Little(data, 4);
				if(recordType>=0&&recordType<=2)
				{
				record_mod_tv.setVisibility(View.VISIBLE);
				record_mod.setVisibility(View.VISIBLE);
				record_mod_tv.setText(record_item[recordType]);
				// The motion sensitivity row is visible only while the record type is 2, the third
				// record_item entry.
				if(recordType==2)
					motion_dec_lay.setVisibility(View.VISIBLE);
				else
					motion_dec_lay.setVisibility(View.GONE);
				mRecordType=recordType;
				
				}
				break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP:
					final byte buf[] = new byte[268];
					System.arraycopy(data, 0, buf, 0, data.length);
				break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP:
					try {
						// The zone value is read at offset 8; if the payload is too short the
						// exception is swallowed and the spinner stays disabled.
						cameraTimeZone= Packet.byteArrayToInt_Little(data, 8);
						Log.e("deviceInfo", "  input : "+cameraTimeZone);
						timezoneSpinner.setEnabled(true);
					}
					catch(Exception e)
					{

					}
					break;

case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_RESP:
	// Byte 9 carries the OSD flag; 1 checks the box and sets osdvalue, while 0 leaves the box as
	// it was, though the box is enabled in either case.
	final int osdFlag=data[9];
	osd_cb.setEnabled(true);
	if(osdFlag<=1&&osdFlag>=0)
	{
		if(osdFlag==1)
		{
			osd_cb.setChecked(true);
			osdvalue=true;
		}
	}
	
	break;
case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_RESP:
	int  value =Packet.byteArrayToInt_Little(data, 4);
	// When osdvalue is false this returns before super.handleMessage; otherwise the value read
	// above is not used further.
	if(!osdvalue)
		return;
	break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
					byte[] firstPart = new byte[16];
					byte[] secondPart = new byte[16];
					System.arraycopy(data, 0, firstPart, 0, 16);
					System.arraycopy(data, 16, secondPart, 0, 16);
					Packet.byteArrayToInt_Little(data);
					// Reads the total size as a little-endian int at offset 40 of the reply.
					int mTotalSize = Packet.byteArrayToInt_Little(data, 40);

					// sdCardValid becomes true only when the size is non-zero and the camera
					// reports SD formatting support for channel 0.
					if (mTotalSize == 0 || !mCamera.getSDCardFormatSupported(0))
					{
sdCardValid=false;
					}
else
{
	sdCardValid=true;
}
					break;
				
				}
			
			super.handleMessage(msg);
		}
	};
	
}
