/*
 * A wizard page that collects the Wi-Fi SSID and password the camera should join. It pre-fills the
 * SSID from the phone's current Wi-Fi through WifiAdmin, removing surrounding quotes, and focuses
 * the password field while keeping the soft keyboard hidden. A checkbox switches the password
 * between hidden and visible text. The page's own wizard_button_next handler checks the input,
 * stores "ssid" and "pass" in the model and moves the activity to page 11.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.welvirel.capturecam.WizardActivityBase;
import com.welvirel.capturecam2.R;
import com.sylato.util.WifiAdmin;

/**
 * {@link NewSetUpWizard} Used for collecting the Wi-Fi SSID and password for camera connection.
 */
public class NewSetUpWizard extends WizardFragmentBase<Bundle> {
    private static final String TAG = AddNewCameraConnectWizardFragment.class.getSimpleName();
    
    private static final int CONNECTION_ATTEMPTS = 3;
    
    private static final int EVENT_CONNECTION_ATTEMPT = 1;
    
    private static final String TAG_PROGRESS_DIALOG = "progress_dialog";



    EditText passwordTextView,network_ed;
    CheckBox showPasswordCheckBox;
    Button wizard_button_next;
    
    /**
     * The SSID of the phone's current connection, with surrounding quotes removed; it is only used
     * to pre-fill network_ed.
     */
    private String mUserSelectedWifiSsid;
    
    public NewSetUpWizard(final WizardButtonListener wizardButtonListener, final Bundle model) {
		super(wizardButtonListener, model);
	}

    public NewSetUpWizard() {
        this(null, null);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        network_ed = (EditText) view.findViewById(R.id.network_ed);
        passwordTextView = (EditText) view.findViewById(R.id.password_ed);
        showPasswordCheckBox = (CheckBox) view.findViewById(R.id.show_password);
        showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                showPassword(isChecked);
            }
        });
        wizard_button_next= (Button) view.findViewById(R.id.wizard_button_next);
        // This listener is attached directly to the layout's Next button, so the checks and the
        // jump to page 11 happen here rather than through updateModel.
        wizard_button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password_ed text is stored under "pass" and the network_ed text under "ssid".
				String password=passwordTextView.getText().toString();

				String ssid=network_ed.getText().toString();
                // An empty SSID does nothing and shows no message.
                if (!ssid.equals("")) {
                    // 輸入文字長度限制
                    int totalLength = password.length() + ssid.length();
                    // The SSID and password lengths are summed. For example, a 100-character SSID
                    // with a 20-character password totals 120 and is refused with a toast, while
                    // 119 passes.
                    if (totalLength >= 120 ) {
                        Toast.makeText(getActivity(), getString(R.string.tips_dev_ssid_key),
                                Toast.LENGTH_SHORT).show();
                    } else {
						getModel().putString("ssid", ssid);
						getModel().putString("pass", password);
                        ((WizardActivityBase) getActivity()).setPageIndex(11);

                    }

                }
			}
		});
        WifiAdmin wifiAdmin = new WifiAdmin(getActivity());
		mUserSelectedWifiSsid = wifiAdmin.getSSID();
		wifiAdmin.getConfiguration();
        // Android reports SSIDs in double quotes. For example, "\"HomeNet\"" becomes "HomeNet":
        // the first and last characters are dropped when the string starts with a quote and is
        // longer than 2.
        if (mUserSelectedWifiSsid != null && mUserSelectedWifiSsid.startsWith("\"")
                && mUserSelectedWifiSsid.length() > 2) {
			mUserSelectedWifiSsid =
                    mUserSelectedWifiSsid.substring(1, mUserSelectedWifiSsid.length() - 1);
        }
        network_ed.setText(mUserSelectedWifiSsid);
        // Focus goes to the password field, since the SSID is usually pre-filled.
        passwordTextView.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return view;
    }
	@Override
	public boolean hasPreviousButton()
	{
		return false;
	}

	@Override
	public boolean hasNextButton()
	{
		return true;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.wizzard_new_camera_setup;
	}

	@Override
	public boolean updateModel() {
		return true;
	}

	
	/**
	 * The input stays in the text class; only the variation switches between visible and masked
	 * password.
	 */
	protected void showPassword(final boolean isChecked) {
		passwordTextView.setInputType(isChecked 
				? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
