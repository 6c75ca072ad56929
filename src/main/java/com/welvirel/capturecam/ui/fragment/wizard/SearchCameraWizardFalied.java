/*
 * Shows the search failure page. Retry goes through the activity's back handling, and Cancel ends
 * the wizard with RESULT_OK and an empty Intent.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvirel.capturecam.WizardActivity;
import com.welvirel.capturecam.WizardActivityBase;
import com.welvirel.capturecam2.R;

public class SearchCameraWizardFalied extends WizardFragmentBase<Bundle> {
    Button retry, cancel;

    public SearchCameraWizardFalied(WizardButtonListener wizardButtonListener,
                                    Bundle model) {
        super(wizardButtonListener, model);
    }

    public SearchCameraWizardFalied()
    {
        this(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        retry = (Button) view.findViewById(R.id.bt_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((WizardActivityBase) getActivity()).onBackPressed();
            }
        });

        cancel = (Button) view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_OK, not RESULT_CANCELED, with an Intent that has no
                // extras. The cast requires the host to be a WizardActivity, not only a
                // WizardActivityBase.
                final Intent intent = new Intent();
                ((WizardActivity) getActivity()).finishWizard(Activity.RESULT_OK, intent);
            }
        });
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
        return R.layout.wizard_connect_error;
    }

    @Override
    public boolean updateModel() {

        return true;
    }


}
