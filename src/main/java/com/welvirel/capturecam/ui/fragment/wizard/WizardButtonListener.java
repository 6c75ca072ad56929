/*
 * Receives a wizard page's Next and Previous clicks, given that page.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

public interface WizardButtonListener
{
	void onNextClick(WizardPage<?> wizardPageCurrent);
	void onPreviousClick(WizardPage<?> wizardPageCurrent);
}
