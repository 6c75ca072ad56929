// Stand-in for the camera vendor's P2P SDK interface com.tutk.IOTC.IRegisterIOTCListener: the
// callbacks through which a Camera reports frames, session/channel states and IOCtrl replies.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	void receiveCameraCtl(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
