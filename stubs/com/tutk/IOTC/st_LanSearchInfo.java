// Stand-in for the camera vendor's P2P SDK struct com.tutk.IOTC.st_LanSearchInfo: one camera found
// by a LAN search (UID and IP as NUL-padded bytes).
package com.tutk.IOTC;

public class st_LanSearchInfo {

	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];

	public st_LanSearchInfo(String uid, String ip) {
		byte[] u = uid.getBytes();
		System.arraycopy(u, 0, UID, 0, Math.min(u.length, UID.length - 1));
		byte[] i = ip.getBytes();
		System.arraycopy(i, 0, IP, 0, Math.min(i.length, IP.length - 1));
	}
}
