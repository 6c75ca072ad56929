/*
 * Holds a camera name and an int state; the constructor accepts any int, not only
 * STATE_DISCONNECTED or STATE_CONNECTED.
 */
package com.sylato.bean;

public class CameraItem {

	public String name;
	public int state;

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;

	public CameraItem(String name, int state) {
		this.name = name;
		this.state = state;
	}
}
