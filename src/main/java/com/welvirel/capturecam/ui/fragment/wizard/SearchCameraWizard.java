/*
 * Runs the camera search step of the wizard. It starts WiFiDirectConfig with the SSID and password
 * from the model. On a background thread it plays the same credentials, plus the config socket's
 * port and address, as a tone sequence. A second thread feeds a progress count. Results and
 * progress reach the views through one Handler, whose message codes 0, 1 and 2 mean failure, a
 * reported device and a progress tick. The shared open flag keeps the progress thread and the
 * self-posting runnable alive, and clearing it ends both.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.WizardActivityBase;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.util.ByteUtil;
import com.sylato.util.MyVoicePlayer;

import java.util.Iterator;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class SearchCameraWizard extends WizardFragmentBase<Bundle> implements IRegisterUBIAListener {
    private static final int EVENT_CONNECTION_ATTEMPT = 1;

    private static final int CONNECTION_ATTEMPTS = 3;
    private static final String TAG_PROGRESS_DIALOG = "progress_dialog";
    private static final String TAG = AddNewCameraConnectWizardFragment.class.getSimpleName();
    ImageView blue_circke;
    ProgressBar roundProgressBar;
    TextView searchProgress;
    boolean open = false, showRec;
    /**
     * Counts progress ticks; once it passes 100 the search is treated as timed out.
     */
    int processcount = 0;
    String ssidStr, key;
    /**
     * Repost delay of the runnable, in milliseconds.
     */
    private int TIME = 10;
    private int i = 0;
    private VoicePlayer player;
    private String selectUidStr;
    /**
     * While open is true, reschedules itself every TIME ms on the handler and counts its runs in
     * i; the handler's cases reset i to 0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (open) {
                    handler.postDelayed(this, TIME);
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    public SearchCameraWizard(WizardButtonListener wizardButtonListener, Bundle model) {
        super(wizardButtonListener, model);
    }

    public SearchCameraWizard() {
        this(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        WiFiDirectConfig.registerUBICListener(this);
        blue_circke = (ImageView) view.findViewById(R.id.blue_circke);
        roundProgressBar = (ProgressBar) view.findViewById(R.id.roundProgressBar);
        searchProgress = (TextView) view.findViewById(R.id.ivRotateCircleProcess);


        ssidStr = getModel().getString("ssid");
        key = getModel().getString("pass");
        // Without both values nothing is sent: a toast is shown and Next leads to the failure page.
        if (ssidStr == null || key == null) {
            Toast.makeText(getActivity(),"values are null",Toast.LENGTH_LONG).show();
            return view;
        }

        // Posted to the main looper, so the runnable first runs after onCreateView returns, by
        // which time open is already true.
        handler.postDelayed(runnable, TIME);
        WiFiDirectConfig.StartnetConfig("", ssidStr, key, 120000);

        // Must be set before the progress thread starts, because that loop exits at once while
        // open is still false.
        open = true;
        new Thread() {
            public void run() {
                while (open) {
                    // One tick every 1210 ms: the 101st tick pushes processcount past 100, so the
                    // timeout comes about 122 seconds after start.
                    handler.sendEmptyMessage(2);
                    try {
                        sleep(1210);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            ;
        }.start();

        autoSetAudioVolumn();


        // Runs off the main thread because getSendData blocks until the config socket has a port.
        new Thread(new Runnable() {
            @Override
            public void run() {
                player = MyVoicePlayer.getInstance();
                // 19 frequencies spaced 150 apart, from 4000 up to 4000 + 18 × 150 = 6700.
                int freqs[] = new int[19];
                int baseFreq = 4000;
                for (int i = 0; i < freqs.length; i++) {
                    freqs[i] = i * 150 + baseFreq;
                }
                player.setFreqs(freqs);
                String encodeData = DataEncoder.encodeString(getSendData(ssidStr, key));
                player.play(encodeData, 100, 3000);
            }

        }).start();


        return view;
    }

    @Override
    public boolean hasPreviousButton() {
        return false;
    }

    @Override
    public boolean hasNextButton() {
        return true;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.wizard_search;
    }

    @Override
    public boolean updateModel() {


        return true;
    }


    @Override
    public void CallbackNetconfigStatus(int success, String uid) {
        Log.i("wifi", "CallbackNetconfigStatus:" + success + ",uid:" + uid);

        if (uid == null || uid.equals("")) {
            selectUidStr = "NPYE7VEZRAJNXUM5MNOQ";
        } else {
            selectUidStr = uid;
        }
        // success is used directly as the message code: 0 goes to the failure page and 1 goes to
        // camera setup, so the listener must only report those values here.
        handler.sendEmptyMessage(success);


    }

    @Override
    public void CallWifiConfigToAddDevice(int success, Bundle data) {

    }


    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment, and
     * every case below changes views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Failure: clears open so both timers stop, resets the counters and hides the
                    // progress views. getActivity() is null once the fragment is detached, and the
                    // catch swallows the resulting NullPointerException.
                    open = false;
                    i = 0;
                    processcount = 0;
                    roundProgressBar.setVisibility(View.GONE);
                    searchProgress.setText(processcount + "%");
                    searchProgress.setVisibility(View.GONE);

                    //Fail
                    try {
                        ((WizardActivityBase) getActivity()).setPageIndex(12);
                    } catch (NullPointerException e) {

                    }
                    stopPlayerIfPlaying();
                    break;
                }

                case 1: {
                    // Success: the UID is compared case-insensitively with each camera in
                    // MainCameraFragment.cameraList. If it is already there, nothing changes and
                    // the search and its ticks keep running.
                    boolean camera_repeat = false;
                    Log.i("mycamera", "camera:" + MainCameraFragment.cameraList.size());
                    for (Iterator<MyCamera> iterator = MainCameraFragment.cameraList.iterator(); iterator.hasNext(); ) {
                        if (selectUidStr.equalsIgnoreCase(iterator.next().getUID())) {
                            camera_repeat = true;
                            break;
                        }
                    }
                    if (camera_repeat == false) {
                        open = false;
                        // The uid and new_setup entries stay in the shared model Bundle for the
                        // page at index 8.
                        getModel().putString("uid", selectUidStr);
                        getModel().putBoolean("new_setup", true);
                        Log.e("NEW", ".................selectUidStris " + selectUidStr);

                        ((WizardActivityBase)getActivity()).setPageIndex(8);
                        stopPlayerIfPlaying();
                    }
                    break;
                }

                case 2: {
                    // Progress tick: the bar and label show the raw count. Tick 101 shows 101% and
                    // then moves to page 12, the same index the failure case uses.
                    processcount++;
                    roundProgressBar.setProgress(processcount);
                    searchProgress.setText(processcount + "%");
                    roundProgressBar.setVisibility(View.VISIBLE);

                    if (processcount > 100) {
                        try {
                            open = false;
                            i = 0;
                            processcount = 0;
                            ((WizardActivityBase)getActivity()).setPageIndex(12);
                        } catch (NullPointerException e) {

                        }

                    }
                    break;
                }

            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Drops every queued message and callback, including the runnable and any posted ticks or
        // results. The progress thread keeps posting while open is true.
        handler.removeMessages(0);
        handler.removeCallbacks(runnable);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("wifi", "WiFiDirectConfig.unregisterUBICListener(this).......");
        WiFiDirectConfig.StopConfig();
        WiFiDirectConfig.unregisterUBICListener(this);
        // Ends the timer thread of a page left while the search runs.
        open = false;
        // player stays null until the tone thread has reached getInstance.
        if (player != null)
            player.stop();
    }

    // Builds the sonic token: length-prefixed SSID and key, followed by the config socket's port and IP in hex
    private String getSendData(String ssidStr, String key) {
        // SSID and key lengths together must be at most 126, or the copy writes past
        // sonicTokens[127] and throws.
        int ssidlen = ssidStr.length();
        int keylen = key.length();
        short socket_src_port = 0;
        int socket_src_ipaddr = 0;

        char[] sonicTokens = new char[128];
        // Polls every 200 ms until WiFiDirectConfig reports a nonzero source port; the address is
        // taken in the same poll.
        while (socket_src_port == 0) {
            try {
                Thread.sleep(200);
            } catch (Exception ex) {
            }
            socket_src_port = WiFiDirectConfig.GetSocketSrcPort();
            socket_src_ipaddr = WiFiDirectConfig.GetSocketSrcIPAddr();
        }

        for (int i = 0; i < 128; i++) {
            sonicTokens[i] = 0;
        }
        // Each length goes out as one char offset by 0x30, so 4 becomes '4' and 10 becomes ':'.
        sonicTokens[0] = (char) (ssidlen + 0x30);
        char[] ssidarray = ssidStr.toCharArray();
        for (int i = 0; i < ssidlen; i++) {
            sonicTokens[i + 1] = ssidarray[i];
        }
        sonicTokens[ssidlen + 1] = (char) (keylen + 0x30);//加30
        if (keylen > 0) {
            char[] keyarray = key.toCharArray();
            for (int i = 0; i < keylen; i++) {
                sonicTokens[ssidlen + 1 + 1 + i] = keyarray[i];
            }
        }


        // trim() drops the zero chars after the key. For example, SSID "home" and key "pass123"
        // give "4home7pass123", followed by 4 hex digits of the port value and 8 of the address
        // value.
        String ssidkey = new String(sonicTokens);
        String content = String.format("%s%04x%08x", ssidkey.trim(), ByteUtil.htons(socket_src_port), ByteUtil.htonl(socket_src_ipaddr));
        Log.v("token ", content);
        return content;
    }

    /**
     * Sets the music stream to 80% of its maximum, truncated, so a maximum of 15 gives 12. Flag 0
     * shows no volume UI, and the fragment must be attached for getActivity().
     */
    public void autoSetAudioVolumn() {
        AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * 0.8), 0);//调节媒体音量
    }

    private void stopPlayerIfPlaying() {
        // stop() is called only while the player is not already stopped; player is null until the
        // tone thread has assigned it.
        if (player != null && player.isStopped() == false) {
            player.stop();

        }
    }


}
