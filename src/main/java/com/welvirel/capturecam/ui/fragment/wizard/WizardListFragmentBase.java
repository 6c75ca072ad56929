package com.welvirel.capturecam.ui.fragment.wizard;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.capturecam.WizardActivityBase;

/**
 * List variant of WizardFragmentBase. The page layout holds a ListView with id android:id/list;
 * subclasses wire the wizard buttons themselves after choosing their button listener.
 */
public abstract class WizardListFragmentBase<Model> extends ListFragment implements WizardPage<Model>
{
	protected WizardPageHelper<Model> wizardPageHelper = null;

	public WizardListFragmentBase(WizardButtonListener wizardButtonListener, Model model)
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
		// A page that the fragment manager put back after a recreation was built without model and
		// listener: both are the activity's.
		if (getModel() == null)
			wizardPageHelper = new WizardPageHelper<Model>(this, ((WizardActivityBase<Model>) getActivity()).getModel(), (WizardButtonListener) getActivity());
		return inflater.inflate(getLayoutResourceId(), container, false);
	}
}
