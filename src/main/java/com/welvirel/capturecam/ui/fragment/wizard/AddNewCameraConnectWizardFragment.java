/*
 * Shows the wizard page that searches the local network for a camera and lets the user pick the
 * next page with Yes or No buttons. Each EVENT_CONNECTION_ATTEMPT message delivered to the handler
 * runs one LAN search. A found camera's IP and UID go into the model and the wizard jumps to page
 * 4; otherwise the search is retried every 3 seconds until CONNECTION_ATTEMPTS searches have
 * failed. onPause drops pending messages, which ends the loop.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvirel.capturecam.WizardActivityBase;
import com.welvirel.capturecam.ui.fragment.dialog.InfiniteProgressDialogFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

public class AddNewCameraConnectWizardFragment extends WizardFragmentBase<Bundle> {

    ImageView blue_circke;

    private static final String TAG = AddNewCameraConnectWizardFragment.class.getSimpleName();

    private static final int CONNECTION_ATTEMPTS = 3;
    private static final int EVENT_CONNECTION_ATTEMPT = 1;
    private static final String TAG_PROGRESS_DIALOG = "progress_dialog";
    boolean showRec;

    /**
     * Counts failed searches; nothing in this class resets it, so the limit counts failures across
     * the whole life of the fragment.
     */
    int connectionCounter = 0;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_CONNECTION_ATTEMPT:


                    if (checkConnection()) { // quit the loop if we found camera

                               closeProgressDialog();
                              ((WizardActivityBase) getActivity()).setPageIndex(4);

                    } else {
                        connectionCounter++;
                        // With a limit of 3, failures move the counter to 1 and 2 and each
                        // schedules another search, and the third failure sets it to 3 and closes
                        // the dialog, so at most three searches run.
                        if (connectionCounter < CONNECTION_ATTEMPTS) { // schedule one more attempt if we have more tries left
                            handler.sendEmptyMessageDelayed(EVENT_CONNECTION_ATTEMPT, 3000);
                        } else { // no tries left, just close the progress dialog
                            closeProgressDialog();
                        }
                    }
                    break;
            }
            // Returning false tells Handler the callback did not fully consume the message, so the
            // Handler's own handleMessage is also called.
            return false;
        }
    });

    public AddNewCameraConnectWizardFragment(WizardButtonListener wizardButtonListener, Bundle model) {
        super(wizardButtonListener, model);
    }

    public AddNewCameraConnectWizardFragment() {
        this(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        blue_circke = (ImageView) view.findViewById(R.id.blue_circke);


               View bt_yes = view.findViewById(R.id.bt_yes);
               bt_yes.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       ((WizardActivityBase) getActivity()).setPageIndex(10);
                   }
               });


               View bt_no = view.findViewById(R.id.bt_no);
               bt_no.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       ((WizardActivityBase) getActivity()).setPageIndex(9);
                   }
               });

        return view;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Removes queued retry messages so no search or page change runs while the fragment is
        // paused.
        handler.removeCallbacksAndMessages(null);
    }



    private boolean checkConnection() {
        Log.d(TAG, "Searching for cameras...");

        // Runs on the handler's thread, and when several cameras answer, only the first result is
        // used.
        st_LanSearchInfo[] cameras = Camera.SearchLAN();

            if (cameras == null || cameras.length == 0) {
                return false;
            }

            // The IP and UID byte arrays become Strings, and trim also strips trailing NUL padding
            // because it removes every char at or below a space.
            getModel().putString("ip", new String(cameras[0].IP).trim());

        getModel().putString("uid", new String(cameras[0].UID).trim());
            Log.d(TAG, "Some cameras found.");

            return true;

    }

    @Override
    public boolean hasPreviousButton() {
        return false;
    }

    @Override
    public boolean hasNextButton() {
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.wizard_new_camera_setup_connnect;
    }

    @Override
    public boolean updateModel() {
        return true;
    }

    /**
     * Does nothing when no child dialog with this tag is showing, so it is fine to call on every
     * stop path.
     */
    private void closeProgressDialog() {
        InfiniteProgressDialogFragment dialog = (InfiniteProgressDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
