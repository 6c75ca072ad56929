/*
 * Shows the chosen camera's live video above a grid of saved camera tiles and keeps each tile's
 * connection state current. The saved rows are read once from the device table into the static
 * DeviceList and cameraList, each camera is connected, and this fragment listens to it. Camera
 * callbacks only post messages to a main-looper handler. The handler finds the device and camera
 * by UID, updates the tile's status flags and refreshes the adapter. Selecting a tile stores both
 * its index and its DeviceInfo, so the index can be found again after the list changes while the
 * screen is paused.
 */
package com.welvirel.capturecam.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseContentFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.manager.NotificationTagManager;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.UbiaApplication;
import com.welvirel.capturecam.WizardActivity;
import com.welvirel.capturecam.ui.adapter.DeviceListAdapter;
import com.welvirel.capturecam2.R;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The main screen: a live preview of the selected camera above the 2x2 grid of the saved
 * cameras. The cameras are read from the device table once and connected; every screen finds
 * them in cameraList / DeviceList, the same lists as UbiaApplication's.
 */
public class MainCameraFragment extends BaseContentFragment implements IRegisterIOTCListener {

	/**
	 * These fields hold the application's list objects themselves, so adds and clears made here
	 * are seen through UbiaApplication too.
	 */
	public static List<MyCamera> cameraList = UbiaApplication.CameraList;
	public static List<DeviceInfo> DeviceList = UbiaApplication.myDeviceList;

	static final int REQUEST_WIZARD = 1;
	/**
	 * Both message codes lie above the small status codes the switch handles. The handler tests
	 * them first, so a clash would swallow a session or channel result.
	 */
	public static final int MSG_REMOVED = 1408;
	static final int MSG_FRAME = 9001;

	ImageView refresh_preview;
	ImageView rec_img;
	TextView data_text;
	TextView temperat_text;
	ProgressBar progress_bar_preview;
	LinearLayout data_lay;
	LinearLayout rec_layout;
	RelativeLayout timeBar;
	GridView listView;
	Monitor monitor;

	private Unbinder unbinder;
	private DeviceListAdapter adapter;
	/**
	 * -1 means no tile is selected; onResume and removed keep it in step with DeviceList.
	 */
	private int selectedIndex = -1;
	private DeviceInfo selectedDevice;
	private MyCamera shownCamera;
	private int shownChannel;

	/**
	 * Runs on the main looper, so its UI changes happen there whichever thread a camera callback
	 * came from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued after the fragment has left its activity are dropped, since
			// setState reads strings through the fragment.
			if (!isAdded())
				return;
			if (msg.what == MSG_REMOVED) {
				removed(msg.getData().getInt("position"));
				return;
			}
			if (msg.what == MSG_FRAME) {
				// Frames from a camera that is not being previewed leave the spinner alone.
				if (msg.obj == shownCamera)
					progress_bar_preview.setVisibility(View.GONE);
				return;
			}
			// Every other what is a status code posted by post(), with the camera's UID in the
			// bundle. An unknown UID ends here without any change.
			String uid = msg.getData().getString("requestDevice");
			DeviceInfo device = findDevice(uid);
			MyCamera camera = findCamera(uid);
			if (device == null)
				return;
			switch (msg.what) {
			case 1:
				// Code 1 marks the tile as connecting only while the session or channel 0 is down,
				// so a fully connected tile keeps its state.
				if (camera != null && (!camera.isSessionConnected() || !camera.isChannelConnected(0)))
					setState(device, R.string.state_connecting, false, false, true);
				break;
			case 2:
				if (camera != null && camera.isSessionConnected() && camera.isChannelConnected(0)) {
					setState(device, R.string.state_connected, true, false, false);
					// A camera selected while it was still connecting shows its video now.
					if (camera == shownCamera)
						camera.startShow(shownChannel, true);
				}
				break;
			case 3:
			case 6:
				// Codes 3 and 6 lead to the same disconnected state.
				setState(device, R.string.state_disconnected, false, true, false);
				break;
			case 4:
				setState(device, R.string.connstus_unknown_device, false, true, false);
				break;
			case 5:
				setState(device, R.string.connstus_wrong_password, false, true, false);
				if (camera != null)
					camera.disconnect();
				break;
			case 8:
				setState(device, R.string.connstus_connection_failed, false, true, false);
				break;
			default:
				// Codes not listed change nothing and skip the adapter refresh.
				return;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_camera, container, false);
		unbinder = ButterKnife.bind(this, view);
		// The lists are static and outlive this view, so the table is read and the cameras
		// connected only on the first build; later builds reuse what is already there.
		if (DeviceList.isEmpty())
			loadCameras();
		adapter = new DeviceListAdapter(getActivity(), DeviceList, getActivity(), cameraList, this, handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A position past the last device opens the wizard instead of selecting a tile.
				if (position < DeviceList.size())
					select(position);
				else
					addCamera();
			}
		});
		refresh_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is nothing to reconnect until a tile has been selected.
				if (selectedIndex >= 0)
					reconnect(selectedIndex);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cameras added from the camera list report to this screen too.
		for (MyCamera camera : cameraList)
			camera.registerIOTCListener(this);
		adapter.notifyDataSetChanged();
		// The device is looked up again because the list may have changed while paused. With the
		// device selected at index 2 and the one at index 0 removed, the index becomes 1; a
		// removed device, or no selection, gives -1 and no preview.
		selectedIndex = DeviceList.indexOf(selectedDevice);
		adapter.setSelectedIndex(selectedIndex);
		if (selectedIndex >= 0)
			showPreview(selectedIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The stream stops whenever the screen is not in front; onResume starts it again.
		stopPreview();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registering done in onResume and connectCamera.
		for (MyCamera camera : cameraList)
			camera.unregisterIOTCListener(this);
		unbinder.unbind();
	}

	/** Reads the saved cameras and connects each one. */
	private void loadCameras() {
		for (DeviceInfo device : readDevices(getActivity(), null, null)) {
			connectCamera(device);
			// Cameras with alarm set also get a notification tag under their UID.
			if (device.isAlarm)
				NotificationTagManager.getInstance().addTag(device.UID);
		}
	}

	/** The rows of the device table (all, or those the selection picks), in _id order. */
	public static List<DeviceInfo> readDevices(Context context, String selection, String[] selectionArgs) {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
		Cursor cursor = db.query("device", new String[] { "_id", "dev_nickname", "dev_uid", "view_acc", "view_pwd",
				"camera_channel", "public", "private", "share", "location", "alarm", "my", "share_user", "share_msg",
				"event_notification" }, selection, selectionArgs, null, null, "_id");
		while (cursor.moveToNext()) {
			// Cursor indexes follow the projection order, so 9 is location and 14 is
			// event_notification. Integer flags count as true only when exactly 1. Columns 7 and 6
			// are passed in that order.
			DeviceInfo device = new DeviceInfo(cursor.getLong(0), null, cursor.getString(1), cursor.getString(2),
					cursor.getString(9), cursor.getString(3), cursor.getString(4), cursor.getInt(5),
					cursor.getInt(7) == 1, cursor.getInt(6) == 1, cursor.getInt(8) == 1, cursor.getInt(10) == 1,
					cursor.getInt(11) == 1, cursor.getString(12), cursor.getString(13));
			device.EventNotification = cursor.getInt(14);
			devices.add(device);
		}
		// Cursor and database are closed before returning. A null selection reads every row.
		cursor.close();
		db.close();
		return devices;
	}

	/** The connect sequence of the app: connect, start channel 0, ask for the camera's basics. */
	private void connectCamera(DeviceInfo device) {
		MyCamera camera = new MyCamera(device.nickName, device.UID, device.viewAccount, device.viewPassword);
		device.UUID = camera.getUUID();
		// Device and camera are appended to their lists in the same call. Lookups pair them by
		// UID, ignoring case, and not by index.
		DeviceList.add(device);
		camera.registerIOTCListener(this);
		start(camera, device);
		camera.LastAudioMode = 1;
		cameraList.add(camera);
	}

	/**
	 * Used by both connectCamera and reconnect, so a reconnect repeats the four channel 0 requests
	 * after the session and channel are restarted.
	 */
	private static void start(MyCamera camera, DeviceInfo device) {
		camera.connect(device.UID);
		camera.start(0, device.viewAccount, device.viewPassword);
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
	}

	/** Reconnects the camera of a tile, as the camera list's reconnect does. */
	public void reconnect(int position) {
		DeviceInfo device = DeviceList.get(position);
		MyCamera camera = findCamera(device.UID);
		if (camera == null)
			return;
		// The shown camera is detached first and, when its tile is still selected, shown again
		// after the restart, so the monitor is attached again.
		if (camera == shownCamera)
			stopPreview();
		camera.disconnect();
		start(camera, device);
		if (position == selectedIndex)
			showPreview(position);
	}

	private void select(int position) {
		selectedIndex = position;
		// The device is kept as well, so onResume can find the tile's new index.
		selectedDevice = DeviceList.get(position);
		adapter.setSelectedIndex(position);
		adapter.notifyDataSetChanged();
		showPreview(position);
	}

	private void showPreview(int position) {
		// Only one camera is shown at a time. A device without a camera leaves the preview empty.
		stopPreview();
		DeviceInfo device = DeviceList.get(position);
		MyCamera camera = findCamera(device.UID);
		if (camera == null)
			return;
		shownCamera = camera;
		// Remembered for stopShow, since stopPreview does not get the position.
		shownChannel = device.channelIndex;
		// The spinner shows on a connected channel until MSG_FRAME reports a frame from this
		// camera. An unconnected channel shows none, and case 2 starts its video later.
		progress_bar_preview.setVisibility(camera.isChannelConnected(shownChannel) ? View.VISIBLE : View.GONE);
		monitor.mEnableDither = camera.mEnableDither;
		monitor.attachCamera(camera, device.channelIndex);
		camera.startShow(device.channelIndex, true);
	}

	private void stopPreview() {
		// Returning early when nothing is shown lets showPreview and reconnect call this freely.
		if (shownCamera == null)
			return;
		shownCamera.stopShow(shownChannel);
		monitor.deattachCamera();
		progress_bar_preview.setVisibility(View.GONE);
		shownCamera = null;
	}

	private void addCamera() {
		Intent intent = new Intent(getActivity(), WizardActivity.class);
		intent.putExtra(WizardActivity.BUNDLE_KEY_CAN_SKIP, true);
		intent.putExtra("no_prew", "main");
		intent.putExtra("page_index", 1);
		// The UIDs let the wizard mark cameras that are already saved. The request code is matched
		// in onActivityResult.
		intent.putStringArrayListExtra(WizardActivity.BUNDLE_KEY_UID, savedUids());
		startActivityForResult(intent, REQUEST_WIZARD);
	}

	/** The UIDs of the saved cameras, which the wizard's LAN search shows greyed. */
	public static ArrayList<String> savedUids() {
		ArrayList<String> uids = new ArrayList<String>();
		for (DeviceInfo device : DeviceList)
			uids.add(device.UID);
		return uids;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_WIZARD || resultCode != Activity.RESULT_OK || data == null
				|| !data.hasExtra(WizardActivity.BUNDLE_KEY_CAMERA_ID))
			return;
		// Only the row with that _id is read, connected and appended to both lists. An id that
		// matches no row adds nothing.
		long id = data.getLongExtra(WizardActivity.BUNDLE_KEY_CAMERA_ID, -1);
		for (DeviceInfo device : readDevices(getActivity(), "_id = ?", new String[] { String.valueOf(id) }))
			connectCamera(device);
		adapter.notifyDataSetChanged();
	}

	/** A tile's camera was removed (its rows and files are gone, the lists hold it no more). */
	private void removed(int position) {
		// Worked cases, with tile 3 selected: removing 3 stops the preview and clears the
		// selection, removing 1 shifts it to 2, and removing 4 leaves it alone.
		if (position == selectedIndex) {
			stopPreview();
			selectedIndex = -1;
		} else if (position < selectedIndex) {
			selectedIndex--;
		}
		adapter.setSelectedIndex(selectedIndex);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each call in this class sets exactly one of the three flags, so a tile is online, offline or
	 * connecting.
	 */
	private void setState(DeviceInfo device, int status, boolean online, boolean offline, boolean lineing) {
		device.Status = getString(status);
		device.online = online;
		device.offline = offline;
		device.lineing = lineing;
	}

	private static DeviceInfo findDevice(String uid) {
		// The first device whose UID matches, ignoring case, is returned; null when none does.
		synchronized (DeviceList) {
			for (DeviceInfo device : DeviceList) {
				if (device.UID.equalsIgnoreCase(uid))
					return device;
			}
		}
		return null;
	}

	private static MyCamera findCamera(String uid) {
		for (MyCamera camera : cameraList) {
			if (camera.getUID().equalsIgnoreCase(uid))
				return camera;
		}
		return null;
	}

	/**
	 * Session and channel results both become messages whose what is the result code, so one
	 * switch handles both; the channel number is not passed on. The cast holds for the MyCamera
	 * instances this fragment registers on.
	 */
	private void post(Camera camera, int what) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("requestDevice", ((MyCamera) camera).getUID());
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		post(camera, resultCode);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		post(camera, resultCode);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Only the camera goes along as obj; this screen does not use the bitmap.
		handler.obtainMessage(MSG_FRAME, camera).sendToTarget();
	}

	/**
	 * Frame statistics and IO control replies are not used by this screen.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void receiveCameraCtl(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
