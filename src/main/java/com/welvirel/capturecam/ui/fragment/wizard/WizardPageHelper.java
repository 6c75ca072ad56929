/*
 * Keeps a page's model and click listener, and wires the Next and Previous buttons found in a page
 * view to that listener. Which buttons are wired follows the page's hasNextButton and
 * hasPreviousButton answers.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.view.View;

import com.welvirel.capturecam2.R;

public class WizardPageHelper<Model>
{
	protected WizardPage<Model> page = null;
	protected WizardButtonListener wizardButtonListener = null;
	protected View previousWizardButton = null;
	protected View nextWizardButton = null;
	protected Model model = null;

	public WizardPageHelper(WizardPage<Model> page, Model model, WizardButtonListener wizardButtonListener)
	{
		this.page = page;
		this.model = model;

		this.setWizardButtonListener(wizardButtonListener);
	}

	public Model getModel()
	{
		return this.model;
	}

	public void setWizardButtonListener(WizardButtonListener wizardButtonListener)
	{
		this.wizardButtonListener = wizardButtonListener;
	}

	public WizardButtonListener getWizardButtonListener()
	{
		return this.wizardButtonListener;
	}

	/**
	 * Must be called with the inflated page view; buttons missing from that layout are skipped.
	 */
	protected void findWizardButtons(final View view)
	{
		previousWizardButton = view.findViewById(R.id.wizard_button_previous);

		boolean hasButtons = page.hasNextButton() || page.hasPreviousButton();
		// Only when neither button is wanted is the whole container removed. A single unwanted
		// button is made INVISIBLE instead, so it keeps its space in the layout.
		if (!hasButtons)
		{
			View buttonContainer = view.findViewById(R.id.wizard_button_container);
			if (buttonContainer != null)
			{
				buttonContainer.setVisibility(View.GONE);
			}
		}

		if (previousWizardButton != null)
		{
			if (!page.hasPreviousButton())
			{
				previousWizardButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				previousWizardButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view)
					{
						// The listener is read at click time, so a later setWizardButtonListener
						// call takes effect, and with a null listener the click does nothing.
						if (wizardButtonListener != null)
						{
							wizardButtonListener.onPreviousClick(page);
						}
					}
				});
			}
		}

		nextWizardButton = view.findViewById(R.id.wizard_button_next);

		if (nextWizardButton != null)
		{
			if (!page.hasNextButton())
			{
				nextWizardButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Passes the page itself, so a listener serving many pages can tell which one was
				// left.
				nextWizardButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view)
					{
						if (wizardButtonListener != null)
						{
							wizardButtonListener.onNextClick(page);
						}
					}
				});
			}
		}
	}
}
