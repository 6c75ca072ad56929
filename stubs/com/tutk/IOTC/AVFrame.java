// Stand-in for the camera vendor's P2P SDK class com.tutk.IOTC.AVFrame: one encoded video frame
// (H.264 Annex-B bytes) and whether it is a key frame.
package com.tutk.IOTC;

public class AVFrame {

	public byte[] frmData;
	private final boolean iFrame;

	public AVFrame(byte[] frmData, boolean iFrame) {
		this.frmData = frmData;
		this.iFrame = iFrame;
	}

	public boolean isIFrame() {
		return iFrame;
	}
}
