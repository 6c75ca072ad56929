/*
 * First wizard page: it connects to the camera named by the model's "uid", asks which WiFi access
 * points the camera sees, and lets the user pick one. onCreate posts connectToCamera to the
 * handler and shows a progress dialog. connectToCamera reuses or creates the WizardActivity's
 * camera, registers this fragment as listener, connects, starts channel 0 and sends
 * LISTWIFIAP_REQ. Listener callbacks become Messages; the LISTWIFIAP_RESP payload is parsed into
 * mWifiList, which backs the list adapter, and the listener is then removed. A row tap stores
 * ssid, wifi_mode and wifi_enctype in the model Bundle, which enables Next; these are the keys the
 * password page reads.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.WizardActivity;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class AddNewCameraWifiSelectionWizardFragent extends WizardListFragmentBase<Bundle> implements IRegisterIOTCListener{
	public class SoftMyAPXXXXInfo {
		public String ssid;
		public String myap;
		public SoftMyAPXXXXInfo(String ssid) {
			super();
			this.ssid = ssid;
			this.myap = null;
		}
	}

	private final static String TAG = "AddNewCameraWifiSelectionWizardFragent";
	private final static boolean isDebug = false;

	/**
	 * Parsed access points. parseCameraWiFiList clears and refills this list in place, and
	 * WifiListAdapter displays this same instance, so replacing it with a new list would leave the
	 * adapter showing the old one.
	 */
	private ArrayList<SWifiAp> mWifiList = new ArrayList<SWifiAp>();
	/**
	 * Set from the model in connectToCamera; the connection attempt is skipped when it is missing,
	 * null or empty.
	 */
	private String uid = null;

	/**
	 * Shown in onCreate and dismissed only after a list with at least one network is parsed; a
	 * touch outside it also cancels it.
	 */
	private ProgressDialog progressDialog;

	public AddNewCameraWifiSelectionWizardFragent(WizardButtonListener wizardButtonListener, Bundle model) {
		super(wizardButtonListener, model);
	}

	public AddNewCameraWifiSelectionWizardFragent() {
		this(null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Posted rather than called directly, so connectToCamera runs from the message queue after
		// onCreate has returned.
		startConnection();
		progressDialog = ProgressDialog.show(getActivity(), "", "Processing...");
        progressDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The adapter wraps mWifiList itself, so later notifyDataSetChanged calls show the entries
		// the parser added.
		setListAdapter(new WifiListAdapter(getActivity(), mWifiList));
		wizardPageHelper.findWizardButtons(view);
		// Next starts disabled unless the model already holds an "ssid".
		updateNextButton();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG,"sel");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.d(TAG,"nosel");
			}
		});
		// The choice is stored on click, not on selection; the selection listener above only logs.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG,"click");

                // The visible rows are reset here; a row laid out later gets its mark from the
                // adapter.
                int countList = getListView().getChildCount();
                for (int i=0; i < countList; i++) {
                    // The cast takes each visible row to be a LinearLayout whose first child is
                    // the name TextView.
                    LinearLayout ll = (LinearLayout)getListView().getChildAt(i);
                    TextView tv = (TextView)ll.getChildAt(0);
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_checkbox_button,0,0,0);
                }

                TextView tv = (TextView)view.findViewById(R.id.name);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_checkbox_button_white,0,0,0);

                // For WifiListAdapter, the position is the index into mWifiList, so the item is
                // the tapped SWifiAp.
                Object object = parent.getAdapter().getItem(position);
				if(object instanceof SWifiAp) {
					SWifiAp ap = (SWifiAp)object;
					// new String over the whole ssid array decodes every byte with the default
					// charset, including any zero padding. WifiListAdapter builds the name the
					// same way, so its equality check marks this row.
					getModel().putString("ssid", new String(ap.ssid));
					getModel().putByte("wifi_mode", ap.mode);
					getModel().putByte("wifi_enctype", ap.enctype);
					updateNextButton();
				} else {
					// Items that are not SWifiAp store only their text; wifi_mode and wifi_enctype
					// keep whatever values the model already held.
					getModel().putString("ssid", object.toString());
					updateNextButton();
				}

			}
		});

	}

	private void updateNextButton() {

		// Next is enabled exactly when a network name is stored; nothing here removes the key, so
		// once Next is enabled it stays enabled.
		boolean containsSsid = getModel().containsKey("ssid");
		wizardPageHelper.nextWizardButton.setEnabled(containsSsid);

		// The hint appears only when there are networks to choose from, so an empty list gives no
		// hint.
		if(!containsSsid && !mWifiList.isEmpty()) {
			Toast.makeText(getActivity(), "Pleas choose a WiFi to connect to", Toast.LENGTH_LONG).show();
		}
	}

	private void startConnection(){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                connectToCamera();
            }
        };

        handler.post(r);
	}
	
	private void connectToCamera() {
		MyCamera camera = null;
		// Without a "uid" key, or with a null or empty value, nothing is connected and no list
		// request is sent, so the progress dialog stays up until it is touched outside.
		if(getModel().containsKey("uid")) {
			uid = getModel().getString("uid");
			Log.e(TAG, "CAMERA UID: " + uid);

			if(uid != null && !uid.isEmpty()) {
                Log.e(TAG, "Creating MyCamera object...");
                // An existing wizard camera is reused; a new one is created from the uid only when
                // there is none.
                camera = ((WizardActivity)getActivity()).getCamera();
                if(camera == null) {
                    camera = ((WizardActivity) getActivity()).createCamera(uid);
                    Log.e(TAG, "Creating MyCamera object... is new");
                } else{
                    camera = ((WizardActivity)getActivity()).getCamera();
                    Log.e(TAG, "Creating MyCamera object...exist");
                }

                Log.e(TAG, "Registering camera event listener...");
				camera.registerIOTCListener(this);

				Log.e(TAG, "Connecting... to " + uid);
				camera.connect(uid);

				Log.e(TAG, "Starting...");
				// The session is started on channel 0 with fixed credentials before LISTWIFIAP_REQ asks for
				// the access point list. The reply arrives as LISTWIFIAP_RESP through receiveIOCtrlData.
				camera.start(0, "admin", "admin");

				Log.e(TAG, "Requesting the camera's WiFi list...");
				// list WiFi access points request on channel 0
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
						SMsgAVIoctrlListWifiApReq.parseContent());
			}
		}
	}

	@Override
	public boolean hasPreviousButton() {
		return true;
	}

	@Override
	public boolean hasNextButton() {
		return true;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.wizard_wifi_list;
	}

	@Override
	public boolean updateModel() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Left before the network list arrived, or the list found no camera: still registered.
		WizardActivity.unregisterFromCamera(this);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int channel, int resultCode) {
		// Forwards the channel result code as Message.what, so it is handled on the handler's
		// looper.
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", channel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int channel, int avIOCtrlMsgType, byte[]data) {
		// The raw payload travels in the Bundle under "data", and the LISTWIFIAP_RESP case reads
		// it back from there.
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", channel);
		bundle.putByteArray("data", data);
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Session result codes carry no data; 2 is the only code the handler names.
		Bundle bundle = new Bundle();

		Message msg = handler.obtainMessage();
		msg.what = resultCode;

		msg.setData(bundle);
		handler.sendMessage(msg);

	}

    @Override
    public void receiveCameraCtl(Camera camera, int channel, int type, byte[]data) {
    }

    Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			MyCamera cameraOut = null;
			try {

                // Once the fragment is detached, getActivity returns null and this throws
                // NullPointerException; it is caught, cameraOut stays null, and each case skips
                // its camera steps.
                WizardActivity activity = (WizardActivity) getActivity();
				cameraOut = activity.getCamera();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
            Log.d(TAG,"output "+message.what);
			switch (message.what) {
				case 2: // session connected
                    if (cameraOut != null && cameraOut.isSessionConnected() && cameraOut.isChannelConnected(0)) {
					}
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
					Log.d(TAG, "IOTYPE_USER_IPCAM_SETWIFI_RESP");
					if (cameraOut != null) {
						cameraOut.disconnect();
						Log.d(TAG,  "camera is disconect");
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 500);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 10 * 1000);

					if (cameraOut != null) {
						cameraOut.disconnect();
						Log.d(TAG,  "camera is disconect");
					}

					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
					Log.d(TAG, "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP");
					// The "data" entry set by receiveIOCtrlData holds the raw response bytes.
					Bundle bundle = message.getData();
					byte[] data = bundle.getByteArray("data");
					parseCameraWiFiList(data);
					if (cameraOut != null) {
						// The listener is removed after the first list response, so later SETWIFI_RESP or
						// session events no longer reach this fragment.
						cameraOut.unregisterIOTCListener(AddNewCameraWifiSelectionWizardFragent.this);
						Log.d(TAG,  "camera is unregister");
					}
					break;


                default:
                    break;

			}
			// Returning false lets Handler.handleMessage run as well, which does nothing for a
			// plain Handler.
			return false;
		}
	});

    /**
     * Rebuilds mWifiList from a LISTWIFIAP_RESP response: a 4-byte little-endian count, then one record per
     * access point, each SWifiAp.getTotalSize() bytes long.
     */
    private void parseCameraWiFiList(byte[] data){
        // Cleared first, so a repeated response replaces the list instead of appending to it; an
        // empty response leaves the list empty.
        mWifiList.clear();
        // First 4 bytes: number of access points, followed by SWifiAp records
        int cnt = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
        // A zero or negative count, or data that is null or shorter than 4 bytes, leads to the
        // toast below, and the progress dialog stays open.
        if (cnt > 0) {
            Log.d(TAG,   String.format("\tWiFi networks count: %d", Integer.valueOf(cnt)));
            // Records are SWifiAp.getTotalSize() bytes apart, and only their first 36 bytes are
            // read: 32 bytes of SSID, then mode, enctype, signal and status at offsets 32 to 35.
            int sizeSWifiAp = SWifiAp.getTotalSize();
            // One SSID buffer is reused for every record and passed to each SWifiAp constructor.
            byte[] arraySSID = new byte[32];
            for (int i = 0; i < cnt; i++) {
                long offset = (long) i * sizeSWifiAp + 4;
                // Stops at the first record whose 36 read bytes would run past the buffer. Example
                // with S-byte records: a header count of 3 with data.length of 4 + 2*S parses
                // records 0 and 1, at offsets 4 and 4 + S, then breaks at i = 2, because 4 + 2*S +
                // 36 exceeds the length.
                if (offset + 36 > data.length) {
                    break;
                }
                System.arraycopy(data, i * sizeSWifiAp + 4, arraySSID, 0, 32);
                byte mode = data[i * sizeSWifiAp + 4 + 32];
                byte enctype = data[i * sizeSWifiAp + 4 + 33];
                byte signal = data[i * sizeSWifiAp + 4 + 34];
                byte status = data[i * sizeSWifiAp + 4 + 35];

                mWifiList.add(new SWifiAp(arraySSID, mode, enctype, signal, status));
            }
            // Only a non-empty result closes the dialog and refreshes the rows.
            if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch(IllegalStateException e) {
					progressDialog.dismiss();
				}catch (Exception e) {
					progressDialog.dismiss();
				}
            }
            ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
        } else {
            // Also reached when data is null or shorter than the 4-byte count.
            Toast.makeText(getActivity(), "No results found", Toast.LENGTH_LONG).show();
        }
    }

    private class DemoListAdapter extends ArrayAdapter<String> {
        public DemoListAdapter(Context context, String[] items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddNewCameraWifiSelectionWizardFragent.DemoListAdapter.ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item_wifi, parent, false);
                holder = new AddNewCameraWifiSelectionWizardFragent.DemoListAdapter.ViewHolder();
                holder.nameTextView = (CheckedTextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (AddNewCameraWifiSelectionWizardFragent.DemoListAdapter.ViewHolder) convertView.getTag();
            }

            String item = getItem(position);

            if (holder.nameTextView != null) {
                holder.nameTextView.setText(new String(item));
            }

            return convertView;
        }

        private class ViewHolder {
            CheckedTextView nameTextView;
        }
    }

	/**
	 * Renders each access point's SSID and marks the row whose name equals the model's "ssid" with
	 * the white checkbox drawable; recycled rows keep their ViewHolder in the view tag.
	 */
	private class WifiListAdapter extends ArrayAdapter<SWifiAp> {
		public WifiListAdapter(Context context, List<SWifiAp> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a new row only when no recycled row is offered; otherwise it reuses the
			// holder stored in the tag.
			if(convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.list_item_wifi, parent, false);
				holder = new ViewHolder();
				holder.nameTextView = (CheckedTextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}

			SWifiAp item = getItem(position);

			if(holder.nameTextView != null) {
				holder.nameTextView.setText(new String(item.ssid));
				// Recomputed on every bind, so a recycled row never keeps the mark from its
				// previous item. With no "ssid" stored, getString returns null, equals is false,
				// and every row gets the plain drawable.
				holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(new String(item.ssid).equals(getModel().getString("ssid"))
						? R.drawable.wifi_checkbox_button_white : R.drawable.wifi_checkbox_button, 0, 0, 0);
			}

			return convertView;
		}

		private class ViewHolder{
			CheckedTextView nameTextView;
		}
	}

}
