// Stand-in for the camera vendor's LAN search API com.my.IOTC.UBICAPIs: the simulated cameras that are
// on Wi-Fi answer the search (see com.tutk.IOTC.SimulatedCamera).
package com.my.IOTC;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

public class UBICAPIs {

	/** Searches the LAN for up to timeoutMs; outCount[0] receives the number found. */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] outCount, int timeoutMs) {
		st_LanSearchInfo[] found = Camera.SearchLAN();
		if (outCount != null && outCount.length > 0)
			outCount[0] = found.length;
		return found;
	}
}
