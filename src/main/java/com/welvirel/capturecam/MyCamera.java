package com.welvirel.capturecam;

import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.UUID;

/**
 * One camera of the app: the SDK camera plus what the app keeps about it (its nickname, view
 * credentials, a UUID the screens find it by, and what its replies told about it: streams, SD card
 * and playback support, time zone support).
 */
public class MyCamera extends Camera implements IRegisterIOTCListener {

	public int LastAudioMode;

	private final String mName;
	private final String mUID;
	private final String mUUID = UUID.randomUUID().toString();
	private String mAcc;
	private String mPwd;
	private int mEventCount;
	private byte mRecordstatus;
	private int mFeatures;
	private int mIsSupportTimeZone;
	private AVIOCTRLDEFs.SStreamDef[] mStreamDefs = new AVIOCTRLDEFs.SStreamDef[0];

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
		registerIOTCListener(this);
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public void setPassword(String pwd) {
		mPwd = pwd;
	}

	public void resetEventCount() {
		mEventCount = 0;
	}

	public void setRecordstatus(byte status) {
		mRecordstatus = status;
	}

	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		return mStreamDefs;
	}

	public boolean getSDCardFormatSupported(int channel) {
		return (mFeatures & 1) != 0;
	}

	public boolean getPlaybackSupported(int channel) {
		return (mFeatures & 2) != 0;
	}

	public int getIsSupportTimeZone() {
		return mIsSupportTimeZone;
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP && data.length >= 4) {
			int count = Math.min(Packet.byteArrayToInt_Little(data, 0), (data.length - 4) / 4);
			AVIOCTRLDEFs.SStreamDef[] defs = new AVIOCTRLDEFs.SStreamDef[Math.max(0, count)];
			for (int i = 0; i < defs.length; i++)
				defs[i] = new AVIOCTRLDEFs.SStreamDef(data, 4 + i * 4);
			mStreamDefs = defs;
		} else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP && data.length >= 52) {
			mFeatures = Packet.byteArrayToInt_Little(data, 48);
		} else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP && data.length >= 8) {
			mIsSupportTimeZone = Packet.byteArrayToInt_Little(data, 4);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveCameraCtl(Camera camera, int avChannel, int type, byte[] data) {
	}
}
