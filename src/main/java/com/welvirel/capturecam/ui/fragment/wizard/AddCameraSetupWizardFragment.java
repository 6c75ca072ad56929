/*
 * First page of the camera setup wizard, offering two paths. Adding a camera turns initial setup
 * on and sends the host activity to page 3, while connecting one sends it to page 2 and turns
 * initial setup off. The page has a previous button but no next button, so only these two buttons
 * move forward.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.capturecam.WizardActivity;
import com.welvirel.capturecam.WizardActivityBase;
import com.welvirel.capturecam2.R;

/**
 * Wizard page for camera setup
 */
public class AddCameraSetupWizardFragment extends WizardFragmentBase<Bundle> {

	public AddCameraSetupWizardFragment(WizardButtonListener wizardButtonListener, Bundle model) {
		super(wizardButtonListener, model);
	}

	/**
	 * The framework needs this no-argument constructor to recreate the fragment; it passes a null
	 * listener and model to the base.
	 */
	public AddCameraSetupWizardFragment() {
		this(null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);

		View addCameraButton = v.findViewById(R.id.add_camera_button);
		
		View connectCameraButton   = v.findViewById(R.id.connect_camera_button);
	         
		// The host must be a WizardActivity, or this cast fails when the view is created.
		final WizardActivity activity = (WizardActivity) getActivity();
		
		addCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setInitialSetup(true);
				((WizardActivityBase) getActivity()).setPageIndex(3);
			}
		});
		
		connectCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateModel always returns true here, so the connect path always runs.
				if (updateModel()) {
					if ( getActivity().getIntent().getStringExtra("no_prew") == null ) {
						((WizardActivityBase) getActivity()).setPageIndex(2);
					} else {
						((WizardActivityBase) getActivity()).setPageIndex(2);
					}
					activity.setInitialSetup(false);
				}
			}
		});
		
		// Hide the navigation button container when skipping is not allowed
		View navigationContainer = v.findViewById(R.id.wizard_button_container);
		// can_skip defaults to true, so the container is hidden only when the intent sets it to
		// false explicitly.
		if (navigationContainer != null && 
			getActivity().getIntent() != null &&
			!getActivity().getIntent().getBooleanExtra("can_skip", true)) {
			navigationContainer.setVisibility(View.GONE);
		}
			
		return v;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.wizard_add_camera_setup;
	}

	@Override
	public boolean hasPreviousButton() {
		return true;
	}

	@Override
	public boolean hasNextButton() {
		return false;
	}

	@Override
	public boolean updateModel() {
		return true;
	}
}
