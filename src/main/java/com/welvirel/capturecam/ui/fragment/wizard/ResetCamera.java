/*
 * A static wizard page that shows the wizard_camera_reset layout. It reports neither a Previous
 * nor a Next button, and its onCreateView only returns the base class's view, with no extra
 * wiring.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.capturecam2.R;

/**
 * {@link ResetCamera} Wizard page for resetting the camera.
 */
public class ResetCamera extends WizardFragmentBase<Bundle> {
    private static final String TAG = AddNewCameraConnectWizardFragment.class.getSimpleName();
    
    private static final int CONNECTION_ATTEMPTS = 3;
    
    private static final int EVENT_CONNECTION_ATTEMPT = 1;
    
    private static final String TAG_PROGRESS_DIALOG = "progress_dialog";

	

    
    public ResetCamera(final WizardButtonListener wizardButtonListener, final Bundle model) {
		super(wizardButtonListener, model);
	}

    public ResetCamera() {
        this(null, null);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // No listeners are attached, so anything interactive must come from the layout or the base
        // class.
        View view = super.onCreateView(inflater, container, savedInstanceState);
       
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
		// Both button flags are false, so this page offers no wizard Previous or Next button.
		return false;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.wizard_camera_reset;
	}

	@Override
	public boolean updateModel() {
		// Nothing is written to the model, and the method always reports success.
		return true;
	}

	
}
