/*
 * A class with no fields or methods.
 */
package com.welvirel.capturecam.ui.view;

public class RefreshableView {

	
}
