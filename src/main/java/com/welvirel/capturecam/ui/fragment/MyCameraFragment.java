/*
 * Keeps the camera list screen in step with the process-wide device lists in UbiaApplication:
 * myDeviceList holds one DeviceInfo per row and CameraList holds the matching MyCamera at the same
 * index. Cameras come from the local "device" table, from a server UID list, or from the add
 * screen; each is registered with this fragment as its IOTC listener, connected, started on
 * channel 0 and sent four start-up requests. Camera callbacks arrive on SDK threads and are
 * repackaged as Messages for the Handler, which finds the device by UID, updates its Status and
 * online flags, may schedule a delayed reconnect, and refreshes the adapter. Context-menu and
 * server-reply code index both lists by the same list position, so every add or remove must touch
 * both lists at the same index.
 */
package com.welvirel.capturecam.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.welvirel.capturecam.AddDeviceActivity;
import com.welvirel.capturecam.EditDeviceActivity;
import com.welvirel.capturecam.LiveViewMinimalActivity;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.UbiaApplication;
import com.welvirel.capturecam2.R;
import com.squareup.otto.Subscribe;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.base.BaseContentFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceSearchResult;
import com.sylato.db.DatabaseManager;
import com.sylato.http.HttpClient;
import com.sylato.manager.NotificationTagManager;
import com.sylato.otto.message.DeviceRemoveMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's cameras, connects to each of them and shows their
 * connection state. Items offer a context menu to reconnect, edit or remove.
 */
public class MyCameraFragment extends BaseContentFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, IRegisterIOTCListener {

	/**
	 * Request codes for startActivityForResult; the add flow itself uses the literal code 0 and
	 * the edit screen uses 2.
	 */
	private static final int CAMERA_SCAN_ADD_REQUEST = 201;
	private static final int LIVE_VIEW_REQUEST = 202;
	private static final int CAMERA_SCAN_REQUEST = 203;

	private static final int MENU_SETTING = 0;
	private static final int MENU_QUIT = 4;
	private static final int MENU_ADD = 1;
	private static final int MENU_RECONNECT = 2;
	/**
	 * MENU_DELETE has the same value as MENU_ADD, and MENU_SETTING is 0. onContextItemSelected
	 * switches on MENU_SETTING, MENU_DELETE and MENU_RECONNECT.
	 */
	private static final int MENU_DELETE = 1;

	private static String TAG = "MyCameraListFragment";

	protected static final int LIVE_VIEW_RETURN_MESSAGE = -999;
	/**
	 * Lazily filled by getInstance, so every caller of getInstance shares this one fragment
	 * object.
	 */
	public static MyCameraFragment myCameraFragment;
	/**
	 * Shared by every adapter; while it is non-zero, getView leaves each row's status text and
	 * colour as they were.
	 */
	public static int nShowMessageCount = 0;

	/**
	 * Read from the helper config in onCreate; mAccount names the user in every server request
	 * made here.
	 */
	private String mAccount;
	private String mPassword;
	private CameraAdapter mAdapter;

	private ListView mListView;

	private ViewGroup mRootView;
	private View mEmptyLayout;

	/**
	 * One client for the list, remove and share-remove requests; replies come back through
	 * JsonHttpResponseHandler callbacks.
	 */
	private HttpClient mHttpClient = new HttpClient();

	private static boolean mCameraLoaded = false;

	/**
	 * Creates the instance on the first call and returns the same one afterwards; there is no
	 * locking, so it is meant for one thread.
	 */
	public static MyCameraFragment getInstance() {
		if (myCameraFragment == null) {
			myCameraFragment = new MyCameraFragment();
		}
		return myCameraFragment;
	}

	/**
	 * Maps an event code to a localized label; code 0 is the only one whose text depends on
	 * onlyString (the "all" label when true, full-time recording when false). For example, evt 16
	 * gives the reboot label and any unlisted code such as 9 gives an empty string.
	 */
	public final static String getEventType(Context context, int evt,
			boolean onlyString) {
		String evtString;
		switch (evt) {
		case 0:
			if (onlyString) {
				evtString = context.getText(R.string.evttype_all).toString();
			} else {
				evtString = context.getText(
						R.string.evttype_fulltime_recording).toString();
			}
			break;
		case 1:
			evtString = context.getText(R.string.evttype_motion_detection)
					.toString();
			break;
		case 2:
			evtString = context.getText(
					R.string.evttype_fulltime_recording).toString();
			break;
		case 3:
			evtString = context.getText(R.string.evttype_io_alarm).toString();
			break;
		case 4:
			evtString = context.getText(R.string.evttype_motion_pass)
					.toString();
			break;
		case 5:
			evtString = context.getText(R.string.evttype_video_resume)
					.toString();
			break;
		case 6:
			evtString = context.getText(R.string.evttype_io_alarm_pass)
					.toString();
			break;
		case 7:
			evtString = context.getText(R.string.evttype_video_lost).toString();
			break;
		case 16:
			evtString = context.getText(R.string.evttype_expt_reboot)
					.toString();
			break;
		case 17:
			evtString = context.getText(R.string.evttype_sd_fault).toString();
			break;
		default:
			evtString = "";
			break;
		}
		return evtString;
	}

	/**
	 * Starts a background thread. It sleeps one second per loop and, when the count reaches
	 * exactly 30, reconnects the camera once, re-sends the four start-up requests and ends.
	 */
	private void checkWiFi(final Camera cam, final DeviceInfo di) {
		// The thread holds cam and di directly, so a camera removed from CameraList within the 30
		// seconds is still reconnected.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int connectCnt = 0;
				while (true) {
					// If sleep throws, connectCnt is not advanced, so the loop runs one more pass
					// before reaching 30.
					try {
						Thread.sleep(1000);
						connectCnt++;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// reconnect after 30 seconds and request device info,
					// streams, audio format and time zone again
					if (connectCnt == 30) {
						cam.disconnect();
						cam.connect(di.UID);
						cam.start(0, di.viewAccount, di.viewPassword);
						cam.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
						cam.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
										.parseContent());
						cam.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
										.parseContent());
						cam.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
										.parseContent());
						break;
					}

				}
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getHelper().getConfig("TOKEN");
		getHelper().getConfig("TOKEN_SECRET");

		// Only the account and password values are kept; the two token reads above store nothing.
		mAccount = getHelper().getConfig("USER_NAME");
		mPassword = getHelper().getConfig("USER_PASSWORD");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter wraps the shared myDeviceList itself, so any change to that list shows after
		// notifyDataSetChanged.
		mAdapter = new CameraAdapter(this.getActivity(),
				UbiaApplication.myDeviceList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(mEmptyLayout);
		mListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						Log.d(TAG,
								String.format("Camera selected: %d", position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

	}

	public void add_camera() {
		Log.i("mycamera", "add_camera...................");
		// Opens the add screen only while fewer than 4 cameras exist; its result comes back to
		// onActivityResult under request code 0.
		if (UbiaApplication.CameraList.size() < 4) {// 设置最多能添加Camera的个数
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddDeviceActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	private void loadMyCameraListFromWebServer() {
		// Stops, disconnects and unregisters each camera before both lists are cleared, so old
		// cameras send no more callbacks into the handler.
		for (int i = 0; i < UbiaApplication.myDeviceList.size(); i++) {
			MyCamera camera = UbiaApplication.CameraList.get(i);
			camera.stop(0);
			camera.disconnect();
			camera.unregisterIOTCListener(this);
		}
		UbiaApplication.myDeviceList.clear();
		UbiaApplication.CameraList.clear();
		// The request is asynchronous; until onSuccess runs, both lists are empty and the list
		// shows its empty view.
		mHttpClient.getMyDeviceList(mAccount, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				if (UbiaApplication.myDeviceList.size() == 0) {
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statsCode, JSONObject jo) {
				super.onSuccess(statsCode, jo);
				Log.d("mycamera", "getAntsApplication.myDeviceList received");

				// A reply without "UID_list" leaves the lists empty; with it, parseMyUidList
				// connects each camera and the adapter is refreshed.
				JSONArray ja = jo.optJSONArray("UID_list");
				if (ja != null) {
					parseMyUidList(ja);
					mAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(Throwable e, JSONObject error) {
				super.onFailure(e, error);
			}
		});
	}

	/**
	 * Parses the user's own device list and connects to each camera.
	 */
	protected List<DeviceInfo> parseMyUidList(JSONArray jsonList) {
		// Missing JSON fields become empty strings or false through optString and optBoolean. A
		// JSONException from getJSONObject ends the loop, but cameras built before it stay
		// connected and in CameraList.
		List<DeviceInfo> result = new ArrayList<DeviceInfo>();
		JSONObject jo;
		try {
			for (int i = 0; i < jsonList.length(); i++) {
				jo = jsonList.getJSONObject(i);
				String UID = jo.optString("UID");
				String NickName = jo.optString("Name");
				String ACC = jo.optString("LoginID");
				String PWD = jo.optString("Password");
				String location = jo.optString("Location");
				boolean isPrivate = jo.optBoolean("private");
				boolean isPublic = jo.optBoolean("public");
				boolean isShare = jo.optBoolean("share");
				boolean online = jo.optBoolean("online");
				Log.i("mycamera", UID);
				DeviceInfo di = new DeviceInfo(UID, NickName, location,
						isPrivate, isPublic, isShare, online);
				// Marks the entry as the user's own, which makes the context-menu delete take the
				// doDeleteMyDevice path.
				di.isMy = true;
				di.viewAccount = ACC;
				di.viewPassword = PWD;
				MyCamera mMyCamera = new MyCamera(NickName, UID, ACC, PWD);
				// The DeviceInfo takes the camera's UUID so other screens can match the two
				// objects.
				di.UUID = mMyCamera.getUUID();
				result.add(di);
				// Registers before connecting so that no session or channel callback is missed.
				mMyCamera.registerIOTCListener(this);
				mMyCamera.connect(UID);

				// start on channel 0 has to follow connect, and the IOCtrl requests go out on that
				// channel, so this order matters.
				mMyCamera.start(0, ACC, PWD);

				mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
								.parseContent());
				mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

				mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());
				mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

				mMyCamera.LastAudioMode = 1;
				// The cameras go only into CameraList; the DeviceInfo objects are handed back
				// through the returned list.
				UbiaApplication.CameraList.add(mMyCamera);

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	protected List<DeviceInfo> parseShareUidList(JSONArray jsonList) {
		// Builds entries for devices shared with the user; no MyCamera is created and nothing is
		// connected.
		List<DeviceInfo> result = new ArrayList<DeviceInfo>();
		JSONObject jo;
		try {
			for (int i = 0; i < jsonList.length(); i++) {
				jo = jsonList.getJSONObject(i);
				String UID = jo.optString("UID");
				String NickName = jo.optString("Name");
				String location = jo.optString("Location");
				String share_user = jo.optString("webaccount");
				String share_msg = jo.optString("message");
				boolean online = jo.optBoolean("online");
				DeviceInfo di = new DeviceInfo(UID, NickName, location,
						share_user, share_msg, online);
				result.add(di);

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	private void initCameraList() {
		Log.i(TAG, "INTO METHOD >>>initCameraList");
		// Only myDeviceList is cleared here before rows are appended to both lists.
		UbiaApplication.myDeviceList.clear();
		DatabaseManager dbManager = new DatabaseManager(getActivity());
		SQLiteDatabase mDatabase = dbManager.getReadableDatabase();
		// Rows are read in _id order, and the getX indices below follow the order of this column
		// array, so the two must change together.
		Cursor cursor = mDatabase.query(
				"device", new String[] {
						"_id", "dev_nickname", "dev_uid",
						"view_acc", "view_pwd", "camera_channel", "public",
						"private", "share", "location", "alarm", "my",
						"share_user", "share_msg" }, null, null, null, null,
				"_id");
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			String nickname = cursor.getString(1);
			String dev_uid = cursor.getString(2);
			String acc = cursor.getString(3);
			String pwd = cursor.getString(4);
			int channel = cursor.getInt(5);
			// Flag columns are stored as integers; only the value 1 reads as true and every other
			// value as false.
			boolean isPublic = cursor.getInt(6) == 1 ? true : false;
			boolean isPrivate = cursor.getInt(7) == 1 ? true : false;
			boolean isShare = cursor.getInt(8) == 1 ? true : false;
			String location = cursor.getString(9);
			boolean isAlarm = cursor.getInt(10) == 1 ? true : false;
			boolean isMy = cursor.getInt(11) == 1 ? true : false;
			String share_user = cursor.getString(12);
			String share_msg = cursor.getString(13);
			Log.i(TAG, "nickname:" + nickname + " ,dev_uid:" + dev_uid
					+ " ,acc:" + acc);

			// Each row is paired with a new camera whose UUID goes into the DeviceInfo, and both
			// are appended at the same index.
			MyCamera mMyCamera = new MyCamera(nickname, dev_uid, acc, pwd);
			DeviceInfo di = new DeviceInfo(id, mMyCamera.getUUID(), nickname,
					dev_uid, location, acc, pwd, channel, isPrivate, isPublic,
					isShare, isAlarm, isMy, share_user, share_msg);
			UbiaApplication.myDeviceList.add(di);

			mMyCamera.registerIOTCListener(this);
			mMyCamera.connect(dev_uid);

			mMyCamera.start(0, acc, pwd);
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
							.parseContent());
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

			mMyCamera.LastAudioMode = 1;
			UbiaApplication.CameraList.add(mMyCamera);

			// Keeps notification tags matching the stored alarm flag: enabled devices get a tag
			// for their UID and disabled ones lose it.
			if (isAlarm) {
				NotificationTagManager.getInstance().addTag(dev_uid);
			} else {
				NotificationTagManager.getInstance().removeTag(dev_uid);
			}
		}
		// The cursor and the database are closed only after the loop, so every camera has been
		// started before they close.
		cursor.close();
		mDatabase.close();

	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		// Has to be set for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		View view = View.inflate(this.getActivity(), R.layout.camera_list, null);
		mRootView = (ViewGroup) view;
		mListView = (ListView) view.findViewById(R.id.list);

		mListView.getChoiceMode();
		view.findViewById(R.id.btnAddDevice).setOnClickListener(this);
		mEmptyLayout = view.findViewById(R.id.empty_layout);
		// Long-pressing a row now calls onCreateContextMenu, and the choice comes back to
		// onContextItemSelected with the row position.
		registerForContextMenu(mListView);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem add = menu.add(0, MENU_ADD, 0, R.string.action_add_camera);
		add.setIcon(R.drawable.ic_menu_add);
		add.setIcon(R.drawable.add_normal);
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		BaseActionBarActivity.showTitleWithIcon(getActivity(), menu, add);
	}

	private boolean isNetworkAvailable() {
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		manager.getActiveNetworkInfo();
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		case MENU_ADD:
			// Same 4-camera limit and request code 0 as add_camera; the item still falls through
			// to the superclass handler.
			if (UbiaApplication.CameraList.size() < 4) {// 设置最多能添加Camera的个数
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddDeviceActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_RECONNECT, 0, getString(R.string.ctxReconnect));
		menu.add(0, MENU_SETTING, 0, getString(R.string.ctxEditCamera));
		menu.add(0, MENU_DELETE, 0, getString(R.string.ctxRemoveCamera));
		menu.setHeaderTitle(R.string.title_operation);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu info only carries a row position; the code reads both lists at that index,
		// which relies on them being aligned.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;
		final DeviceInfo deviceInfo = UbiaApplication.myDeviceList.get(pos);
		final MyCamera camera = UbiaApplication.CameraList.get(pos);
		switch (item.getItemId()) {

		case MENU_SETTING: {
			// edit
			Bundle extras = new Bundle();
			DeviceInfo di = UbiaApplication.myDeviceList.get(pos);
			extras.putLong("db_id", di.DBID);
			extras.putString("dev_uuid", di.UUID);
			extras.putString("dev_uid", di.UID);
			extras.putString("view_acc", di.viewAccount);
			extras.putString("view_pwd", di.viewPassword);
			extras.putString("dev_nickname", di.nickName);
			extras.putInt("camera_channel", di.channelIndex);

			Intent intent = new Intent(getActivity(), EditDeviceActivity.class);
			intent.putExtras(extras);

			// Opens the edit screen with request code 2 and the same extras that the adapter's
			// onClick builds.
			startActivityForResult(intent, 2);
		}
			break;
		// Own devices and shared devices are removed through different paths, chosen by
		// deviceInfo.isMy.
		case MENU_DELETE:
			// delete
			if (deviceInfo.isMy) {
				doDeleteMyDevice(deviceInfo.UID, pos);
			} else {

				doDeleteShareDevice(deviceInfo.UID, deviceInfo.shareUser, pos);
			}
			break;
		case MENU_RECONNECT:
			// reconnect
			Log.i("IOTCamera", "reconnect:" + deviceInfo.UID);
			// Disconnects first so that connect opens a new session; start and the four requests
			// then repeat the start-up order used when the camera was created.
			camera.disconnect();
			camera.connect(deviceInfo.UID);
			camera.start(0, deviceInfo.viewAccount, deviceInfo.viewPassword);
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
							.parseContent());
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
							.parseContent());
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			break;
		default:
			break;

		}
		return super.onContextItemSelected(item);
	}

	private void doDeleteMyDevice(final String UID, final int pos) {

		// The password is read again from config at delete time rather than taken from mPassword.
		final String password = getHelper().getConfig("USER_PASSWORD");
		// In local mode the removal happens at once and also drops the database row and
		// notification tag; the return keeps the server path from running.
		if (UbiaApplication.ISWEB == false) {
			DeviceInfo deviceInfo = UbiaApplication.myDeviceList.get(pos);
			MyCamera camera = UbiaApplication.CameraList.get(pos);
			camera.stop(0);
			camera.disconnect();
			camera.unregisterIOTCListener(this);
			UbiaApplication.CameraList.remove(camera);
			UbiaApplication.myDeviceList.remove(deviceInfo);
			new DatabaseManager(getActivity()).removeDeviceByUID(UID);
			NotificationTagManager.getInstance().removeTag(UID);
			mAdapter.notifyDataSetChanged();
			return;
		}

		// On the server path, both lists change only in onSuccess; onFailure leaves every list and
		// camera as it was.
		mHttpClient.removeDevice(mAccount, "", password, UID,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// pos is read when the reply arrives, so it must still point at the device
						// that was chosen in the menu.
						DeviceInfo deviceInfo = UbiaApplication.myDeviceList
								.get(pos);
						MyCamera camera = UbiaApplication.CameraList.get(pos);
						camera.stop(0);
						camera.disconnect();
						camera.unregisterIOTCListener(MyCameraFragment.this);
						UbiaApplication.CameraList.remove(camera);
						UbiaApplication.myDeviceList.remove(deviceInfo);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable e, JSONObject m) {
						super.onFailure(e, m);
					}
				});
	}

	private void doDeleteShareDevice(final String UID,
			final String ShareUSER_ACC, final int pos) {
		String password = getHelper().getConfig("USER_PASSWORD");
		// Sends the owner account, password, the sharing user's account and the UID to drop the
		// share.
		mHttpClient.removeShareDevice(mAccount, password, ShareUSER_ACC, UID,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						String strResult = response.toString();
						Log.d("response", strResult);
						// Success is judged by the text "successful" appearing anywhere in the
						// JSON reply; any other reply is shown to the user word for word.
						if (strResult.indexOf("successful") != -1) {
							DatabaseManager dbManager = new DatabaseManager(
									MyCameraFragment.this.getActivity());
							dbManager.removeDeviceByUID(UID);
							// Removes the entries of both lists, so they stay index-aligned.
							MyCamera camera = UbiaApplication.CameraList.get(pos);
							camera.stop(0);
							camera.disconnect();
							camera.unregisterIOTCListener(MyCameraFragment.this);
							UbiaApplication.CameraList.remove(camera);
							UbiaApplication.myDeviceList.remove(pos);
							NotificationTagManager.getInstance().removeTag(UID);
							mAdapter.notifyDataSetChanged();
						} else {
							getHelper().showMessage(strResult);
						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject m) {
						super.onFailure(e, m);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("mycamera", "onActivityResult:" + requestCode + ",resultCode:"
				+ resultCode);
		// Request code 0 is the add screen; the returned DeviceInfo gets a new camera, connected
		// the same way as in initCameraList.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Log.i("mycamera", "onActivityResult");
			DeviceInfo deviceInfo = (DeviceInfo) data.getExtras().get(
					"deviceInfo");
			MyCamera mMyCamera = new MyCamera(deviceInfo.nickName,
					deviceInfo.UID, deviceInfo.viewAccount,
					deviceInfo.viewPassword);
			Log.i("mycamera", "UUID:" + mMyCamera.getUUID());
			deviceInfo.setUUID(mMyCamera.getUUID());
			// The DeviceInfo and the camera are both appended at the end, which keeps the two
			// lists aligned.
			UbiaApplication.myDeviceList.add(deviceInfo);

			mMyCamera.registerIOTCListener(this);
			mMyCamera.connect(deviceInfo.UID);

			mMyCamera.start(0, deviceInfo.viewAccount, deviceInfo.viewPassword);
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
							.parseContent());
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOOUTFORMAT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
							.parseContent());
			mMyCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

			mMyCamera.LastAudioMode = 1;
			UbiaApplication.CameraList.add(mMyCamera);
			mAdapter.notifyDataSetChanged();
			// The list is known to be non-empty now, so the empty view is hidden straight away.
			mEmptyLayout.setVisibility(View.GONE);
		} else if (requestCode == LIVE_VIEW_REQUEST && resultCode == Activity.RESULT_OK) {
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == CAMERA_SCAN_REQUEST && resultCode == Activity.RESULT_OK) {
			// The scanned code becomes the UID of a search result, and the add screen is opened
			// with it already filled in.
			String code = data.getStringExtra("code");
			DeviceSearchResult di = new DeviceSearchResult();
			di.UID = code;
			Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
			intent.putExtra("searchResult", di);
			startActivityForResult(intent, CAMERA_SCAN_ADD_REQUEST);
		}
	}

	@Subscribe
	public void onEvent(DeviceInfo deviceInfo) {
		// Otto event: the first DeviceInfo with the same UID copies the event's fields, and the
		// list redraws even when nothing matched.
		if (deviceInfo != null) {
			// do update deviceInfo view
			for (DeviceInfo memDeviceInfo : UbiaApplication.myDeviceList) {
				if (memDeviceInfo.UID.equals(deviceInfo.UID)) {
					memDeviceInfo.copyFrom(deviceInfo);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cameras stay connected and in CameraList; this only stops their callbacks reaching this
		// fragment.
		unregisterForContextMenu(mListView);
		for (MyCamera camera : UbiaApplication.CameraList)
			camera.unregisterIOTCListener(this);
	}

	/**
	 * Row adapter over the list it is given (myDeviceList in onActivityCreated); row position is
	 * used directly as the item id.
	 */
	public class CameraAdapter extends BaseAdapter implements View.OnClickListener {

		private List<DeviceInfo> deviceInfos;

		private FragmentActivity context;

		protected ImageLoader imageLoader = ImageLoader.getInstance();

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private DisplayImageOptions options;

		public CameraAdapter(FragmentActivity context,
				List<DeviceInfo> deviceInfos) {
			this.context = context;
			this.deviceInfos = deviceInfos;
			// The camera thumbnail drawable is shown while loading, for an empty URI and on
			// failure.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.camera_thumbnail)
					// 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.camera_thumbnail)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.camera_thumbnail)
					// 设置图片加载或解码过程中发生错误显示的图片
					.build(); // 创建配置过得DisplayImageOption对象
		}

		@Override
		public int getCount() {
			return deviceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceInfo deviceInfo = deviceInfos.get(position);
			ViewHolder holder;
			// Rows are recycled: a new row caches its three views in a ViewHolder tag, and a
			// recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.camera_list_item, null);
				holder.cameraListItemPrimary = (TextView) convertView
						.findViewById(R.id.cameraListItemPrimary);
				holder.ivCameraState = (TextView) convertView
						.findViewById(R.id.ivCameraState);
				holder.cameraListItemThumbnail = (ImageView) convertView
						.findViewById(R.id.cameraListItemThumbnail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cameraListItemPrimary.setText(deviceInfo.nickName);
			// Online rows and offline rows get different text colours; the text itself is the
			// Status the handler last wrote.
			if (nShowMessageCount == 0) {
				holder.ivCameraState.setText(deviceInfo.Status);
				if (deviceInfo.online) {
					holder.ivCameraState.setTextColor(0xFF000099);
				} else {
					holder.ivCameraState.setTextColor(0xFF666666);
				}
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			Bundle extras = new Bundle();
			// Expects the clicked view's tag to hold a DeviceInfo and opens the edit screen for it
			// with request code 2.
			DeviceInfo di = (DeviceInfo) v.getTag();
			extras.putLong("db_id", di.DBID);
			extras.putString("dev_uuid", di.UUID);
			extras.putString("dev_uid", di.UID);
			extras.putString("view_acc", di.viewAccount);
			extras.putString("view_pwd", di.viewPassword);
			extras.putString("dev_nickname", di.nickName);
			extras.putInt("camera_channel", di.channelIndex);

			Intent intent = new Intent(getActivity(), EditDeviceActivity.class);
			intent.putExtras(extras);

			startActivityForResult(intent, 2);
		}

		/**
		 * Bound to one row's holder and device: a finished load shows the bitmap in that row and
		 * keeps it as di.snapshot.
		 */
		class MyImageLoadingListener implements ImageLoadingListener {

			private ViewHolder holder;
			private DeviceInfo di;

			public MyImageLoadingListener(ViewHolder holder, DeviceInfo di) {
				this.holder = holder;
				this.di = di;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				holder.cameraListItemThumbnail.setImageBitmap(loadedImage);
				di.snapshot = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

		}

	}

	class ViewHolder {
		public TextView cameraListItemPrimary;
		public ImageView cameraListItemThumbnail;
		public TextView ivCameraState;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all instances and safe to update from the
		 * loader's threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first finished load of a URI fades in over 500 ms, and a later
				// load of the same URI sets the bitmap with no animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				// Added on every completion, so a URI that loads again is stored again and the
				// list keeps growing.
				displayedImages.add(imageUri);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes myDeviceList; the live view gets the UID, the UUID, the
		// channel, the whole DeviceInfo and the position.
		DeviceInfo deviceInfo = UbiaApplication.myDeviceList.get(position);
		Intent intent = new Intent(getActivity(), LiveViewMinimalActivity.class);
		intent.putExtra("dev_uid", deviceInfo.UID);
		intent.putExtra("dev_uuid", deviceInfo.UUID);
		intent.putExtra("camera_channel", deviceInfo.channelIndex);
		intent.putExtra("deviceInfo", deviceInfo);
		intent.putExtra("pos", position);
		startActivityForResult(intent, LIVE_VIEW_REQUEST);
	}

	@Subscribe
	public void onDeviceRemoved(DeviceRemoveMessage deviceRemoveMessage) {
		// Removes the first entry whose UID matches exactly; CameraList and the database are not
		// touched here.
		String uid = deviceRemoveMessage.getDeviceId();
		DeviceInfo deviceInfo = null;
		for (DeviceInfo device : UbiaApplication.myDeviceList) {
			if (device.UID.equals(uid)) {
				deviceInfo = device;
				break;
			}
		}
		if (deviceInfo != null) {
			UbiaApplication.myDeviceList.remove(deviceInfo);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddDevice:
			add_camera();
			return;
		default:
			return;
		}
	}

	/**
	 * Created with the looper of the thread that builds the fragment, so all list and Status
	 * changes below run on that thread, one message at a time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			// "data" is present only for IOCtrl messages; session and channel messages carry just
			// the UID.
			Bundle bd = msg.getData();
			String requestDevice = bd.getString("requestDevice");
			byte[] data = bd.getByteArray("data");
			DeviceInfo deviceInfo = null;
			// Each list is searched on its own, case-insensitively, so deviceInfo, mCamera or both
			// may be null if a device was removed.
			for (int i = 0; i < UbiaApplication.myDeviceList.size(); i++) {
				if (UbiaApplication.myDeviceList.get(i).UID
						.equalsIgnoreCase(requestDevice)) {
					deviceInfo = UbiaApplication.myDeviceList.get(i);
					break;
				}
			}

			MyCamera mCamera = null;
			for (int i = 0; i < UbiaApplication.CameraList.size(); i++) {
				if (UbiaApplication.CameraList.get(i).getUID()
						.equalsIgnoreCase(requestDevice)) {
					mCamera = UbiaApplication.CameraList.get(i);
					break;
				}
			}
			// Codes 1 to 8 are session or channel states, and IOTYPE_USER_IPCAM_DEVINFO_RESP and 8191
			// are IOCtrl replies; any other value falls through and only refreshes the list.
			switch (msg.what) {
			// Shows "connecting" only while the session or channel 0 is still down, so a late
			// message cannot override a connected state.
			case 1: {
				// connecting
				if (mCamera != null
						&& (!mCamera.isSessionConnected() || !mCamera
								.isChannelConnected(0)) && deviceInfo != null) {
					Resources res = MyCameraFragment.this.getResources();
					deviceInfo.Status = res.getString(R.string.state_connecting);
					deviceInfo.online = false;
				}
				break;
			}
			// Shows "connected" only when both the session and channel 0 are up.
			case 2: {
				// connected
				if (mCamera != null && mCamera.isSessionConnected()
						&& mCamera.isChannelConnected(0) && deviceInfo != null) {
					Resources res = MyCameraFragment.this.getResources();
					deviceInfo.Status = res.getString(R.string.state_connected);
					deviceInfo.online = true;
					// A pending password-change flag is cleared once, on the first connection
					// after it was set, together with a database call for that UID.
					if (deviceInfo.ChangePassword) {
						deviceInfo.ChangePassword = false;
						new DatabaseManager(MyCameraFragment.this.getActivity())
								.delete_remove_list(deviceInfo.UID);
					}
				}
				break;
			}
			case 3: {
				// disconnected, retry a limited number of times
				if (deviceInfo != null) {
					Resources res = MyCameraFragment.this.getResources();
					deviceInfo.Status = res.getString(R.string.state_disconnected);
					deviceInfo.online = false;
					deviceInfo.offline = true;
					// For example, connect_count 0, 1 and 2 each schedule a 30-second reconnect
					// and raise the count; at 3 no more are scheduled.
					if (deviceInfo.connect_count < 3) {
						checkWiFi(mCamera, deviceInfo);
						deviceInfo.connect_count++;
					}
				}
				// Disconnects right away; any reconnect comes only from the checkWiFi thread
				// scheduled above.
				if (mCamera != null) {
					mCamera.disconnect();
				}
				break;
			}
			case 4: {
				// unknown device
				if (deviceInfo != null) {
					Resources res = MyCameraFragment.this.getResources();
					deviceInfo.Status = res
							.getString(R.string.connstus_unknown_device);
					deviceInfo.online = false;
					deviceInfo.offline = true;
				}
				break;
			}
			// After a wrong password the camera is disconnected and no reconnect is scheduled.
			case 5: {
				// wrong password
				if (deviceInfo != null) {
					Resources res = MyCameraFragment.this.getResources();
					deviceInfo.Status = res
							.getString(R.string.connstus_wrong_password);
					deviceInfo.online = false;
					deviceInfo.offline = true;
				}
				if (mCamera != null) {
					mCamera.disconnect();
				}
				break;
			}
			case 6: {
				// timeout
				if (deviceInfo != null) {
					Resources res = MyCameraFragment.this.getResources();
					deviceInfo.Status = res.getString(R.string.state_disconnected);
					deviceInfo.online = false;
					deviceInfo.offline = true;
					// Unlike code 3, a timeout schedules a reconnect with no connect_count limit.
					checkWiFi(mCamera, deviceInfo);
				}
				break;
			}
			// Connection failure only updates the row; the camera is left as it is and no retry is
			// scheduled.
			case 8: {
				// connection failed
				if (deviceInfo != null) {
					Resources res = MyCameraFragment.this.getResources();
					deviceInfo.Status = res
							.getString(R.string.connstus_connection_failed);
					deviceInfo.online = false;
					deviceInfo.offline = true;
				}
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
				if (Packet.byteArrayToInt_Little(data, 40) == 0xFFFFFFFF) {
					if (mCamera != null) {
						boolean bSupport = mCamera.getSDCardFormatSupported(0);
						if (bSupport && deviceInfo != null) {
							if (deviceInfo.ShowTipsForFormatSDCard) {
							}
						}
					}
				}
				break;
			case 8191: {
				byte[] timedata = new byte[8];
				System.arraycopy(data, 0, timedata, 0, 8);
				new AVIOCTRLDEFs.STimeDay(timedata);
				Packet.byteArrayToInt_Little(data, 12);
				Packet.byteArrayToInt_Little(data, 16);
				break;
			}
			default:
				break;
			}
			// Every handled message also copies the camera's session mode into the row.
			if (deviceInfo != null) {
				deviceInfo.Mode = mCamera.getSessionMode();
			}
			// Every message redraws the list, including codes that none of the cases match.
			mAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveChannelInfo(Camera camera, int channel, int infoNumber) {
		// Runs on the camera SDK's thread, so it only packs the UID and channel and hands them to
		// the handler.
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUID());
		bd.putInt("sessionChannel", channel);

		Message msg = handler.obtainMessage();
		msg.what = infoNumber;
		msg.setData(bd);

		// Channel info codes, session results and IOCtrl types all arrive as msg.what and share
		// one switch, so equal values take the same case.
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int channel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int result) {
		// Session results carry no channel; msg.what is the result code itself.
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUID());
		Message msg = handler.obtainMessage();
		msg.what = result;
		msg.setData(bd);

		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int channel, int avIOCtrlMsgType, byte[] data) {

		// The raw IOCtrl bytes travel in the bundle as "data"; the handler reads fields from them
		// by offset.
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUID());
		bd.putInt("sessionChannel", channel);
		bd.putByteArray("data", data);

		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bd);

		handler.sendMessage(msg);

	}

	@Override
	public void receiveCameraCtl(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {

	}
}
