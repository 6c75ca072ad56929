/*
 * Reuses the add-camera form on the new-camera page with its own layout, filling in the UID found
 * by the earlier search step. On first creation it pre-fills both password fields with "admin".
 * The parent's validation, timezone and saving logic run unchanged.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvirel.capturecam2.R;

public class AddNewCameraPropertiesWizardFragment extends AddCameraWizardFragment {



    /**
     * This field hides the parent's field of the same name; both are looked up by
     * R.id.confirm_password, so they refer to the same widget.
     */
    protected EditText confirmPasswordTextView;

    public AddNewCameraPropertiesWizardFragment(WizardButtonListener wizardButtonListener, Bundle model) {
        super(wizardButtonListener, model);
    }

    public AddNewCameraPropertiesWizardFragment() {
        this(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        confirmPasswordTextView = (EditText) view.findViewById(R.id.confirm_password);
        // The UID from the model is always written, even when the model value is null, and the
        // parent's onCreateView has already locked or unlocked the field.
        uidTextView.setText(getModel().getString("uid"));
        // The default passwords are set only on first creation, so a restored fragment keeps what
        // the user typed.
        if (savedInstanceState == null) {
            passwordTextView.setText("admin");
            confirmPasswordTextView.setText("admin");
        }

        return view;
    }

    @Override
    protected void showPassword(boolean show) {
        super.showPassword(show);
        confirmPasswordTextView.setInputType(InputType.TYPE_CLASS_TEXT | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.wizard_add_new_camera_properties;
    }


}
