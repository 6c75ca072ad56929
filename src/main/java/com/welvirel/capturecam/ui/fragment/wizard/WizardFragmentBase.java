package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.capturecam.WizardActivityBase;

/**
 * Base of a wizard page: inflates the page's layout and wires its Previous/Next buttons through
 * a WizardPageHelper before the subclass sees the view.
 */
public abstract class WizardFragmentBase<Model> extends Fragment implements WizardPage<Model>
{
	protected WizardPageHelper<Model> wizardPageHelper = null;

	public WizardFragmentBase(WizardButtonListener wizardButtonListener, Model model)
	{
		wizardPageHelper = new WizardPageHelper<Model>(this, model, wizardButtonListener);
	}

	@Override
	public Model getModel()
	{
		return wizardPageHelper.getModel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getLayoutResourceId(), container, false);
		// A page that the fragment manager put back after a recreation was built without model and
		// listener: both are the activity's.
		if (getModel() == null)
			wizardPageHelper = new WizardPageHelper<Model>(this, ((WizardActivityBase<Model>) getActivity()).getModel(), (WizardButtonListener) getActivity());
		wizardPageHelper.findWizardButtons(view);
		return view;
	}
}
