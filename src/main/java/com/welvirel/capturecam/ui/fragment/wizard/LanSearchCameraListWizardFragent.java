/*
 * A wizard page that starts a LAN camera search in a background AsyncTask when its view is
 * created, and lists each found UID in a ListView. UIDs passed in the activity intent's "uid"
 * string list count as known cameras: their rows are greyed, and tapping one clears the selection.
 * Tapping any other row stores its trimmed UID in the model under "uid", which enables Next; Next
 * then jumps to page 8. The class also implements IRegisterIOTCListener. Its callbacks post
 * Messages to a Handler, which parses a Wi-Fi AP list response into mWifiList, keeping only SSIDs
 * with the camera prefix.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.IOTC.UBICAPIs;
import com.welvirel.capturecam.WizardActivityBase;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Wizard page listing the cameras found by a LAN search so the user can
 * select one by its UID.
 */
public class LanSearchCameraListWizardFragent extends WizardListFragmentBase<Bundle> implements IRegisterIOTCListener {

    /**
     * Timeout value passed to UBICAPIs.IOTC_Lan_Search.
     */
    private static final int TIMEOUT_LAN_SEARCH = 3000;
	/**
	 * Only SSIDs that start with this prefix are kept by parseCameraWiFiList.
	 */
	private static final String CAMERA_WIFI_PREFIX = "MyAP";


    /**
     * Looked up in onActivityCreated, and hidden when the search finishes, whatever the result.
     */
    ProgressBar pb_list;
    WifiListAdapter wlAdapter;
    /**
     * Known camera UIDs, filled from the intent in onActivityCreated. Each is compared with a
     * found UID after trim().
     */
    ArrayList<String> myUids= new ArrayList<String>();
    /**
     * Non-null only while a search is running; onPostExecute clears it so onPause does not cancel
     * a finished task.
     */
    private LanSearchAsyncTask lanSearchAsyncTask = null;
    /**
     * Filled by parseCameraWiFiList, which clears it first on every response.
     */
    private ArrayList<AVIOCTRLDEFs.SWifiAp> mWifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
    private static final String TAG = LanSearchCameraListWizardFragent.class.getSimpleName();

    public LanSearchCameraListWizardFragent(final WizardButtonListener wizardButtonListener, final Bundle model)
	{
		super(wizardButtonListener, model);
	}

    public LanSearchCameraListWizardFragent()
    {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// The search starts each time a view is created. Its result fills the list in
		// onPostExecute on the main thread.
		startLanSearch();
		// Replaces the default button handling: Previous is ignored, and Next moves to page 8 in
		// every case.
		wizardPageHelper.setWizardButtonListener(new WizardButtonListener()
		{
			@Override
			public void onPreviousClick(final WizardPage<?> currentPage)
			{
				/**
				 * Ignored.
				 */

			}

			@Override
			public void onNextClick(final WizardPage<?> currentPage)
			{

                if (getActivity().getIntent().getStringExtra("no_prew") != null) {
                    ((WizardActivityBase) getActivity()).setPageIndex(8);

                } else {
                    ((WizardActivityBase) getActivity()).setPageIndex(8);
                }
			}
		});

		// The buttons are bound before updateNextButton uses nextWizardButton. On a fresh model
		// Next starts disabled.
		wizardPageHelper.findWizardButtons(view);
		updateNextButton();

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the list is
		// not filled and the field stays set.
		if (lanSearchAsyncTask != null)
			lanSearchAsyncTask.cancel(true);
	}

	/**
	 * Enables the "Next" button in case the user has selected a camera UID.
	 */
	private void updateNextButton()
	{
        // Any "uid" entry, even an empty one, enables Next; the click handler removes the key to
        // disable it again.
        final boolean enableNextButton = getModel().containsKey("uid");

        wizardPageHelper.nextWizardButton.setEnabled(enableNextButton);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("uid")) {
			// The extra must be a String ArrayList; each entry is later matched exactly against a
			// trimmed UID.
			myUids.addAll(getActivity().getIntent().getStringArrayListExtra("uid"));
			Log.e("NEW", "BUNDLE_KEY_UID" + getActivity().getIntent().getStringArrayListExtra("uid"));
		} else {
			Log.e("NEW", "BUNDLE_KEY_UID is empty");
		}

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Every visible row gets the plain checkbox drawable back, then only the tapped
				// row gets the white one. This keeps a single row marked.
				int childCount = getListView().getChildCount();
				for (int i=0; i<childCount; i++)
				{
					LinearLayout l = (LinearLayout)getListView().getChildAt(i);
					TextView tv_name=(TextView)l.getChildAt(0);
					tv_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_checkbox_button, 0, 0, 0);
				}
				TextView tv_name=(TextView)view.findViewById(R.id.name);
				tv_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_checkbox_button_white, 0, 0, 0);

				final Object item = parent.getAdapter().getItem(position);
				st_LanSearchInfo info = (st_LanSearchInfo) item;
                if (!(item instanceof st_LanSearchInfo)) {
                    return;
                }
                // If the tapped UID matches a known one, any selection is removed and Next is
                // disabled. For example, with myUids ["ABC"], a row whose UID trims to "ABC"
                // clears "uid"; any other UID is stored.
                if (!myUids.isEmpty()) {
                    // cameras that are already known cannot be selected again
                    for (final String knownUid : myUids) {
                        if (knownUid.equals(new String(info.UID).trim())) {
                            getModel().remove("uid");
                            updateNextButton();
                            return;
                        }
                    }
                    getModel().putString("uid", new String(info.UID).trim());
                    updateNextButton();
                } else {
                    getModel().putString("uid", new String(info.UID).trim());
                    updateNextButton();
                }

			}
		});
        // getView() works here because onCreateView has already returned the view.
        pb_list = (ProgressBar) getView().findViewById(R.id.pb_list);
	}

    private void startLanSearch() {

        // Each call creates a new task and replaces the field, so onPause cancels only the latest
        // one.
        lanSearchAsyncTask = new LanSearchAsyncTask();
        lanSearchAsyncTask.execute();
    }
	@Override
	public boolean hasPreviousButton()
	{
		return false;
	}

	@Override
	public boolean hasNextButton()
	{
		// Next is shown but stays disabled until a UID is selected, through updateNextButton.
		return true;
	}

    @Override
    public int getLayoutResourceId() {
        return R.layout.wizard_camera_list;
    }

	
	@Override
	public boolean updateModel() {

        return true;
	}


	/**
	 * The listener callbacks post here with the message type as what. Only LISTWIFIAP_RESP (logged as the
	 * Wi-Fi AP list response) is handled. Returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
				Log.d(TAG, "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP");
				Bundle bundle = msg.getData();
				byte[] byteArray = bundle.getByteArray("data");
				// The bytes come from the "data" key set in receiveIOCtrlData.
				parseCameraWiFiList(byteArray);
				break;
			default:
				break;
			}
			return false;
		}

	});

	/**
	 * Pairs an SSID with a myap string; the constructor sets only ssid, leaving myap null.
	 */
	public class SoftMyAPXXXXInfo {
		public String ssid = null;
		public String myap = null;

		public SoftMyAPXXXXInfo(String ssid) {
			this.ssid = ssid;
		}
	}


	private class LanSearchAsyncTask extends AsyncTask<Void, Void, st_LanSearchInfo[]>
	{
		@Override
		protected st_LanSearchInfo[] doInBackground(Void... params)
		{
			// outCount receives the count from the call; only the returned array is used.
			int[] outCount = new int[1];
			return UBICAPIs.IOTC_Lan_Search(outCount, TIMEOUT_LAN_SEARCH);
		}

		@Override
		protected void onPostExecute(st_LanSearchInfo[] result)
		{
			lanSearchAsyncTask = null;
			super.onPostExecute(result);
            pb_list.setVisibility(View.GONE);
			// Nothing found, an empty array, or a first entry with a null UID shows a toast and
			// hides Next. Returning here leaves the list without an adapter.
			if (result == null || result.length <= 0 || result[0].UID == null)
			{
				if (getActivity() != null)
				{
					Toast.makeText(getActivity(), "No camera is found",
                                                       Toast.LENGTH_SHORT).show();
                    wizardPageHelper.nextWizardButton.setVisibility(View.GONE);
				}
				return;
			}

			// Results that arrive while the fragment is not visible are dropped, and no adapter is
			// set.
			if (isVisible())
			{
                wlAdapter = new WifiListAdapter(getActivity(), result);
                setListAdapter(wlAdapter);
			}
		}
	}

	private class WifiListAdapter extends ArrayAdapter<st_LanSearchInfo>
	{
        public WifiListAdapter(final Context context, final st_LanSearchInfo[] wifiEntries)
		{
			// Resource 0 is acceptable because getView inflates list_item_wifi itself.
			super(context, 0, wifiEntries);
		}

		@Override
        public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder viewHolder;
			// Standard view-holder reuse: the holder and the original text colours are created
			// once per inflated row, then fetched from the tag.
			if (convertView == null)
			{
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_wifi,
                                                                             parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameTextView = (CheckedTextView) convertView.findViewById(R.id.name);
				viewHolder.textColors = viewHolder.nameTextView.getTextColors();
                convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

            final st_LanSearchInfo item = getItem(position);
			if (viewHolder.nameTextView != null && item instanceof st_LanSearchInfo)
			{
				// Each row is compared against every known UID. A match turns the text grey and
				// gives the row a click listener that does nothing; a reused row starts plain.
				viewHolder.nameTextView.setTextColor(viewHolder.textColors);
				viewHolder.nameTextView.setOnClickListener(null);
				viewHolder.nameTextView.setClickable(false);
				// The white drawable marks the row whose trimmed UID equals the model's "uid", so
				// the selection survives scrolling and row reuse.
				viewHolder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(new String(item.UID).trim().equals(getModel().getString("uid"))
						? R.drawable.wifi_checkbox_button_white : R.drawable.wifi_checkbox_button, 0, 0, 0);
				if (!myUids.isEmpty()) {
					for (String knownUid : myUids) {
						if(knownUid.equals(new String(item.UID).trim())) {
							viewHolder.nameTextView.setText(new String(item.UID));

							viewHolder.nameTextView.setTextColor(getActivity().getResources().getColor(R.color.grey));

							viewHolder.nameTextView.setText(new String(item.UID));
                            viewHolder.nameTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {

                                }
                            });
						} else {
							viewHolder.nameTextView.setText(new String(item.UID));
						}
					}
                } else {
                    viewHolder.nameTextView.setText(new String(item.UID));
                }
			}
			return convertView;
		}

        private class ViewHolder
		{
			CheckedTextView nameTextView;
			ColorStateList textColors;
		}
	}

    @Override
    public void receiveIOCtrlData(final Camera camera, final int avChannel, final int avIOCtrlMsgType, final byte[] data) {
        // msg.what carries the IO control type, so the Handler switch can match
        // IOTYPE_USER_IPCAM_LISTWIFIAP_RESP; the payload goes under "data".
        final Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);

        final Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        // Hands the data to the Handler's looper thread, so parsing and adapter updates run there
        // rather than on the callback's thread.
        handler.sendMessage(msg);
    }

    private void parseCameraWiFiList(byte[] data) {
        mWifiList.clear();
        // The first 4 bytes are a little-endian entry count; null or shorter data gives 0, and the
        // loop does nothing.
        int nCount = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
        Log.d(TAG, String.format("\tWiFi networks count: %d", nCount));

        // Entries of this size follow the 4-byte count, back to back.
        final int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
        byte[] arraySSID = new byte[32];
        for (int i = 0; i < nCount; i++) {
            // Entry i needs bytes up to i*size+4+36 (32 SSID bytes plus 4 single-byte fields).
            // Parsing stops at the first entry that would run past the array; the long arithmetic
            // keeps the product from overflowing.
            long entryEnd = (long) i * size + 4 + 36;
            if (entryEnd > data.length) {
                break;
            }
            // The 32-byte SSID field is copied into one buffer that every entry reuses.
            System.arraycopy(data, i * size + 4, arraySSID, 0, 32);
            String ssid = new String(arraySSID);
            // Only surrounding double quotes are stripped; trailing NUL padding stays, which does
            // not affect the prefix test.
            ssid = StringUtils.strip(ssid, "\"");

            if (ssid.startsWith(CAMERA_WIFI_PREFIX)) {
                // The four bytes after the SSID are read in order as mode, encryption type, signal
                // and status.
                byte mode = data[i * size + 4 + 32];
                byte enctype = data[i * size + 4 + 33];
                byte signal = data[i * size + 4 + 34];
                byte status = data[i * size + 4 + 35];
                mWifiList.add(new AVIOCTRLDEFs.SWifiAp(arraySSID, mode, enctype, signal, status));
            }
        }
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        // resultCode becomes msg.what, so the Handler acts on it only if it equals the Wi-Fi list
        // response type.
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", avChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

        Bundle bundle = new Bundle();
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Video frame and frame-info callbacks are not used by this page.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveCameraCtl(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

    }
}
