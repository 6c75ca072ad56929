// Stand-in for the camera vendor's Wi-Fi net-config library com.sylato.IOTC.WiFiDirectConfig. The
// SSID and key reach the simulated camera that is waiting for its Wi-Fi settings (see
// com.tutk.IOTC.SimulatedCamera); it joins the network and is reported with its UID. With no waiting
// camera, or no SSID, the config fails when its duration is over.
package com.sylato.IOTC;

import android.os.Handler;
import android.os.Looper;

import com.tutk.IOTC.SimulatedCamera;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WiFiDirectConfig {

	/** Time the waiting camera takes to pick up the settings and join the network. */
	public static final int JOIN_DELAY_MS = 3000;

	private static final List<IRegisterUBIAListener> sListeners = new CopyOnWriteArrayList<IRegisterUBIAListener>();
	private static Handler sHandler;
	private static Runnable sPending;
	private static DatagramSocket sSocket;

	public static void registerUBICListener(IRegisterUBIAListener listener) {
		if (!sListeners.contains(listener))
			sListeners.add(listener);
	}

	public static void unregisterUBICListener(IRegisterUBIAListener listener) {
		sListeners.remove(listener);
	}

	public static synchronized int StartnetConfig(String uid, final String ssid, final String key, int durationMs) {
		StopConfig();
		try {
			sSocket = new DatagramSocket();
		} catch (SocketException e) {
			sSocket = null;
		}
		final SimulatedCamera device = SimulatedCamera.waitingForWifi();
		final boolean joins = device != null && ssid != null && ssid.length() > 0 && key != null;
		sHandler = new Handler(Looper.getMainLooper());
		sPending = new Runnable() {
			@Override
			public void run() {
				synchronized (WiFiDirectConfig.class) {
					if (sPending != this)
						return;
					sPending = null;
				}
				if (joins)
					device.joinWifi(ssid, key);
				for (IRegisterUBIAListener listener : sListeners)
					listener.CallbackNetconfigStatus(joins ? 1 : 0, joins ? device.getUID() : "");
			}
		};
		sHandler.postDelayed(sPending, joins ? JOIN_DELAY_MS : durationMs);
		return 0;
	}

	public static synchronized int StopConfig() {
		if (sPending != null)
			sHandler.removeCallbacks(sPending);
		sPending = null;
		if (sSocket != null)
			sSocket.close();
		sSocket = null;
		return 0;
	}

	/** Local port of the config socket, 0 while no config runs. */
	public static synchronized short GetSocketSrcPort() {
		return sSocket == null ? 0 : (short) sSocket.getLocalPort();
	}

	/** IPv4 address (host order) of the config socket: the loopback interface here. */
	public static synchronized int GetSocketSrcIPAddr() {
		return sSocket == null ? 0 : 0x7f000001;
	}
}
