/*
 * Shows a camera's recorded events as a list, fetched over the camera session and reached back one
 * day at a time. The host activity's intent picks the device; the matching camera is registered
 * for callbacks and asked for time zone and device info. initEventList sends a list-event request,
 * and the receive callbacks post each reply to a main-thread Handler that parses it into list,
 * sorts it newest first and ends it with a load-more row. A one-second polling Runnable reports an
 * offline camera, a missing SD card or an empty result, and a text box filters rows by date
 * tokens. onCreate creates the handler before the first requests, so their replies are handled.
 */
package com.welvirel.capturecam.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.PlaybackActivity;
import com.welvirel.capturecam.data.model.EventInfo;
import com.welvirel.capturecam.ui.adapter.EventListAdapter;
import com.welvirel.capturecam.util.HelperStorage;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.bean.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class EventListFragment extends ListFragment implements IRegisterIOTCListener {

    /**
     * Request code for PlaybackActivity; its result carries the event_uuid of the row to update.
     */
    private static final int REQUEST_CODE_EVENT_DETAIL = 0;
    /**
     * Request code whose result supplies start_time, stop_time and event_type for searchEventList.
     */
    private static final int REQUEST_CODE_EVENT_SEARCH = 1;

    private String mDevUUID;
    private String mDevUID;
    private String mDevNickName;
    private int mCameraChannel;
    private String mViewAcc;
    private String mViewPwd;
    private MyCamera mCamera;
    /**
     * True from a list-event request until a reply with end flag 1 arrives or the 180-second
     * timeout fires; replies that arrive while it is false are dropped.
     */
    private Boolean mIsSearchingEvent = false;
    /**
     * Backing rows of the adapter: events of the current range, newest first, followed by one
     * load-more row. searchEventList clears it before every request.
     */
    private List<EventInfo> list = Collections.synchronizedList(new ArrayList<EventInfo>());
    /**
     * Copy of the adapter's rows taken in onResume; the cancel button shows it briefly.
     */
    private List<EventInfo> listSearch = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    LinearLayout search_lay;
    DeviceInfo deviceInf;
    ImageView refresh_bt;
    ProgressBar pb_list;
    EditText search_tv;
    Button search_cancel ;
    /**
     * Set from the device info reply and read by the polling Runnable to choose between the SD
     * card message and the no-result tip.
     */
    private Boolean sdCardValid   = true;
    /**
     * Day offset for the next initEventList: 0 is today, and each call decrements it, so each load
     * starts one midnight further back.
     */
    private int loadDay = 0;
    FrameLayout refreshable_frame;
    /**
     * While true, the search menu item is ignored.
     */
    private boolean scroll;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read from the host activity's intent rather than from fragment arguments,
        // so that activity must be started with dev_uid and the other extras.
        Bundle args = getActivity().getIntent().getExtras();
        handler = new Handler(handlerCallback);
        processArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_event_view, container, false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        //for refresh list
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initEventList();
            }
        });
        refreshable_frame =(FrameLayout) view.findViewById(R.id.refreshable_frame);
        // watches the loading of the event list
        sbP = new SomeBackgroundProcess();
        search_lay =(LinearLayout)view.findViewById(R.id.search_lay);
        search_tv   = (EditText)view.findViewById(R.id.search_tv);
        search_cancel =(Button)view.findViewById(R.id.search_cancel);
        pb_list=(ProgressBar)view.findViewById(R.id.pb_list);
        refresh_bt=(ImageView)view.findViewById(R.id.refresh_bt_event);
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stopped SomeBackgroundProcess keeps its thread reference and cannot start
                // again, so refresh builds a fresh one before reloading the list.
                if(sbP!=null) {
                    sbP.stop();

                    refreshable_frame.setVisibility(View.VISIBLE);
                    pb_list.setVisibility(View.VISIBLE);
                    refresh_bt.setVisibility(View.GONE);
                    refresh_bt.getRootView().findViewById(R.id.refresh_event_label).setVisibility(View.GONE);

                    sbP = null;
                    sbP = new SomeBackgroundProcess();
                    sbP.start();
                    initEventList();
                }
            }
        });
        // Started only after the views are looked up, because its ticks touch pb_list, refresh_bt
        // and the list.
        sbP.start();

        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide the keyboard if a view has focus
                View focused = getActivity().getCurrentFocus();
                // The keyboard is hidden only when some view holds focus.
                if (focused != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }

                search_lay.setVisibility(View.GONE);
                search_tv.setText("");
                // The last adapter is always bound to the full list. When channel 0 is connected,
                // the list is also re-requested, which moves loadDay back one more day.
                if (mCamera != null) {
                    setListAdapter(new EventListAdapter(getActivity(), listSearch, mCamera));
                    if (mCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
                        initEventList();
                    }
                }
                setListAdapter(new EventListAdapter(getActivity(), list, mCamera));
                ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
            }
        });

        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because the ListView exists only after onCreateView has returned.
        getListView().setOnItemClickListener(listViewOnItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created on each resume on the main thread, so handlerCallback runs there and may touch
        // views.
        handler = new Handler(handlerCallback);
         // save event list
        if (mCamera != null) {
            setListAdapter(new EventListAdapter(getActivity(), list, mCamera));
            if (mCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
                initEventList();
            }
            // Appends the rows the adapter holds now to listSearch; the list is not cleared first,
            // so each resume adds to it.
            for (int y = 0; y < ((BaseAdapter)getListAdapter()).getCount(); y++) {
                listSearch.add((EventInfo) ((BaseAdapter)getListAdapter()).getItem(y));

            }
        }
    }

    @Override
    public void onPause() {
        // Stops the watcher and drops queued messages, including the 180-second search timeout, so
        // none of them run while paused. Failures are only logged.
        try {
            sbP.stop();
            handler.removeCallbacksAndMessages(null);
        }
        catch (Exception e){e.printStackTrace();}
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_EVENT_DETAIL) {
            if (! data.hasExtra("event_uuid")) {
                return;
            }

            // Compares case-insensitively with each event's UUID and updates only the first match.
            String uuid = data.getExtras().getString("event_uuid");
            for (EventInfo event : list) {
                if (event.getUUID().equalsIgnoreCase(uuid)) {
                    event.EventStatus = 1;
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                    break;
                }
            }
        } else if (requestCode == REQUEST_CODE_EVENT_SEARCH) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Bundle args = data.getExtras();
            // The event type is narrowed to a byte inside searchEventList.
            searchEventList(
                    args.getLong("start_time"),
                    args.getLong("stop_time"),
                    args.getInt("event_type"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.event_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Only opens the inline search bar; no search screen is started.
                if(!scroll)
                    openSearchScreen();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //helpers
    private void processArguments(Bundle args) {
        mDevUUID = args.getString("dev_uuid");
        mDevUID = args.getString("dev_uid");
        mCameraChannel = args.getInt("camera_channel");
        mViewAcc = args.getString("view_acc");
        mViewPwd = args.getString("view_pwd");

        // The do/while(false) works as a breakable block: an empty or null UID skips both lookups.
        do {
            if (mDevUID == null || mDevUID.isEmpty()) {
                break;
            }
            // Every matching DeviceInfo is stored in deviceInf and sets the action bar's custom
            // title view to its nickName. The polling Runnable later reads its offline flag.
            for (DeviceInfo device : MainCameraFragment.DeviceList) {
                if (mDevUID.equalsIgnoreCase(device.UID)) {
                    deviceInf = device;
                    final TextView title = (TextView)getActivity().getActionBar().getCustomView();
                    title.setText(deviceInf.nickName);
                }
            }
            // Only the first camera with the same UID is used. It is registered for callbacks, its
            // event count is reset and it is asked for time zone and device info. The device info
            // reply later sets sdCardValid.
            for (MyCamera camera : MainCameraFragment.cameraList) {
                if (! mDevUID.equalsIgnoreCase(camera.getUID())) {
                    continue;
                }

                mCamera = camera;
                mCamera.registerIOTCListener(this);
                // Request the time zone and the device info from the camera
                mCamera.resetEventCount();
                mCamera.sendIOCtrl(
                        Camera.DEFAULT_AV_CHANNEL,
                        AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                        AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                Log.e("NEW","send data");
                break;
            }
        } while (false);

        // mDevNickName is not read from the arguments, so it takes the camera's name when a camera
        // matched and stays null otherwise.
        if (mDevNickName == null) {
            if (mCamera != null) {
                mDevNickName = mCamera.getName();
            }
        }

    }

    /**
     * Requests events from local midnight loadDay days from today up to now. Example: on the first
     * call loadDay is 0, so the range runs from today 00:00:00.000 to now, and loadDay becomes -1.
     * The next call starts at yesterday's midnight and still ends now, so each call fetches the
     * whole widened range again.
     */
    private void initEventList() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, loadDay);  // number of days to add
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Log.e("NEW","load day:"+loadDay+"Yesterday's date = " + c.getTime());

        long start_time = c.getTimeInMillis();
        long stop_time = System.currentTimeMillis();
        searchEventList(start_time, stop_time, 0);
        loadDay--;
    }

    @Override
    public void onDestroy() {
        // Unregisters so the camera stops calling back into a destroyed fragment.
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
            mCamera = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no camera matched. Otherwise it empties list, redraws, and sends one
     * list-event request for mCameraChannel with the event type as a byte.
     */
    private void searchEventList(long startTime, long endTime, int eventType) {
        if (mCamera != null) {
            list.clear();
            mCamera.sendIOCtrl(
                    Camera.DEFAULT_AV_CHANNEL,
                    AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel,
                            startTime, endTime, (byte)eventType, (byte)0));
            ((BaseAdapter)getListAdapter()).notifyDataSetChanged();

            // The delayed task ends the search after 180 * 1000 = 180,000 ms, three minutes,
            // unless a reply with end flag 1 arrived first.
            mIsSearchingEvent = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsSearchingEvent) {
                        mIsSearchingEvent = false;
                        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                    }
                }
            }, 180 * 1000);
        }
    }

    private void openPlaybackScreen(EventInfo event,int position) {
        // The list is passed through the static HelperStorage.list rather than the intent, so
        // PlaybackActivity gets this same list object.
        HelperStorage.list = list;
        Bundle args = new Bundle();
        args.putString("dev_uid", mDevUID);
        args.putString("dev_uuid", mDevUUID);
        args.putString("dev_nickname", mDevNickName);
        args.putInt("camera_channel", mCameraChannel);
        args.putInt("event_type", event.EventType);
        args.putLong("event_time", event.Time);
        args.putString("event_uuid", event.getUUID());
        args.putString("view_acc",mViewAcc);
        args.putString("view_pwd",mViewPwd);
        // EventTime is sent as its toByteArray bytes, and Mp4Time as a two-byte little-endian
        // array.
        args.putByteArray("event_time2",event.EventTime.toByteArray());
        args.putInt("event_position",position);
        args.putByteArray("event_timelength",Packet.shortToByteArray_Little(event.Mp4Time));
        Log.e("NEW", "position of video " +(position-1));
        Intent intent = new Intent(getActivity(), PlaybackActivity.class);
        intent.putExtras(args);

        // The result comes back to onActivityResult under REQUEST_CODE_EVENT_DETAIL.
        startActivityForResult(intent, REQUEST_CODE_EVENT_DETAIL);
    }

    private void openSearchScreen() {
        // An empty list only shows a toast, and the search bar stays hidden.
        if (list.isEmpty()) {
            Toast.makeText(getActivity(), "List is empty", Toast.LENGTH_LONG).show();
        } else {
            search_lay.setVisibility(View.VISIBLE);
            // Each choice of the search item adds another TextWatcher. Every registered watcher
            // rebuilds the filtered adapter on each change.
            search_tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Filters list, not listSearch, and skips rows whose flag is not 0. Each time
                    // is formatted as MM/dd/yy h:mm a and split on runs of spaces or carets. A row
                    // matches if any token contains the typed text. Example: 9:05 PM yields the
                    // tokens 9:05 and PM, so typing 9:0 matches but 9:05 PM matches nothing. Empty
                    // text matches every event.
                    String pattern = s.toString();
                    List<EventInfo> listClone = new ArrayList<>();
                    listClone.clear();
                    Log.e("FIND","  find "+listSearch.size());
                    for (int y = 0; y < list.size(); y++) {
                        final EventInfo eventInf = list.get(y);
                        if(eventInf.getFlag() == 0){
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy h:mm a");
                        Date resultdate = new Date(eventInf.EventTime.getTimeInMillis());
                        String resultD =sdf.format(resultdate);
                        String delims = "[\\^ ]+";
                        String []sAr= resultD.split(delims);
                        String where =search_tv.getText().toString();
                        try{
                            for (String token : sAr) {
                                if (token.indexOf(where) >= 0) {
                                    Log.e("FIND", "  find " + token + "  = " + pattern);
                                    listClone.add(eventInf);
                                    break;
                                }
                                else
                                {
                                    Log.e("NOT", "not find " + token + " != " + pattern);
                                }
                            }
                        }
                        catch (PatternSyntaxException e) {  e.printStackTrace(); }
                        }
                    }

                    // Without a camera the old adapter stays bound, and only a redraw happens.
                    if (mCamera != null) {
                        setListAdapter(new EventListAdapter(getActivity(), listClone, mCamera));
                    }
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
        }
    }


    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps on an empty list or past its size. It also does nothing when the camera
            // reports no playback support on the default channel.
            if (list.isEmpty() || list.size() < position) {
                return;
            }
            // check support for event playback
            if (! mCamera.getPlaybackSupported(Camera.DEFAULT_AV_CHANNEL)) {
               return;
            }
            // Header rows shift positions, so the row index is the position minus the header
            // count. The row is taken from the adapter, which shows the filtered rows while a
            // search is on; openPlaybackScreen gets its index in list.
            int eventIndex = position - getListView().getHeaderViewsCount();
            if(eventIndex<0)
                return;
            EventInfo event = (EventInfo) getListAdapter().getItem(eventIndex);
            // A flag-1 row is the load-more entry, and tapping it requests one day further back.
            // An event whose EventStatus is 2 is not opened.
            if(event.getFlag()==1)
            {
                initEventList();
            }
            else if (event.EventStatus != 2) {
                openPlaybackScreen(event,list.indexOf(event));
            }
        }
    };

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    // handler methods
    private Handler handler = null;

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only IOCTRL replies carry a data array; session and channel messages reach this code
            // with none.
            byte[] data = msg.getData().getByteArray("data");
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP:
                    // A reply shorter than 12 bytes, or one that arrives after the search ended,
                    // only stops the refresh spinner.
                    if (data.length < 12 || ! mIsSearchingEvent) {
                        swipeContainer.setRefreshing(false);
                        break;
                    }

                    // Byte 9 is read as the end flag and byte 10 as the record count. As a signed
                    // byte, the count tops out at 127.
                    byte endflag = data[9];
                    byte event_count = data[10];

                    if (event_count > 0) {
                        int one_event_size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                        // Record i starts at 12 + i * one_event_size. Its first 8 bytes are the
                        // STimeDay time, then come the type byte at +8, the status byte at +9 and
                        // a little-endian short length at +10. The bound i * one_event_size + 24
                        // <= data.length keeps all 12 bytes inside the buffer; for i = 0 the reply
                        // needs at least 24 bytes.
                        for (int i = 0; i < event_count && i * one_event_size + 24 <= data.length; i++) {
                            byte[] timeBytes = new byte[8];
                            System.arraycopy(data, i * one_event_size + 12, timeBytes, 0, 8);
                            AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(timeBytes);
                            byte type = data[i * one_event_size + 20];
                            byte status = data[i * one_event_size + 21];
                            byte[] lengthBytes = new byte[2];
                            System.arraycopy(data, i * one_event_size + 22, lengthBytes, 0, 2);
                            short mp4Time = Packet.byteArrayToShort_Little(lengthBytes, 0);
                            list.add(new EventInfo(type, time, status,mp4Time));

                            // The loading views are hidden as soon as one record is parsed.
                            refreshable_frame.setVisibility(View.GONE);
                            pb_list.setVisibility(View.GONE);
                        }
                        // Removes the earlier load-more rows so that the sort and the append below
                        // leave one at the end.
                        for(int y=0;y<list.size();y++)
                        if(list.get(y).getFlag() == 1){
                            list.remove(y);
                        }
                        // Sorts newest first: when the left time is earlier, compare returns 1 and
                        // the left row moves later.
                        Collections.sort(list, new Comparator<EventInfo>() {
                            @Override
                            public int compare(EventInfo lhs, EventInfo rhs) {
                                Date firstDate = new Date(lhs.EventTime.getTimeInMillis());
                                Date secondDate = new Date(rhs.EventTime.getTimeInMillis());
                                if(firstDate.before(secondDate))
                                    return 1;
                                else if(firstDate.after(secondDate))
                                    return -1;
                                else
                                    return 0;
                            }
                        });

                        // The new last row is labelled with today shifted by loadDay. After the
                        // first request loadDay is already -1, so the label names yesterday, the
                        // day a tap on this row reaches back to.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, loadDay);
                        list.add(new EventInfo(1, new SimpleDateFormat("MMMM dd yyyy").format(c.getTime())));
                        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();

                    }

                    // End flag 1 closes the search, so later replies are dropped. If the list is
                    // then empty, the no-result tip is shown and the loading views are hidden.
                    if (endflag == 1) {
                        mIsSearchingEvent = false;

                        if (list.isEmpty()) {
                            String message = getText(R.string.tips_search_event_no_result).toString();
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            pb_list.setVisibility(View.GONE);
                            refreshable_frame.setVisibility(View.GONE);
                        }
                    }

                    // Every accepted reply stops the swipe spinner, whether or not the search has
                    // ended.
                    swipeContainer.setRefreshing(false);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    // Needs at least 48 bytes. The little-endian ints at offsets 40 and 44 are
                    // read as total and free size. sdCardValid is false when the total is 0 or the
                    // camera reports no SD format support on channel 0.
                    if (data.length < 48) {
                        break;
                    }
                    byte[] temp_ver = new byte[16];
                    byte[] temp_database_ver = new byte[16];
                    System.arraycopy(data, 0, temp_ver, 0, 16);
                    System.arraycopy(data, 16, temp_database_ver, 0, 16);
                    int freeSize = Packet.byteArrayToInt_Little(data, 44);
                    int totalSize = Packet.byteArrayToInt_Little(data, 40);
                    if(totalSize==0|| !(mCamera.getSDCardFormatSupported(Camera.DEFAULT_AV_CHANNEL)))
                    {
                        sdCardValid=false;

                    }
                    else
                    sdCardValid = true;
                    Log.e("NEW","get data");
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * The current watcher. The refresh button replaces it, and onPause stops it.
     */
    SomeBackgroundProcess sbP;

    /**
     * Ticks once a second on the UI thread. Ticks 1 to 10 stop early if deviceInf is offline. The
     * eleventh, about 11 seconds after start, reports an empty list using sdCardValid and then
     * stops.
     */
    public class SomeBackgroundProcess implements Runnable {
        Thread backgroundThread; //the thread that will be running in the background
        int iter = 0;


        public void start() {
            // Creates a thread only when none exists. stop does not clear the reference, so this
            // instance cannot be started again.
            if (backgroundThread == null) {
                //create the thread and lets start it, but only if its not running
                backgroundThread = new Thread(this);
                backgroundThread.start();
            }
        }


        public void stop() {
            //called to stop the checks, like in onPause
            if (backgroundThread != null) {
                // iter is reset so that a later count starts from 0. The interrupt breaks
                // Thread.sleep, and the resulting InterruptedException ends run.
                iter = 0;
                backgroundThread.interrupt();
            }
        }


        public void run() //this is the worker function for the thread
        {
            try {
                // Each pass sleeps one second and then queues a single check on the UI thread.
                while (!backgroundThread.interrupted()) {
                    Thread.sleep(1000); //wait one second before the next check
                    // getActivity returns null once the fragment is detached; the
                    // NullPointerException is caught below and silently ends the thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("NEW", "data in process");
                            if (iter < 10) {

                                if (deviceInf!=null && deviceInf.offline) {
                                    pb_list.setVisibility(View.GONE);
                                    refresh_bt.setVisibility(View.VISIBLE);
                                    Toast.makeText(getActivity(), "No connection to camera", Toast.LENGTH_LONG).show();
                                    sbP.stop();
                                }
                                iter++;
                            } else {

                                if (list.isEmpty()) {
                                    if (!sdCardValid) {
                                        Toast.makeText(getActivity(), "SD card not found", Toast.LENGTH_LONG).show();
                                        pb_list.setVisibility(View.GONE);
                                        refresh_bt.setVisibility(View.VISIBLE);
                                    } else {
                                        String message = getActivity().getString(R.string.tips_search_event_no_result);
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        pb_list.setVisibility(View.GONE);
                                        refresh_bt.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Stops after this final check, whether or not the list is empty.
                                sbP.stop();
                            }
                            refresh_bt.getRootView().findViewById(R.id.refresh_event_label).setVisibility(refresh_bt.getVisibility());
                        }
                    });
                }
            } catch (InterruptedException e) {
                // don't care..

            } catch (NullPointerException e) {

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void receiveCameraCtl(Camera camera, int sessionChannel, int cmd, byte[] data) {

    }

    /**
     * Sends the session result code as the message type with an empty bundle. handlerCallback acts
     * only on its two IOCTRL reply types, and any exception is only logged.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        try {
            if (mCamera == camera) {
                Bundle bundle = new Bundle();
                Message msg = handler.obtainMessage();
                msg.what = resultCode;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        // Skips delivery until onResume has created the handler.
        if (mCamera == camera) {
            if (handler == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", sessionChannel);
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Wraps the payload and its channel in a Message for handler, which runs handlerCallback on
     * the main thread where onResume created it. A missing handler throws, and the exception is
     * only logged.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int ioCtrlType, byte[] data) {
        try {
            if (mCamera == camera) {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", sessionChannel);
                bundle.putByteArray("data", data);
                Message msg = new Message();
                msg.what = ioCtrlType;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
