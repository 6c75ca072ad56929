/*
 * Final wizard page that sends the chosen network's credentials to the camera. The SSID, wifi_mode
 * and wifi_enctype come from the model Bundle, and the password is typed here. Tapping Next shows
 * a progress dialog, registers this fragment as the camera's listener, sends SETWIFI_REQ and arms
 * a 10 s Timer. Listener callbacks and the timer both become Messages on one Handler. A
 * SETWIFI_RESP disconnects the camera, calls wifiAdmin.closeWifi, and two seconds later calls
 * openWifi and finishes the wizard with RESULT_OK, while the timeout hides the dialog and shows an
 * error toast.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.WizardActivity;
import com.welvirel.capturecam.ui.fragment.dialog.InfiniteProgressDialogFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.sylato.util.WifiAdmin;

import java.util.Timer;
import java.util.TimerTask;

public class AddNewCameraWifiPasswordWizardFragment extends WizardFragmentBase<Bundle> implements IRegisterIOTCListener {
    private static final String TAG_PROGRESS_DIALOG = "progress_dialog";

    /**
     * Wait in ms between closeWifi and the delayed openWifi-and-finish step after a SETWIFI_RESP.
     */
    private final static int DELAY_RECONNECT_WIFI = 2000;
    /**
     * Time in ms a Next tap waits for SETWIFI_RESP before the handler receives
     * EVENT_SET_WIFI_ERROR.
     */
    private final static int DELAY_SET_WIFI = 10000;

    /**
     * Local message code posted by the timeout TimerTask; it shares the Message.what space with
     * the IOTC message types and status codes forwarded by the listener callbacks.
     */
    private final static int EVENT_SET_WIFI_ERROR = 100;

    private TextView ssidTextView;
    private EditText passwordEditText;
    private CheckBox showPasswordCheckBox;

    /**
     * Pending timeout for the current SETWIFI_REQ, or null when none is armed; it is cancelled on
     * a response, on a new Next tap and in onPause.
     */
    private Timer setWifiTimer = null;
    private WifiAdmin wifiAdmin = null;



    public AddNewCameraWifiPasswordWizardFragment(WizardButtonListener wizardButtonListener, Bundle model) {
        super(wizardButtonListener, model);
    }

    /**
     * Public no-argument constructor, which Android needs to re-create fragments; the listener and
     * model are passed as null.
     */
    public AddNewCameraWifiPasswordWizardFragment() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init WiFi administration class
        wifiAdmin = new WifiAdmin(getActivity());
        wifiAdmin.getConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ssidTextView = (TextView) view.findViewById(R.id.name);

        passwordEditText = (EditText) view.findViewById(R.id.password);

        showPasswordCheckBox = (CheckBox) view.findViewById(R.id.show_password);
        showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword(isChecked);
            }
        });

        // Shows the network picked on the previous page; setCameraWifi sends this same "ssid"
        // value.
        ssidTextView.setText(getModel().getString("ssid"));

        // Replaces the helper's listener, so Next starts the send in setCameraWifi and Previous
        // does nothing in this fragment.
        wizardPageHelper.setWizardButtonListener(new WizardButtonListener() {
            @Override
            public void onPreviousClick(WizardPage<?> currentPage) {
            }

            @Override
            public void onNextClick(WizardPage<?> currentPage) {
               setCameraWifi();
            }
        });

        wizardPageHelper.findWizardButtons(view);

        return view;
    }

    protected void showPassword(boolean isShow) {
        // Showing and hiding the password each set the text class and its variation together.
        int inputType = InputType.TYPE_CLASS_TEXT | (isShow ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setInputType(inputType);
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
        return R.layout.wizard_wifi_password;
    }

    @Override
    public boolean updateModel() {
        return true;
    }

     @Override
     public void receiveChannelInfo(Camera camera, int sessionChannel, int sInfo) {
        // Forwards the channel status code as Message.what, so it is handled on the handler's
        // looper like the other callbacks.
        Bundle bundle = new Bundle();
         bundle.putInt("sessionChannel", sessionChannel);
         Message msg = handler.obtainMessage();
         msg.what = sInfo;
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
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        // The response type becomes Message.what; the handler acts only on SETWIFI_RESP and does
        // not read the payload.
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int sInfo) {
        Bundle bundle = new Bundle();

        Message msg = handler.obtainMessage();
        msg.what = sInfo;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveCameraCtl(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

    }

    /**
     * Runs on the main looper. SETWIFI_RESP is the camera's answer to the SETWIFI_REQ request sent in
     * setCameraWifi. EVENT_SET_WIFI_ERROR comes from the 10 s timer.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            MyCamera cameraOut = null;
            try {
                Activity activity = getActivity();
                // Once the fragment is detached, getActivity returns null and the call throws
                // NullPointerException; it is caught, cameraOut stays null, and the WiFi steps
                // below still run.
                cameraOut = ((WizardActivity)activity).getCamera();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            switch (message.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: { // set WiFi response
                    if (cameraOut != null) {
                        cameraOut.disconnect();
                    }
                    // closeWifi runs right away and the delayed runnable reopens WiFi and finishes
                    // the wizard, so the two steps are DELAY_RECONNECT_WIFI (2000 ms) apart.
                    wifiAdmin.closeWifi();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wifiAdmin.openWifi();
                            ((WizardActivity)getActivity()).finishWizard(Activity.RESULT_OK, new Intent());
                        }
                    }, DELAY_RECONNECT_WIFI);
                    // Stops the 10 s timeout, so a response that arrives in time is not followed
                    // by the error toast.
                    cancelConectionErrorTimer();
                    hideProgressDialog();
                }break;
                case EVENT_SET_WIFI_ERROR:
                    hideProgressDialog();
                    showConnectionError();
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
     * The progress dialog is shown before the camera check; when there is no camera it is
     * dismissed again and the error is shown.
     */
    private void setCameraWifi() {
        InfiniteProgressDialogFragment dialog = InfiniteProgressDialogFragment.New(R.string.tips_wifi_remote_device_connecting);
        dialog.show(getChildFragmentManager(), TAG_PROGRESS_DIALOG);

        Activity activity = getActivity();
        MyCamera camera = ((WizardActivity)activity).getCamera();
        if(camera == null) {
            dialog.dismiss();
            showConnectionError();
            return;
        }

        // Registered before the request is sent, so the SETWIFI_RESP reply reaches
        // receiveIOCtrlData.
        camera.registerIOTCListener(this);

        String ssid = getModel().getString("ssid");
        // wifi_mode and wifi_enctype are the bytes the selection page copied from the chosen
        // SWifiAp record.
        byte mode = getModel().getByte("wifi_mode");
        byte enctype = getModel().getByte("wifi_enctype");
        // set WiFi request on channel 0
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
                ssid.getBytes(), passwordEditText.getText().toString().getBytes(), mode, enctype));

        // If no SETWIFI_RESP response arrives within DELAY_SET_WIFI (10000 ms), the TimerTask posts
        // EVENT_SET_WIFI_ERROR to the handler from the timer thread.
        cancelConectionErrorTimer();
        // Any earlier timer was cancelled just above, so repeated Next taps leave only one pending
        // timeout. Example: taps at 0 s and 4 s give one timeout at 14 s, not 10 s.
        setWifiTimer = new Timer();
        setWifiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; sending a message moves the dialog and toast
                // work onto the handler's looper.
                handler.sendEmptyMessage(EVENT_SET_WIFI_ERROR);
            }
        }, DELAY_SET_WIFI);
    }

    void showConnectionError() {
        // Used both when the wizard has no camera and when the timeout fires.
        Toast.makeText(getActivity(), R.string.error_unable_to_set_wifi, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        // With the timer cancelled and the queue cleared, no error toast or wizard finish fires
        // while paused; this also drops a pending openWifi step posted after SETWIFI_RESP.
        cancelConectionErrorTimer();
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered on the wizard's camera when Next is tapped.
        WizardActivity.unregisterFromCamera(this);
    }

    /**
     * Does nothing when no timer is armed; setting the field to null marks that state for the next
     * call.
     */
    private void cancelConectionErrorTimer(){
        if(setWifiTimer != null){
            setWifiTimer.cancel();
            setWifiTimer = null;
        }
    }

    private void hideProgressDialog(){
        // Looked up by tag because the dialog created in setCameraWifi is not kept in a field; the
        // result is null when no dialog is showing.
        DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
