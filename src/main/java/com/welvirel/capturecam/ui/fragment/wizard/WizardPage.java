/*
 * What a wizard page supplies: its model, layout and visible buttons.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

public interface WizardPage<Model> {
	Model getModel();
	int getLayoutResourceId();
	boolean hasPreviousButton();
	boolean hasNextButton();
	boolean updateModel();
}
