/*
 * Plays back one recorded camera event and can download it as a file. onCreate reads the event
 * from the launching extras, finds the camera by UID among MainCameraFragment.cameraList, builds
 * the layout for the current orientation and asks the camera to start playback. The camera answers
 * through receiveIOCtrlData with a playback channel; the main-thread handler starts that channel
 * and attaches the Monitor view. Stream statistics then move the seek bar and clocks.
 * mPlaybackChannel (-1 for none) and mMediaState are shared by playback, seeking, next/previous,
 * reset and the download steps. A download runs as a chain of event and file requests whose
 * responses arrive through the same handler.
 */
package com.welvirel.capturecam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.welvirel.capturecam.data.model.EventInfo;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.ui.fragment.MyCameraFragment;
import com.welvirel.capturecam.util.HelperStorage;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.bean.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each IRegisterIOTCListener callback that matters here repackages its arguments into a Message
 * for the handler below, so all view and state changes happen in handleMessage.
 */
public class PlaybackActivity extends BaseActionBarActivity implements
		IRegisterIOTCListener {

	/**
	 * Handler message code for stream statistics posted by receiveFrameInfo. It shares the
	 * msg.what space with the IOCtrl message types that receiveIOCtrlData posts unchanged.
	 */
	private final static int STS_CHANGE_CHANNEL_STREAMINFO = 0x63;

	private MyCamera mCamera;

	/**
	 * Media states: STOPPED becomes OPENING when a start is sent. OPENING becomes PLAYING on a
	 * valid PLAY_START answer, or STOPPED when the 5 s timeout fires first. PAUSED and PLAYING
	 * swap on each PAUSE answer, and PLAY_END returns to STOPPED.
	 */
	private final int MEDIA_STATE_OPENING = 3;
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_STOPPED = 0;

	/**
	 * Menu id of the Reset action handled in onOptionsItemSelected.
	 */
	private final int OPT_MENU_ITEM_RESET = 0;

	private int mMediaState = MEDIA_STATE_STOPPED;
	private String mDevUID;
	/**
	 * Camera-side channel number placed inside every play control message; -1 when the activity
	 * starts without extras.
	 */
	private int mCameraChannel;
	private String mViewAcc;
	private String mViewPwd;

	private String mEvtUUID;
	private int mEvtType;
	/**
	 * Start time of the event being played, sent with every start, stop, pause and seek. Next,
	 * previous and reset replace it with the new event's time.
	 */
	private AVIOCTRLDEFs.STimeDay mEvtTime2;
	/**
	 * Event length in seconds, read as a little-endian short from the extras; used as the seek bar
	 * maximum and, plus one, as the total-time label.
	 */
	private int event_timelength;
	DeviceInfo deviceInf;

	/**
	 * Channel the camera opened for this session. It is -1 when none is open, a value from 0 to 31
	 * after a PLAY_START answer, or the transfer channel taken from a file download response.
	 */
	private int mPlaybackChannel = -1;
	private int mVideoWidth;
	private int mVideoHeight;

	private Monitor monitor = null;
	private SeekBar mSeekBar;
	private TextView txtEventType;
	private TextView txtEventTime;
	private TextView txtResolution;
	private TextView txtFrameRate;
	private TextView txtBitRate;
	private TextView txtFrameCount;
	TextView abTv;

	private TextView nowTime;
	private TextView totalTime;

	private ImageView download_bt;
	private LinearLayout frame_lay;
	private TextView kilbts;
	private TextView curent_time_tv_playback;
	private ImageView refresh_bt_preview;
	Bundle bundle;
	/**
	 * Seek bar position, in seconds, at the last seek or event change; each new seek is sent as an
	 * offset from it.
	 */
	int currentseek = 0;
	private ImageView pause, next, previous, close_palyback;
	private List<EventInfo> listItems;
	private String mDevNickname;
	/**
	 * Time of the last accepted quit, next or previous press; presses within 1500 ms of it are
	 * ignored.
	 */
	private long lasttime = 0;
	private long nowtime = 0;
	private int position;
	private String mDevUUID;

	/**
	 * When the user seeks while playback is stopped, playback is restarted and the offset is kept
	 * in reseek until the PLAY_START answer arrives, then sent as a seek.
	 */
	private boolean replayseek = false;
	private int reseek = 0;

	/**
	 * fps value seen at the last once-a-second update, used to show the change since then.
	 */
	private int lastframerate = 0;

	/**
	 * Last time the frame-rate label was updated; updates are limited to one per 1000 ms.
	 */
	private long timelast = System.currentTimeMillis();
	private long timenow;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	protected boolean ShowFilename = true;

	private ProgressBar progressBar;
	private LinearLayout kbits_lay;

	/**
	 * true means the next press of the download button starts a download; false means it cancels
	 * the views.
	 */
	private Boolean downloadStatus = true;

	private RelativeLayout control_bottom;
	private BitmapDrawable bg;
	private BitmapDrawable bgSplit;
	/**
	 * Set in onStart and cleared in onPause; the SaveImage and ticTak loops run only while it is
	 * true.
	 */
	private boolean isRunning;
	private ProgressBar progress_bar_preview;

	/**
	 * Back and Home both lead here. The 1500 ms guard shares lasttime with next and previous, so a
	 * back press 1 s after a next press does nothing. The event type, time and uuid go back to the
	 * caller as an OK result before the screen finishes.
	 */
	private void quit() {
		nowtime = System.currentTimeMillis();
		if (nowtime - lasttime > 1500) {
			lasttime = nowtime;
			Log.v("deviceinfo", " PlaybackActivity.this.quit(1)");
			if (monitor != null)
				monitor.deattachCamera();
			Log.v("deviceinfo", " PlaybackActivity.this.quit(2)");
			// The local channel is torn down first (listening, show, channel), then the camera is
			// told on channel 0 to stop playing this event.
			if (mCamera != null && mPlaybackChannel >= 0) {
				mCamera.stopListening(mPlaybackChannel);
				mCamera.stopShow(mPlaybackChannel);
				mCamera.stop(mPlaybackChannel);

				mCamera.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
								mCameraChannel,
								AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0,
								mEvtTime2.toByteArray()));

				mPlaybackChannel = -1;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("event_type", mEvtType);
			bundle.putByteArray("event_time2", mEvtTime2.toByteArray());
			bundle.putString("event_uuid", mEvtUUID);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			Log.v("deviceinfo", " PlaybackActivity.this.finish()");
		}

	}

	/**
	 * Builds the full-screen landscape view: keeps the screen on, hides the action bar and rebinds
	 * every control, because setContentView replaces all previous views.
	 */
	private void setupViewInLandscapeLayout() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.clearFlags(
						android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.playback);
		getActionBar().hide();
		monitor = (Monitor) findViewById(R.id.monitorLayout1);
		monitor.setMaxZoom(3.f);

		// A new Monitor is bound only when a channel is open; onConfigurationChanged detached the
		// old one before this runs.
		if (mPlaybackChannel >= 0) {
			monitor.mEnableDither = mCamera.mEnableDither;
			monitor.attachCamera(mCamera, mPlaybackChannel);
		}
		kilbts = (TextView) findViewById(R.id.kilbts);
		curent_time_tv_playback = (TextView) findViewById(R.id.curent_time_tv);
		download_bt = (ImageView) findViewById(R.id.download_bt);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		refresh_bt_preview = (ImageView) findViewById(R.id.refresh_bt_preview);
		progress_bar_preview = (ProgressBar) findViewById(R.id.progress_bar_preview);

		kbits_lay = (LinearLayout) findViewById(R.id.kbits_lay);

		download_bt.setOnClickListener(onClick);
		refresh_bt_preview.setOnClickListener(onClick);
		nowTime = (TextView) findViewById(R.id.nowTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		// The label shows one second more than the length, matching the one-based position clock:
		// a length of 59 shows 00:01:00.
		totalTime.setText(secToTime(event_timelength + 1));

		control_bottom = (RelativeLayout) findViewById(R.id.control_bottom);

		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(onClick);
		pause = (ImageView) findViewById(R.id.pause);
		pause.setOnClickListener(onClick);
		previous = (ImageView) findViewById(R.id.previous);
		previous.setOnClickListener(onClick);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar_pb);

		mSeekBar.setMax(event_timelength);

		// Seek bar listener, the same as in the portrait layout.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// While playing, paused or opening, a seek is sent as a relative offset: with
				// currentseek 10 and the bar released at 25, seekOffset is 15 and
				// mEvtTime2.addtime(15) goes in the SEEKTIME message.
				if (mMediaState != MEDIA_STATE_STOPPED) {
					int seekOffset = seekBar.getProgress() - currentseek;

					currentseek = seekBar.getProgress();
					mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									mCameraChannel,
									AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_SEEKTIME,
									0, mEvtTime2.addtime(seekOffset)));

					Log.v("SAvEvent", "回放跳转播放时间：" + seekOffset);
					// Drops frames buffered before the jump so the view does not show the old
					// position.
					mCamera.ClearBuf(mPlaybackChannel);
				} else if (mMediaState == MEDIA_STATE_STOPPED) {
					// When stopped, playback is requested again and the offset waits in reseek;
					// the PLAY_START branch of the handler sends it once the channel exists.
					requestPlayback(5000);
					reseek = seekBar.getProgress() - currentseek;
					currentseek = seekBar.getProgress();
					replayseek = true;
					mCamera.ClearBuf(mPlaybackChannel);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.e("NEW", "onStartTrackingTouch " + seekBar);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.e("NEW", "onProgressChanged " + seekBar + " / " + progress
						+ " / " + fromUser);
			}
		});
	}

	/**
	 * Builds the portrait view with the action bar, the event type and date, and the resolution,
	 * frame-rate, bit-rate and frame-count labels. Its refresh button and spinner use the
	 * refreshBtM and progressBarM ids instead of the landscape ones.
	 */
	@SuppressWarnings("deprecation")
	private void setupViewInPortraitLayout() {

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.clearFlags(
						android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActionBar().show();
		// if version of OS below VERSION_CODES_ICE_CREAM_SANDWICH,
		// use this below code
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// bg and bgSplit are loaded in onCreate before the first layout call, so they are set
			// here.
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getActionBar().setBackgroundDrawable(bg);

			bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getActionBar().setSplitBackgroundDrawable(bgSplit);
		}

		// The subtitle falls back to the word Camera when no camera with the UID was found.
		if (mCamera != null)
			getActionBar().setSubtitle(
					getText(R.string.dialog_Playback).toString() + " : "
							+ mCamera.getName());
		else
			getActionBar().setSubtitle(
					getText(R.string.dialog_Playback).toString() + " : "
							+ "Camera");

		/* show event info in user interface */
		txtEventType = (TextView) findViewById(R.id.txtEventType);
		txtEventTime = (TextView) findViewById(R.id.txtEventTime);
		txtResolution = (TextView) findViewById(R.id.txtResolution);
		txtFrameRate = (TextView) findViewById(R.id.txtFrameRate);
		txtBitRate = (TextView) findViewById(R.id.txtBitRate);
		txtFrameCount = (TextView) findViewById(R.id.txtFrameCount);

		kilbts = (TextView) findViewById(R.id.kilbts);
		curent_time_tv_playback = (TextView) findViewById(R.id.curent_time_tv);
		download_bt = (ImageView) findViewById(R.id.download_bt);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		refresh_bt_preview = (ImageView) findViewById(R.id.refreshBtM);
		progress_bar_preview = (ProgressBar) findViewById(R.id.progressBarM);

		kbits_lay = (LinearLayout) findViewById(R.id.kbits_lay);

		download_bt.setOnClickListener(onClick);
		refresh_bt_preview.setOnClickListener(onClick);

		txtEventType.setText(MyCameraFragment.getEventType(this, mEvtType,
                false));
        // The event date is shown in the device's local time zone as month/day/year.
        long mil = mEvtTime2.getTimeInMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mil);

        Format formatter = new SimpleDateFormat("MM/dd/yyyy");
        String mydate = formatter.format(mCalendar.getTime());

		txtEventTime.setText(mydate);

		monitor = (Monitor) findViewById(R.id.monitorLayout1);
		monitor.setMaxZoom(3.f);

		if (mPlaybackChannel >= 0) {
			monitor.mEnableDither = mCamera.mEnableDither;
			monitor.attachCamera(mCamera, mPlaybackChannel);
		}

		nowTime = (TextView) findViewById(R.id.nowTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		totalTime.setText(secToTime(event_timelength + 1));

		control_bottom = (RelativeLayout) findViewById(R.id.control_bottom);
		control_bottom.setVisibility(View.VISIBLE);

		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(onClick);
		pause = (ImageView) findViewById(R.id.pause);
		pause.setOnClickListener(onClick);
		previous = (ImageView) findViewById(R.id.previous);
		previous.setOnClickListener(onClick);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar_pb);

		mSeekBar.setMax(event_timelength);
		// Same seek logic as the landscape layout: relative SEEKTIME while a channel is in use, a
		// deferred seek after a restart when stopped.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mMediaState != MEDIA_STATE_STOPPED) {
					int seekOffset = seekBar.getProgress() - currentseek;

					currentseek = seekBar.getProgress();
					mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									mCameraChannel,
									AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_SEEKTIME,
									0, mEvtTime2.addtime(seekOffset)));

					Log.v("SAvEvent", "回放跳转播放时间：" + seekOffset);
					mCamera.ClearBuf(mPlaybackChannel);
				} else if (mMediaState == MEDIA_STATE_STOPPED) {
					requestPlayback(5000);
					reseek = seekBar.getProgress() - currentseek;
					currentseek = seekBar.getProgress();
					replayseek = true;
					mCamera.ClearBuf(mPlaybackChannel);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

	}

	/**
	 * Detaches the Monitor before the layout is rebuilt, because the setup methods find a new
	 * Monitor view. A configuration that is neither landscape nor portrait leaves the old views
	 * with the Monitor detached.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (monitor != null) {

			monitor.deattachCamera();

		}

		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupViewInLandscapeLayout();
		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupViewInPortraitLayout();
		}
	}

	/**
	 * Reads the event and device from the extras, finds the camera, builds the layout, starts
	 * playback and asks for the event file name ahead of any download request.
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playback);
		bg = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_striped);
		bgSplit = (BitmapDrawable) getResources()
				.getDrawable(
						R.drawable.bg_striped_split_img);
		// The event list shared through HelperStorage; next, previous, reset and download all
		// index it with position.
		if (HelperStorage.list != null)
			listItems = HelperStorage.list;
		bundle = getIntent().getExtras();

		// Each value falls back to a default when the activity starts without extras.
		String dev_uuid = bundle != null ? bundle.getString("dev_uuid") : "";
		Log.v("test", "dev_uuid= " + dev_uuid);
		mDevUUID = dev_uuid;

		String dev_uid = bundle != null ? bundle.getString("dev_uid") : "";
		Log.v("test", "dev_uid= " + dev_uid);
		mDevUID = dev_uid;

		mDevNickname = bundle != null ? bundle
				.getString("dev_nickname") : "";

		mCameraChannel = bundle != null ? bundle.getInt("camera_channel")
				: -1;

		mViewAcc = bundle != null ? bundle.getString("view_acc") : "";

		mViewPwd = bundle != null ? bundle.getString("view_pwd") : "";

		position = bundle.getInt("event_position");
		Log.v("deviceinfo", " PlaybackActivity.this.position =" + position);

		mEvtType = bundle != null ? bundle.getInt("event_type") : -1;
		mEvtUUID = bundle != null ? bundle.getString("event_uuid")
				: null;

		AVIOCTRLDEFs.STimeDay event_time2 = bundle != null ? new AVIOCTRLDEFs.STimeDay(
				bundle.getByteArray("event_time2")) : null;

		if (bundle != null) {
			byte[] timelength = bundle.getByteArray("event_timelength");

			// The event length is the little-endian short at offset 0 of the event_timelength
			// bytes.
			event_timelength = Packet.byteArrayToShort_Little(timelength, 0);
			Log.v("SAvEvent", "播放文件长度 =  +" + event_timelength);
		}

		mEvtTime2 = event_time2;

		// The UID match ignores case. The first match registers this activity for callbacks and
		// resets its event count; with no match mCamera stays null and no playback is requested.
		for (MyCamera camera : MainCameraFragment.cameraList) {
			if (mDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				mCamera.resetEventCount();
				Log.v("SAvEvent", "找到设备 ");
				break;
			}
		}

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Rotations 0 and 180 count as portrait; 90 and 270 as landscape.
		int rotation = windowManager.getDefaultDisplay().getOrientation();

		if (rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) {
			setupViewInPortraitLayout();
		} else {
			setupViewInLandscapeLayout();
		}

		if (mCamera != null) {
			// The camera's answer comes back as IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP; without
			// it the 5000 ms timeout returns the state to STOPPED.
			requestPlayback(5000);

			// Asks for the event file up front. The answer (IOTYPE_USER_EVENT_DOWNLOAD_RESP) carries the file name used for
			// the following file download request.
			AVIOCTRLDEFs.SMsgEventIoctrlDownloadReq pCmd = new AVIOCTRLDEFs.SMsgEventIoctrlDownloadReq();
			pCmd.command = 1;
			pCmd.segments = 1;
			pCmd.pktSize = 1280;
			pCmd.type = 0;
			// The request names the event by its start time in seconds.
			pCmd.time = mEvtTime2.getsecond();
			pCmd.fileSegment.setSegmentindex((byte) 0);
			// event download request
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_EVENT_DOWNLOAD_REQ,
					pCmd.getData());
			Log.v("test", "IOTYPE_USER_EVENT_DOWNLOAD_REQ  ");
		}
		Log.v("deviceinfo", "getTimeInMillis() =" + mEvtTime2.getTimeInMillis()
				+ "getmillis()" + mEvtTime2.getLocalTime());

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.captured_data_title);
		abTv = (TextView) getActionBar().getCustomView().findViewById(
				R.id.action_bar_title);
		// String concatenation turns a null nickname into the text null.
		abTv.setText(mDevNickname + "");

		// There is no break, so if more than one device has the UID, the last match is kept;
		// reset, snapshots and the status indicators read deviceInf.
		if (mDevUID != null && !mDevUID.isEmpty())
			for (DeviceInfo device : MainCameraFragment.DeviceList) {
				if (mDevUID.equalsIgnoreCase(device.UID)) {
					deviceInf = device;

				}
			}
		

	}

	/**
	 * Adds the Reset action, shown in the action bar when there is room.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, OPT_MENU_ITEM_RESET, 0, "Reset")
				.setIcon(R.drawable.reconnect_bt)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		showTitleWithIcon(this, menu, menu.findItem(OPT_MENU_ITEM_RESET));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Back runs quit, which stops playback and returns the result, before the default key handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;

		default:
			break;
		}
		Log.e("NEW", "ceydown: " + keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Reset reconnects the camera on a background thread: disconnect, register again, connect
		// with deviceInf's UID, start channel 0 with its view credentials, then ask for device
		// info, supported streams, audio format and time zone. Meanwhile the main thread restarts
		// the current event.
		if (item.getItemId() == OPT_MENU_ITEM_RESET) {

			new Thread(new Runnable() {
				@Override
				public void run() {

					Log.i("IOTCamera", "reconnect:" + deviceInf.UID
							+ "Step 1:  disconnect");

					mCamera.disconnect();

					mCamera.registerIOTCListener(PlaybackActivity.this);

					mCamera.connect(deviceInf.UID);

					mCamera.start(0, deviceInf.viewAccount,
							deviceInf.viewPassword);

					mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
									.parseContent());

					mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
									.parseContent());

					mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
									.parseContent());

					mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
                            .parseContent());

				}
			}).start();
			// The event is taken from the shared list at the current position, not from the
			// extras.
			EventInfo meventinfo = listItems.get(position);

			if (monitor != null)
				monitor.deattachCamera();
			Log.v("deviceinfo", " PlaybackActivity.this.quit(2)");
			// A NullPointerException while tearing down is only printed, so the state reset and
			// restart below still run.
			if (mCamera != null && mPlaybackChannel >= 0) {
				try {
					mCamera.stopListening(mPlaybackChannel);
					mCamera.stopShow(mPlaybackChannel);
					mCamera.stop(mPlaybackChannel);
					mCamera.ClearBuf(mPlaybackChannel);
					mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
									.parseContent(
											mCameraChannel,
											AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
											0, mEvtTime2.toByteArray()));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				mPlaybackChannel = -1;
			}

			mPlaybackChannel = -1;

			// The new start time is copied from the event's own bytes.
			mEvtTime2 = new AVIOCTRLDEFs.STimeDay(meventinfo.EventTime.toByteArray());
			// Both the seek base and the frame-rate baseline start again from 0 for the new event.
			currentseek = lastframerate = 0;
			if (txtEventTime != null)
				txtEventTime.setText(meventinfo.EventTime.getLocalTime());
			mSeekBar.setProgress(0);
			mSeekBar.setMax(meventinfo.Mp4Time);
			Log.v("deviceinfo", " PlaybackActivity.this.meventinfo.Mp4Time="
					+ meventinfo.Mp4Time);
			totalTime.setText("" + secToTime(meventinfo.Mp4Time + 1));
			nowTime.setText("" + secToTime(0));
			pause.setImageResource(R.drawable.call_hang_up);
			if (mCamera != null) {
				// Same start and timeout as requestPlayback, but with an inline timeout Runnable.
				// The PLAY_START answer cannot remove it; when it fires after a channel arrived,
				// its check stops the toast.
				mCamera.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
								mCameraChannel,
								AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0,
								mEvtTime2.toByteArray()));

				mMediaState = MEDIA_STATE_OPENING;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mPlaybackChannel < 0
								&& mMediaState == MEDIA_STATE_OPENING) {
							mMediaState = MEDIA_STATE_STOPPED;
							Toast.makeText(
									PlaybackActivity.this,
									getText(R.string.tips_play_record_timeout),
									Toast.LENGTH_SHORT).show();
						}
						invalidateOptionsMenu();
					}
				}, 5000);
			}
		}

		else if (item.getItemId() == android.R.id.home) {

			quit();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the playback channel and drops callbacks. mPlaybackChannel keeps its value, so
	 * onResume can tell that a channel had been open. Clearing isRunning ends the snapshot and
	 * status loops.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		isRunning = false;

		if (mCamera != null) {
			mCamera.stopListening(mPlaybackChannel);
			mCamera.stopShow(mPlaybackChannel);
			mCamera.stop(mPlaybackChannel);

			mCamera.unregisterIOTCListener(this);
			monitor.deattachCamera();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Takes back the callbacks onPause dropped. onPause also closed the playback channel,
		// which ends the camera's playback, so an open event is started again.
		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
			if (mPlaybackChannel >= 0) {
				mPlaybackChannel = -1;
				requestPlayback(5000);
			}
		}

	}

	/**
	 * Sends PLAY_START on channel 0 for mEvtTime2, marks the state OPENING and arms runnableRef.
	 * The channel number comes back through the handler's PLAY_START branch, which removes
	 * runnableRef when the answer is valid.
	 */
	private void requestPlayback(int timeoutMillis) {
		mCamera.sendIOCtrl(
				0,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
				AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
						mCameraChannel,
						AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0,
						mEvtTime2.toByteArray()));

		mMediaState = MEDIA_STATE_OPENING;
		handler.postDelayed(runnableRef, timeoutMillis);
	}

	/**
	 * isRunning is set before both loops start, because each loop checks it on every pass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the loop that saves a snapshot every 2 s; ticTak starts the one that updates the
		// connection indicators.
		isRunning = true;
		// For snapshot
		SaveImage();
		ticTak();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	/**
	 * Only frames from this camera's playback channel count. Their size is kept for the resolution
	 * label built in the statistics message.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

		if (mCamera == camera && avChannel == mPlaybackChannel) {
			if (bmp != null) {
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();
			}
		}
	}

	/**
	 * Statistics from the playback channel go to the handler under the
	 * STS_CHANGE_CHANNEL_STREAMINFO code, so labels and the seek bar are updated in handleMessage.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

		if (mCamera == camera && avChannel == mPlaybackChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putInt("videoFPS", frameRate);
			bundle.putLong("videoBPS", bitRate);
			bundle.putInt("frameCount", frameCount);
			bundle.putInt("inCompleteFrameCount", incompleteFrameCount);

			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Every IOCtrl message from this camera, on any channel, is posted with its type as msg.what
	 * and its payload under the data key.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {

		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveCameraCtl(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {

	}

	/**
	 * Download state: the last parsed file download response, the file name from the event
	 * download response and the display name built in showStartDown.
	 */
	AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp DownloadResp;
	String Downloadfilename;
	String DownloadShowname;
	private List<AVIOCTRLDEFs.SFileInfo> SFileInfoList;
	AVIOCTRLDEFs.SFileInfo SFileInfothis;
	String SendingNameTempFile;

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread's looper. Any exception thrown while handling a message is printed and dropped.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				// data is null for the statistics message, which carries its values under other
				// keys.
				byte[] data = bundle.getByteArray("data");
				switch (msg.what) {

				case STS_CHANGE_CHANNEL_STREAMINFO:

					int fps = bundle.getInt("videoFPS");
					long bps = bundle.getLong("videoBPS");
					int frameCount = bundle.getInt("frameCount");
					int incompleteFrameCount = bundle
							.getInt("inCompleteFrameCount");

					Log.v("frameCount", "frameCount =" + frameCount);
					if (txtResolution != null)
						txtResolution.setText(String.valueOf(mVideoWidth) + "x"
								+ mVideoHeight);
					// Once a second the label shows the change in the fps value: 150 now after 120
					// before shows 30.
					timenow = System.currentTimeMillis();
					if (timenow - timelast >= 1000) {
						if (txtFrameRate != null) {
							int frameRateDelta = fps - lastframerate;
							txtFrameRate.setText(String.valueOf(frameRateDelta));
							lastframerate = fps;
						}
						timelast = timenow;
					}
					if (txtBitRate != null)
						txtBitRate.setText(String.valueOf(bps) + "Kb");
					if (txtFrameCount != null)
						txtFrameCount.setText(String.valueOf(frameCount));

					// incompleteFrameCount is used as the playback position in seconds. The
					// display is one-based, so position 0 shows 00:00:01. The clock is the event
					// start plus that many seconds, in 12-hour form with AM/PM. mEvtTime2 has moved
					// by the seek base, so that is taken off.
					if (nowTime != null) {
						nowTime.setText(secToTime(incompleteFrameCount + 1));
						// Example: an event starting 10:00:00 with currentseek 20 and
						// incompleteFrameCount 24 shows 10:00:25 AM.
						long millis = mEvtTime2.getTimeInMillis() - currentseek * 1000L;
				        Calendar mCalendar = Calendar.getInstance();
				        mCalendar.setTimeInMillis(millis);

				        mCalendar.add(Calendar.SECOND, (incompleteFrameCount + 1));
				        Format clockFormat = new SimpleDateFormat("hh:mm:ss a");
				        String clock = clockFormat.format(mCalendar.getTime());
				        curent_time_tv_playback.setText(clock);
					}
					Log.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_PAUSE SEc ="
							+ incompleteFrameCount);

					// The seek bar follows the reported position, so a later seek offset is
					// measured from where the drag starts.
					mSeekBar.setProgress(incompleteFrameCount);

					break;

				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP:
					/* get RESULT VALUES from Camera */
					int command = Packet.byteArrayToInt_Little(data, 0);
					int result = Packet.byteArrayToInt_Little(data, 4);

					switch (command) {
					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
						Log.v("deviceinfo",
								"AVIOCTRL_RECORD_PLAY_START  mPlaybackChannel ="
										+ result);
						System.out
								.println("AVIOCTRL_RECORD_PLAY_START mPlaybackChannel ="
										+ result);
						// An answer arriving after the timeout, or when no start is pending, is
						// ignored.
						if (mMediaState != MEDIA_STATE_OPENING)
							return;

						// For PLAY_START the result is the playback channel; only 0 to 31 is
						// accepted.
						if (result < 0 || result > 31) {
							Toast.makeText(
									PlaybackActivity.this,
									getText(R.string.tips_play_record_failed),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// Cancels runnableRef so the timeout toast does not appear for a start
						// that succeeded.
						handler.removeCallbacks(runnableRef);

						mPlaybackChannel = result;
						mMediaState = MEDIA_STATE_PLAYING;

						if (mCamera != null) {
							// The channel is started with the view credentials from the extras,
							// then shown and listened to, before the Monitor is attached to it.
							mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
							mCamera.startShow(mPlaybackChannel, false);
							mCamera.startListening(mPlaybackChannel);

							monitor.mEnableDither = mCamera.mEnableDither;
							monitor.attachCamera(mCamera, mPlaybackChannel);

							// Sends the seek made while stopped. With reseek 15 the camera is
							// asked to seek to mEvtTime2.addtime(15).
							if (replayseek) {
								mCamera.sendIOCtrl(
										0,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
										AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
												.parseContent(
														mCameraChannel,
														AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_SEEKTIME,
														0,
														mEvtTime2
																.addtime(reseek)));

								Log.v("SAvEvent", "回放跳转播放时间：" + reseek);
								replayseek = false;
							}
						}

						invalidateOptionsMenu();

						break;

					// The camera confirms a pause press; the state toggles here, not when the
					// button is pressed. Paused detaches the Monitor, and playing attaches it
					// again.
					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
						Log.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_PAUSE");
						System.out.println("AVIOCTRL_RECORD_PLAY_PAUSE");
						if (mPlaybackChannel >= 0 && mCamera != null) {
							if (mMediaState == MEDIA_STATE_PAUSED)
								mMediaState = MEDIA_STATE_PLAYING;
							else if (mMediaState == MEDIA_STATE_PLAYING)
								mMediaState = MEDIA_STATE_PAUSED;

							if (mMediaState == MEDIA_STATE_PAUSED) {
								monitor.deattachCamera();
							} else {
								monitor.mEnableDither = mCamera.mEnableDither;
								monitor.attachCamera(mCamera, mPlaybackChannel);
							}
							invalidateOptionsMenu();
						}
						break;

					// The event has ended: the local channel is closed, the camera is told to
					// stop, and the labels show zero. A later seek restarts playback through the
					// stopped-state path.
					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
						System.out.println("AVIOCTRL_RECORD_PLAY_END");
						if (mPlaybackChannel >= 0 && mCamera != null) {

							mCamera.stopListening(mPlaybackChannel);
							mCamera.stopShow(mPlaybackChannel);
							mCamera.stop(mPlaybackChannel);

							monitor.deattachCamera();

							mCamera.sendIOCtrl(
									0,
									AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
									AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
											.parseContent(
													mCameraChannel,
													AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
													0,
													mEvtTime2.toByteArray()));
						}

						if (txtFrameRate != null)
							txtFrameRate.setText("0");

						if (txtBitRate != null)
							txtBitRate.setText("0kb");

						mPlaybackChannel = -1;
						mMediaState = MEDIA_STATE_STOPPED;

						invalidateOptionsMenu();
						break;

					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
						Log.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_STOP");
						break;

					}
					break;
				// Download progress: value is the bytes received so far. This handler is passed to
				// the camera in showStartDown.
				case 1001:
					long datalength = bundle.getLong("value");

					Log.e("main", "   var1.what == 1001 datalength ="
							+ datalength + "   filelength =" + filelength);

					// On completion the slot used by channel 4 or 5 is freed. The camera gets a
					// file download request whose first byte is 0x05, the value the
					// FILE_DOWNLOAD_RESP case below treats as its stop command.
					if (datalength == filelength) {
						ShowDownload(false);

						if (4 == DownloadResp.getFileSegment().getUbicChannel()) {
							issfinfo[0] = false;
						} else if (5 == DownloadResp.getFileSegment()
								.getUbicChannel()) {
							issfinfo[1] = false;
						}
						// file download request
						if (mCamera != null)
							mCamera.sendIOCtrl(
									0,
									AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_REQ,
									AVIOCTRLDEFs.SMsgFileIoctrlDownloadReq
											.parseContent(
													(byte) 0x05,
													(byte) 0x01,
													Packet.shortToByteArray_Little((short) 1280),
													Packet.shortToByteArray_Little((short) 0),
													(byte) Downloadfilename
															.getBytes().length,
													Downloadfilename.getBytes(),
													sfinfo[0].getFileSegment()));

						ShowDownload(false);
						progressBar.setProgress(0);
					} else {

						// Otherwise the bar advances in bytes and the counter shows thousands of
						// bytes: 2,560,000 received shows 2560.
						dot = dot % 6;
						String perprogress = format.format((float) datalength
								/ filelength);
						Log.v("test", "download progress =" + perprogress);
						progressBar.setProgress((int) datalength);
						kilbts.setText(datalength / 1000 + "");
						dot++;
					}
					break;

				// file download response
				case AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RESP:
					Log.e("main", " IOTYPE_USER_FILE_DOWNLOAD_RSP =  var3.length=  "
                            + data.length);

                    DownloadResp = new AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp(data);
                    Log.e("main",
                            " IOTYPE_USER_FILE_DOWNLOAD_RSP =     DownloadResp.getCommand ="
                                    + DownloadResp.getCommand()
                                    + "   DownloadResp.getFilenamesize ="
                                    + DownloadResp.getFilenamesize()
                                    + "   DownloadResp.getFilesize ="
                                    + DownloadResp.getFilesize()
                                    + "    DownloadResp.getStatus ="
                                    + DownloadResp.getStatus()
                                    + "   DownloadResp.getFileSegment().getUbicChannel ="
                                    + DownloadResp.getFileSegment()
                                    .getUbicChannel()
                                    + "    DownloadResp.getFileSegment().getSegmentindex ="
                                    + DownloadResp.getFileSegment()
                                    .getSegmentindex()
                                    + "   DownloadResp.getFileSegment().getSegmentoffset ="
                                    + DownloadResp.getFileSegment()
                                    .getSegmentoffset()
                                    + "   DownloadResp.getFileSegment().getStatus ="
                                    + DownloadResp.getFileSegment()
                                    .getStatus()
                                    + "   DownloadResp.getFilename() ="
                                    + new String(DownloadResp.getFilename()));

                    // Transfer channel 4 takes slot 0 and channel 5 takes slot 1; showStartDown
                    // rebuilds sfinfo[0] only while slot 0 is free.
                    if (4 == DownloadResp.getFileSegment().getUbicChannel()) {
                        issfinfo[0] = true;
                    } else if (5 == DownloadResp.getFileSegment()
                            .getUbicChannel()) {
                        issfinfo[1] = true;
                    }

                    if (DownloadResp.getCommand() == 1) {
                        String fname = new String(DownloadResp.getFilename());
                        // Marks the file as downloading in the camera; showStartDown refuses a new
                        // download while IsDownLoading is true.
                        mCamera.setIsDownLoading(fname, true);

                        // The camera gets a second to ready the transfer channel and another before
                        // IPCAM_START; both waits run on the handler, so the screen is never held.
                        final AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp resp = DownloadResp;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // The transfer channel replaces mPlaybackChannel, so playback and
                                // download share that field.
                                mPlaybackChannel = resp.getFileSegment()
                                        .getUbicChannel();

                                if (mCamera != null) {

                                    // The file size sets both the camera's expected length and the
                                    // 1001 completion check.
                                    filelength = resp.getFilesize();
                                    mCamera.setDownLoadfilesize(filelength);
                                    Log.e("main",
                                            " ------------ IOTYPE_USER_IPCAM_START +DownloadActivity.this.mPlaybackChannel ="
                                                    + mPlaybackChannel
                                                    + "     start(DownLoadFileListActivity.this.mPlaybackChannel ");
                                    mCamera.start(mPlaybackChannel,
                                            deviceInf.viewAccount,
                                            deviceInf.viewPassword);
                                }

                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        Log.e("main",
                                                " ------------ IOTYPE_USER_IPCAM_START  1");

                                        // IPCAM_START is sent on the transfer channel itself, then
                                        // the camera begins receiving into the file.
                                        mCamera.sendIOCtrl(
                                                mPlaybackChannel,
                                                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START,
                                                Packet.intToByteArray_Little(0));

                                        mCamera.startDownLoad(mPlaybackChannel, true);

                                        progressBar.setMax(filelength);
                                        progressBar.setProgress(0);
                                        kilbts.setText("0");
                                    }
                                }, 1000);
                            }
                        }, 1000);

                    } else if (DownloadResp.getCommand() == 5) {
                        Log.e("main",
                                " ------------ FILE_TRANS_CMD_STOP +DownloadActivity.this.mPlaybackChannel ="
                                        + mPlaybackChannel);

                        // Stop runs in the reverse order: IPCAM_STOP on the channel, end the
                        // download, close the channel, then clear the field.
                        mCamera.sendIOCtrl(
                                mPlaybackChannel,
                                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP,
                                Packet.intToByteArray_Little(0));

                        mCamera.stopDownload(mPlaybackChannel);
                        mCamera.stop(mPlaybackChannel);
                        Log.v("deviceinfo", "PlaybackActivity");

                        mPlaybackChannel = -1;

                        ShowDownload(false);

                    }
                    break;
				// event download response
				case AVIOCTRLDEFs.IOTYPE_USER_EVENT_DOWNLOAD_RESP:

					DownloadResp = new AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp(data);

					Log.e("main",
							" IOTYPE_USER_FILE_DOWNLOAD_RSP =     DownloadResp.getCommand ="
									+ DownloadResp.getCommand()
									+ "   DownloadResp.getFilenamesize ="
									+ DownloadResp.getFilenamesize()
									+ "   DownloadResp.getFilesize ="
									+ DownloadResp.getFilesize()
									+ "    DownloadResp.getStatus ="
									+ DownloadResp.getStatus()
									+ "   DownloadResp.getFileSegment().getUbicChannel ="
									+ DownloadResp.getFileSegment()
											.getUbicChannel()
									+ "    DownloadResp.getFileSegment().getSegmentindex ="
									+ DownloadResp.getFileSegment()
											.getSegmentindex()
									+ "   DownloadResp.getFileSegment().getSegmentoffset ="
									+ DownloadResp.getFileSegment()
											.getSegmentoffset()
									+ "   DownloadResp.getFileSegment().getStatus ="
									+ DownloadResp.getFileSegment().getStatus()
									+ "   DownloadResp.getFilename() ="
									+ new String(DownloadResp.getFilename()));

					Downloadfilename = new String(DownloadResp.getFilename());
					Log.v("test", "Downloadfilename = " + Downloadfilename);
					if (mCamera != null)
						mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_REQ,
								AVIOCTRLDEFs.SMsgFileIoctrlDownloadReq
										.parseContent((byte) 0x01,
												(byte) 0x01,
												Packet.shortToByteArray_Little((short) 1280),
												Packet.shortToByteArray_Little((short) 0),
												(byte) Downloadfilename
														.getBytes().length,
												Downloadfilename.getBytes(),
												sfinfo[0].getFileSegment()));

					break;

				default:
					break;

				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Two file-segment slots; issfinfo marks which are in use by transfer channels 4 and 5.
	 */
	AVIOCTRLDEFs.FileSegmentInfo[] sfinfo = new AVIOCTRLDEFs.FileSegmentInfo[2];
	boolean[] issfinfo = new boolean[2];
	/**
	 * Expected size in bytes of the file being downloaded, set from the file download response.
	 */
	int filelength = 0;
	int dot = 1;
	/**
	 * Percent formatter used for the progress value written to the log.
	 */
	NumberFormat format = NumberFormat.getPercentInstance();
	String filename = null;

	/**
	 * true shows the cancel icon, the byte counter and the progress bar and hides the current
	 * time; false does the reverse and lets the next press of the button download again.
	 */
	public void ShowDownload(boolean isShow) {
		((TextView) findViewById(R.id.download_label)).setText(isShow ? android.R.string.cancel : R.string.playback_download);
		if (isShow) {
			download_bt.setImageResource(R.drawable.button_cancel);
			kbits_lay.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			curent_time_tv_playback.setVisibility(View.GONE);
		} else {
			// Re-arming downloadStatus here means completion, stop and timeout all leave the
			// button ready to start again.
			downloadStatus = true;
			download_bt.setImageResource(R.drawable.button_download);
			kbits_lay.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
			curent_time_tv_playback.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Timeout for a pending start. It is one shared instance, so the PLAY_START branch can cancel
	 * it with removeCallbacks. The options menu is refreshed whether or not the toast is shown.
	 */
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			if (mPlaybackChannel < 0 && mMediaState == MEDIA_STATE_OPENING) {
				mMediaState = MEDIA_STATE_STOPPED;
				Toast.makeText(PlaybackActivity.this,
						getText(R.string.tips_play_record_timeout),
						Toast.LENGTH_SHORT).show();
			}

			invalidateOptionsMenu();
		}
	};


	/**
	 * Starts a download of the given event unless one is already running. It prepares segment slot
	 * 0 on channel 4 if free, builds a display name, asks for the event file, hands the handler to
	 * the camera and arms an 18 s failure check.
	 */
	public void showStartDown(EventInfo meventinfo) {

		if (mCamera.IsDownLoading == true) {
			Toast.makeText(PlaybackActivity.this, "Downloading",
					Toast.LENGTH_SHORT).show();
		}

		else {
			if (issfinfo[0] == false) {
				sfinfo[0] = new AVIOCTRLDEFs.FileSegmentInfo();
				sfinfo[0].setSegmentindex((byte) 0);
				sfinfo[0].setSegmentoffset(0);
				sfinfo[0].setSegmentsize(0);
				sfinfo[0].setUbicChannel((byte) 0x04);
				sfinfo[0].setStatus((byte) 0);
			}

			// Event types 1, 2 and 3 give M, T and A; any other type gives an empty letter.
			String typeLetter = "";
            if (meventinfo.EventType == 1)
                typeLetter = "M";
            else if (meventinfo.EventType == 2)
                typeLetter = "T";
            else if (meventinfo.EventType == 3)
                typeLetter = "A";

			// Example: an event of type 1 lasting 30 s is named from its download time format plus
			// _30_M.mp4.
			DownloadShowname = meventinfo.EventTime.getLocalTimeDownLoadShowFormat()
                    + "_"
                    + meventinfo.Mp4Time + "_" + typeLetter + ".mp4";
			Log.e("NEW", "Downloadfilename = " + DownloadShowname
                    + "  eventInfo.EventTime.getLocalTimeDownLoadShowFormatInSecond() = "
                    + meventinfo.EventTime.getLocalTimeDownLoadShowFormatInSecond());
			if (mCamera != null) {
				AVIOCTRLDEFs.SMsgEventIoctrlDownloadReq pCmd = new AVIOCTRLDEFs.SMsgEventIoctrlDownloadReq();
				pCmd.command = 1;
				pCmd.segments = 1;
				pCmd.pktSize = 1280;
				pCmd.type = 0;
				pCmd.time = meventinfo.EventTime.getLocalTimeDownLoadShowFormatInSecond();
				pCmd.fileSegment.setSegmentindex((byte) 0);
				// event download request
				mCamera.sendIOCtrl(0,
						AVIOCTRLDEFs.IOTYPE_USER_EVENT_DOWNLOAD_REQ,
						pCmd.getData());

				Log.v("test", "IOTYPE_USER_EVENT_DOWNLOAD_REQ  ");
			}
			// The handler whose 1001 case tracks progress is given to the camera here.
			mCamera.setHandler(handler);


			// After 18 s, a download status of -1 counts as failure: the download UI is hidden,
			// the partial file is removed, the transfer is stopped and the status is set back
			// to -1.
			handler.postDelayed(new Runnable() {


				public void run() {
					if (mCamera.isIsDownLoadstatus() == -1) {

						// The camera layer writes the file under the name the camera gave it.
						String filename = Downloadfilename;
						ShowDownload(false);
						removefailfile(filename);

						mCamera.sendIOCtrl(
								mPlaybackChannel,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP,
								Packet.intToByteArray_Little(0));

						mCamera.stopDownload(mPlaybackChannel);
						Log.v("deviceinfo", " DownLoadFileListActivity.this.quit(stopShow)");

						Log.v("deviceinfo", " DownLoadFileListActivity.this.quit(sendIOCtrl)");

						mPlaybackChannel = -1;
						mCamera.IsDownLoadstatus = -1;
					}
				}
			}, 18000);
		}

	}

	/**
	 * Deletes downloadfile/<device uid>/<filename> under external storage if it exists; the result
	 * of delete is not checked.
	 */
	public void removefailfile(String filename) {
		
		  File loadfile = new File(
		 		 Environment.getExternalStorageDirectory().getAbsolutePath()
		                + "/downloadfile"  + "/"+ mCamera.getmDevUID() + "/"+ filename); 
		  
		  Log.e("NEW", " removefailfile----getFilename ="+ Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadfile"  + "/"+ mCamera.getmDevUID() + "/"+ filename); 
		  
		   if( loadfile.exists()){ 
			   loadfile.delete();
		 }
		  
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds without padding: 3725 gives 1:2:5.
	 */
	public String gettime(int seconds) {

		int h = seconds / 3600;
		int m = (seconds - h * 3600) / 60;

		String time = h + ":" + m + ":" + ((seconds - h * 3600) % 60);
		return time;
	}
    /**
     * Formats seconds as HH:mm:ss: zero or less gives 00:00:00, 59 gives 00:00:59, 3725 gives
     * 01:02:05. Above 99 hours, such as 360000 s, the value is capped at 99:59:59.
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero; negatives and values of 10 or more are returned as they
     * are, so 123 gives 123.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

	public void changeControl() {
	}

	/**
	 * Every 2 s while isRunning, writes a JPEG snapshot to LastSnapshot/<UID>/<UID>.jpg under
	 * external storage. The loop also ends if the thread is found interrupted at the top of a
	 * pass.
	 */
	public void SaveImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true && isRunning == true) {
					if (Thread.interrupted())
						break;
					try {

						Thread.sleep(2000);

						if (isRunning == true) {
							// Snapshots are taken only while the camera's UID equals deviceInf's;
							// a null deviceInf throws NullPointerException, which is caught and
							// the loop goes on.
							if (mCamera != null
									&& mCamera.getUID().equals(
											deviceInf.UID)) {
								File imgFile = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/LastSnapshot/"
										+ deviceInf.UID
										+ File.separator + deviceInf.UID + ".jpg");
								// When the file already exists the snapshot comes from
								// mPlaybackChannel; otherwise the folder is created and
								// deviceInf.channelIndex is used.
								if (imgFile.exists()) {
									if (mCamera != null) {
										Bitmap lastbitmap = mCamera
												.Snapshot(mPlaybackChannel);

										if (lastbitmap == null)
											Log.e("NEW",
													"lastbitmap == null in snapshoot");
										else
											saveImage(imgFile, lastbitmap);
									} else
										Log.e("NEW", "cam = null");
								}

								else {
									File folder = imgFile.getParentFile();
									Log.e("NEW", "imgFile.exists() " + folder);
									folder.mkdirs();
									if (mCamera != null) {
										Bitmap lastbitmap = mCamera
												.Snapshot(deviceInf.channelIndex);

										if (lastbitmap == null)
											Log.e("NEW",
													"lastbitmap is  null in save");
										else
											saveImage(imgFile, lastbitmap);
									} else
										Log.e("NEW", "camra is  null");
								}
							} else
								Log.e("NEW", "cameraList.size() > 0");
						} else
							Log.e("NEW", "isrecording null");

					} catch (InterruptedException e) {

					} catch (NullPointerException e) {

					} catch (ArrayIndexOutOfBoundsException e) {

					}

				}
			}
		}).start();
	}

	/**
	 * Creates the parent folders and the file, then writes the bitmap as JPEG at quality 99. It
	 * returns false only when the bitmap is recycled at entry; a file that cannot be opened still
	 * returns true.
	 */
	public boolean saveImage(File f, Bitmap mBitmap) {
		if (mBitmap.isRecycled())
			return false;
		try {

			File parent = f.getParentFile();
			if (parent.exists()) {

			} else {
				if (!parent.mkdirs()) {

				}
			}
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (!mBitmap.isRecycled() && fOut != null) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
			try {

				Log.e("NEW", "image saved");

				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Every 100 ms while isRunning, updates the connection indicators on the main thread. offline
	 * shows the refresh button, lineing shows the spinner, and online hides both, in that order of
	 * priority.
	 */
	private void ticTak() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				while (true && isRunning == true) {

					if (Thread.interrupted())
						break;
					try {
						Thread.sleep(100);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (mCamera != null && deviceInf != null) {

									if (deviceInf.offline) {
										refresh_bt_preview
												.setVisibility(View.VISIBLE);
										progress_bar_preview
												.setVisibility(View.GONE);
									} else if (deviceInf.lineing) {
										progress_bar_preview
												.setVisibility(View.VISIBLE);
										refresh_bt_preview
												.setVisibility(View.GONE);
									} else if (deviceInf.online) {
										progress_bar_preview
												.setVisibility(View.GONE);
										refresh_bt_preview
												.setVisibility(View.GONE);
									}
									// The refresh label copies the refresh button's visibility on
									// every pass.
									findViewById(R.id.refresh_label).setVisibility(refresh_bt_preview.getVisibility());

								}

							}
						});
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}
		}).start();

	}
	
	/**
	 * Click handler shared by the download, refresh, next, pause and previous controls in both
	 * layouts.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			
			case R.id.download_bt:
				// The first press switches the views to download mode, clears the file list and
				// starts the event at position; a second press only resets the button and views
				// through ShowDownload.
				if (downloadStatus) {

					if (SFileInfoList == null)
						SFileInfoList = new ArrayList<AVIOCTRLDEFs.SFileInfo>();
					SFileInfoList.clear();

					ShowDownload(true);

					Log.e("NEW", "position of download video " + position);
					EventInfo meventinfo = listItems.get(position);

					showStartDown(meventinfo);
					downloadStatus = false;

				} else {

					downloadStatus = true;
					ShowDownload(false);
				}

				break;
			// Refresh restarts this screen with the same extras and finishes the current one.
			case R.id.refreshBtM:
			case R.id.refresh_bt_preview:

				Intent intent = new Intent(PlaybackActivity.this, PlaybackActivity.class)
						.putExtras(bundle);
				startActivity(intent);
				finish();

				break;
			// Example: with five events and position 4, position becomes 5, which is past index 4,
			// so it wraps to 0.
			case R.id.next:

				nowtime = System.currentTimeMillis();
				if (nowtime - lasttime > 1500) {
					lasttime = nowtime;

					// Wraps from the last event, or the load-more row after it, to the first. The
					// empty-list check comes after the index change, so an empty list leaves
					// position at 0 and returns.
					position = position + 1;
					if (position > listItems.size() - 1 || listItems.get(position).getFlag() == 1) {
						position = 0;
					}

					if (listItems.size() == 0) {
						Log.v("deviceinfo",
								" PlaybackActivity.this.SMsgAVIoctrlPlayRecord EventListActivity.list.size()==0");
						return;
					}
					Log.v("deviceinfo",
							" PlaybackActivity.this.SMsgAVIoctrlPlayRecord  position ="
                                    + position);
					EventInfo meventinfo = listItems.get(position);

					if (monitor != null)
						monitor.deattachCamera();
					Log.v("deviceinfo", " PlaybackActivity.this.quit(2)");
					// The old event is stopped with its own time before mEvtTime2 is replaced
					// below.
					if (mCamera != null && mPlaybackChannel >= 0) {
						mCamera.stopListening(mPlaybackChannel);
						mCamera.stopShow(mPlaybackChannel);
						mCamera.stop(mPlaybackChannel);
						mCamera.ClearBuf(mPlaybackChannel);
						mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
								AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
										.parseContent(
												mCameraChannel,
												AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
												0, mEvtTime2.toByteArray()));
						mPlaybackChannel = -1;
					}

					if (mCamera != null) {
						try {
							// The new event is started with its own time bytes, and the shared
							// timeout is armed.
							mCamera.sendIOCtrl(
									0,
									AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
									AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
											.parseContent(
											mCameraChannel,
											AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
											0, meventinfo.EventTime.toByteArray()));
							Log.v("deviceinfo",
									" PlaybackActivity.this.SMsgAVIoctrlPlayRecord mCamera != null");
							mMediaState = MEDIA_STATE_OPENING;
							handler.postDelayed(runnableRef, 5000);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					mEvtTime2 = new AVIOCTRLDEFs.STimeDay(meventinfo.EventTime.toByteArray());
					currentseek = lastframerate = 0;
					if (txtEventTime != null)
						txtEventTime.setText(meventinfo.EventTime
								.getLocalTime());
					mSeekBar.setProgress(0);
					mSeekBar.setMax(meventinfo.Mp4Time);
					Log.v("deviceinfo",
							" PlaybackActivity.this.meventinfo.Mp4Time="
                                    + meventinfo.Mp4Time);
					totalTime.setText(secToTime(meventinfo.Mp4Time + 1));
					nowTime.setText("" + secToTime(0));
					pause.setImageResource(R.drawable.call_hang_up);
				}

				break;
			// Only the request is sent here; the state and Monitor change when the camera's PAUSE
			// answer reaches the handler.
			case R.id.pause:
				if (mCamera != null) {

					mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									mCameraChannel,
									AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0,
									mEvtTime2.toByteArray()));
				}

				break;

			// Example: with six rows whose last has flag 1 and position 0, position goes to -1,
			// wraps to 5, then steps back to 4.
			case R.id.previous:

				nowtime = System.currentTimeMillis();
				if (nowtime - lasttime > 1500) {
					lasttime = nowtime;

					// Wraps from the first event to the last, stepping over the load-more row; an
					// empty list leaves position at -1 and returns.
					position = position - 1;
					if (position < 0) {
						position = listItems.size() - 1;
					}
					// The position > 0 guard keeps row 0 from being skipped.
					if (position > 0 && listItems.get(position).getFlag() == 1)
						position--;

					if (listItems.size() == 0) {
						Log.v("deviceinfo",
								" PlaybackActivity.this.SMsgAVIoctrlPlayRecord EventListActivity.list.size()==0");
						return;
					}
					EventInfo meventinfo = listItems.get(position);

					if (monitor != null)
						monitor.deattachCamera();
					Log.v("deviceinfo", " PlaybackActivity.this.quit(2) position ="
                            + position);
					if (mCamera != null && mPlaybackChannel >= 0) {
						mCamera.stopListening(mPlaybackChannel);
						mCamera.stopShow(mPlaybackChannel);
						mCamera.stop(mPlaybackChannel);
						mCamera.ClearBuf(mPlaybackChannel);
						mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
								AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
										.parseContent(
												mCameraChannel,
												AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
												0, mEvtTime2.toByteArray()));
						mPlaybackChannel = -1;
					}

					if (mCamera != null) {
						Log.v("deviceinfo",
								" PlaybackActivity.(mCamera != null) ");
						mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
								AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
										.parseContent(
											mCameraChannel,
											AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
                                                0, meventinfo.EventTime.toByteArray()));

						mMediaState = MEDIA_STATE_OPENING;
						handler.postDelayed(runnableRef, 5000);
					}
					// As in next, the seek base, frame-rate baseline, seek bar and time labels
					// start again for the new event.
					mEvtTime2 = new AVIOCTRLDEFs.STimeDay(meventinfo.EventTime.toByteArray());
					currentseek = lastframerate = 0;
					if (txtEventTime != null)
						txtEventTime.setText(meventinfo.EventTime
								.getLocalTime());
					mSeekBar.setProgress(0);
					Log.v("deviceinfo",
							" PlaybackActivity meventinfo.Mp4Time = "
                                    + meventinfo.Mp4Time);
					mSeekBar.setMax(meventinfo.Mp4Time);
					totalTime.setText(secToTime(meventinfo.Mp4Time + 1));
					nowTime.setText("" + secToTime(0));
					pause.setImageResource(R.drawable.call_hang_up);
				}

				break;

			}

		}

	};

}
