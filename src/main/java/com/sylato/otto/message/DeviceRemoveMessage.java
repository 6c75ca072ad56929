package com.sylato.otto.message;

/** Posted on the app's Bus when a camera has been removed. */
public class DeviceRemoveMessage {
	private final String deviceId;

	public DeviceRemoveMessage(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
