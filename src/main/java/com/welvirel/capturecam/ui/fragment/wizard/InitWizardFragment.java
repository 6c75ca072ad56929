/*
 * A plain wizard page that shows the wizard_init layout with both Previous and Next buttons, and
 * leaves the model untouched.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;

import com.welvirel.capturecam2.R;

public class InitWizardFragment extends WizardFragmentBase<Bundle> {

	public InitWizardFragment(final WizardButtonListener wizardButtonListener, final Bundle model) {
		super(wizardButtonListener, model);
	}

	public InitWizardFragment() {
		this(null, null);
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
		return R.layout.wizard_init;
	}

	/**
	 * Called before changing the page. Override in order to update the page
	 * model.
	 */
	@Override
	public boolean updateModel() {
        // Nothing is written to the model, so leaving the page never fails here.
        return true;
	}
}
