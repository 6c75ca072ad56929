// Stand-in for the camera vendor's P2P SDK class com.tutk.IOTC.Camera. There is no network and no
// device: a Camera talks to the simulated cameras of SimulatedCamera (in-process). Calls change state
// at once; the listeners' callbacks are posted to the main Looper, as the SDK's threads would deliver
// them later (frames at a steady rate with postDelayed).
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {

	public static final int DEFAULT_AV_CHANNEL = 0;

	/** Time between two frames of the simulated video. */
	static final int FRAME_INTERVAL_MS = 100;
	/** Bytes sent per step of a file transfer, and the time between steps. */
	static final int DOWNLOAD_CHUNK = 8 * 1280;
	static final int DOWNLOAD_INTERVAL_MS = 50;

	public static class VideoInfo {
		public int fps;
		public int videoWidth;
		public int videoHeight;
	}


	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean mEnableDither = true;
	public boolean IsDownLoading;
	public int IsDownLoadstatus = -1;

	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private String mDevUID;
	private SimulatedCamera mDevice;
	private boolean mSessionConnected;
	private final Map<Integer, Boolean> mChannels = new HashMap<Integer, Boolean>();
	private final Map<Integer, Runnable> mShows = new HashMap<Integer, Runnable>();
	private final Map<Integer, Bitmap> mLastFrames = new HashMap<Integer, Bitmap>();
	private Bitmap mLastFrame;
	private final Map<Integer, SimulatedCamera.Playback> mPlaybacks = new HashMap<Integer, SimulatedCamera.Playback>();
	private Handler mDownloadHandler;
	private String mDownloadName;
	private int mDownloadSize;
	private Runnable mDownloadTask;

	public static int init() {
		SimulatedCamera.all();
		return 0;
	}

	/** The simulated cameras that are on the LAN (on Wi-Fi). */
	public static st_LanSearchInfo[] SearchLAN() {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (SimulatedCamera device : SimulatedCamera.all()) {
			if (device.isOnWifi())
				found.add(new st_LanSearchInfo(device.uid, device.ip));
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		if (listener == null || mListeners.contains(listener))
			return false;
		mListeners.add(listener);
		return true;
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mListeners.remove(listener);
	}

	public String getmDevUID() {
		return mDevUID;
	}

	/** 0 P2P, 1 relay, 2 LAN, -1 when no session is open. */
	public synchronized int getSessionMode() {
		return mSessionConnected ? mDevice.sessionMode : -1;
	}

	public void connect(String uid) {
		final int result;
		// The simulated camera is asked outside this lock: its requests take the two locks in the other order.
		SimulatedCamera device = SimulatedCamera.find(uid);
		boolean onWifi = device != null && device.isOnWifi();
		synchronized (this) {
			mDevUID = uid;
			mDevice = device;
			if (mDevice == null) {
				result = 4;
			} else if (!onWifi) {
				result = 8;
			} else {
				mSessionConnected = true;
				result = 2;
			}
		}
		postSessionInfo(1);
		postSessionInfo(result);
	}

	public void disconnect() {
		synchronized (this) {
			for (Integer channel : new ArrayList<Integer>(mChannels.keySet()))
				stop(channel);
			mSessionConnected = false;
		}
	}

	/** Opens a channel of the session; without a session there is nothing to open and nothing is reported. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		final int result;
		SimulatedCamera device = mDevice;
		boolean passwordOk = device != null && device.checkPassword(viewAccount, viewPassword);
		synchronized (this) {
			if (!mSessionConnected) {
				return;
			} else if (!passwordOk) {
				mChannels.remove(avChannel);
				result = 5;
			} else {
				mChannels.put(avChannel, true);
				result = 2;
			}
		}
		postChannelInfo(avChannel, 1);
		postChannelInfo(avChannel, result);
	}

	public synchronized void stop(int avChannel) {
		stopShow(avChannel);
		stopDownload(avChannel);
		mChannels.remove(avChannel);
		mPlaybacks.remove(avChannel);
	}

	public synchronized boolean isSessionConnected() {
		return mSessionConnected;
	}

	public synchronized boolean isChannelConnected(int avChannel) {
		return mSessionConnected && mChannels.containsKey(avChannel);
	}

	/** Sends a request to the camera; its reply arrives through receiveIOCtrlData. */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		SimulatedCamera device;
		synchronized (this) {
			if (!isChannelConnected(avChannel))
				return;
			device = mDevice;
		}
		device.handle(this, avChannel, type, data);
	}

	/** Shows the channel: frames go to receiveFrameData and receiveFrameInfo at a steady rate. */
	public synchronized void startShow(final int avChannel, boolean enableAudio) {
		if (!isChannelConnected(avChannel) || mShows.containsKey(avChannel))
			return;
		Runnable show = new Runnable() {
			int frameCount;

			@Override
			public void run() {
				Bitmap bmp;
				int position;
				synchronized (Camera.this) {
					if (mShows.get(avChannel) != this || mDevice == null)
						return;
					SimulatedCamera.Playback playback = mPlaybacks.get(avChannel);
					if (playback != null && playback.stopped)
						return;
					if (playback != null && playback.paused) {
						mHandler.postDelayed(this, FRAME_INTERVAL_MS);
						return;
					}
					long now = System.currentTimeMillis();
					if (playback != null) {
						playback.advance(FRAME_INTERVAL_MS);
						now = playback.frameTime();
					}
					bmp = mDevice.renderFrame(now, frameCount);
					position = playback != null ? playback.positionSeconds() : 0;
					frameCount++;
					mLastFrames.put(avChannel, bmp);
					mLastFrame = bmp;
					if (playback != null && playback.ended()) {
						playback.stopped = true;
						mDevice.playbackEnded(Camera.this, playback);
					}
				}
				for (IRegisterIOTCListener listener : mListeners) {
					listener.receiveFrameData(Camera.this, avChannel, bmp);
					// frameRate is the running count of frames, as the callers take its change per second
					listener.receiveFrameInfo(Camera.this, avChannel, mDevice.bitRateKbps(), frameCount, 1, frameCount,
							position);
				}
				mHandler.postDelayed(this, FRAME_INTERVAL_MS);
			}
		};
		mShows.put(avChannel, show);
		mHandler.post(show);
	}

	public synchronized void stopShow(int avChannel) {
		Runnable show = mShows.remove(avChannel);
		if (show != null)
			mHandler.removeCallbacks(show);
	}

	/** Audio of the channel: the simulated camera has none, so this only checks the channel. */
	public synchronized void startListening(int avChannel) {
	}

	public synchronized void stopListening(int avChannel) {
	}

	/** The last frame shown on the channel (or on any channel), null if none was shown yet. */
	public synchronized Bitmap Snapshot(int avChannel) {
		Bitmap bmp = mLastFrames.get(avChannel);
		return bmp != null ? bmp : mLastFrame;
	}

	/** Drops the frames buffered for the channel. */
	public synchronized void ClearBuf(int avChannel) {
		mLastFrames.remove(avChannel);
	}

	/** The Handler that receives the progress (what 1001, long "value" = bytes so far) of a transfer. */
	public synchronized void setHandler(Handler handler) {
		mDownloadHandler = handler;
		IsDownLoadstatus = -1;
	}

	public synchronized void setIsDownLoading(String fileName, boolean downloading) {
		mDownloadName = fileName;
		IsDownLoading = downloading;
		IsDownLoadstatus = -1;
	}

	public synchronized void setDownLoadfilesize(int size) {
		mDownloadSize = size;
	}

	public synchronized int isIsDownLoadstatus() {
		return IsDownLoadstatus;
	}

	/** Receives the file named by setIsDownLoading on the transfer channel into downloadfile/UID/. */
	public void startDownLoad(int avChannel, boolean resume) {
		SimulatedCamera device;
		String name;
		synchronized (this) {
			if (!isChannelConnected(avChannel) || mDownloadName == null)
				return;
			device = mDevice;
			name = mDownloadName;
		}
		byte[] content = device.fileContent(name);
		if (content != null)
			startDownLoad(avChannel, name, content);
	}

	private synchronized void startDownLoad(final int avChannel, String name, final byte[] content) {
		final int size = Math.min(content.length, mDownloadSize > 0 ? mDownloadSize : content.length);
		final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadfile/"
				+ mDevUID + "/" + name);
		file.getParentFile().mkdirs();
		final Handler handler = mDownloadHandler;
		stopDownload(avChannel);
		mDownloadTask = new Runnable() {
			int sent;
			FileOutputStream out;

			@Override
			public void run() {
				synchronized (Camera.this) {
					if (mDownloadTask != this)
						return;
					try {
						if (out == null)
							out = new FileOutputStream(file);
						int n = Math.min(DOWNLOAD_CHUNK, size - sent);
						out.write(content, sent, n);
						sent += n;
						IsDownLoadstatus = 1;
						if (sent >= size) {
							out.close();
							mDownloadTask = null;
							IsDownLoading = false;
						}
					} catch (IOException e) {
						mDownloadTask = null;
						IsDownLoading = false;
						return;
					}
				}
				if (handler != null) {
					Message msg = handler.obtainMessage(1001);
					Bundle bundle = new Bundle();
					bundle.putLong("value", sent);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				if (sent < size)
					mHandler.postDelayed(this, DOWNLOAD_INTERVAL_MS);
			}
		};
		mHandler.post(mDownloadTask);
	}

	public synchronized void stopDownload(int avChannel) {
		if (mDownloadTask != null) {
			mHandler.removeCallbacks(mDownloadTask);
			mDownloadTask = null;
			IsDownLoading = false;
		}
	}

	// ---- delivery to the listeners (main Looper) ----

	void postSessionInfo(final int result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IRegisterIOTCListener listener : mListeners)
					listener.receiveSessionInfo(Camera.this, result);
			}
		});
	}

	void postChannelInfo(final int avChannel, final int result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IRegisterIOTCListener listener : mListeners)
					listener.receiveChannelInfo(Camera.this, avChannel, result);
			}
		});
	}

	void postIOCtrl(final int avChannel, final int type, final byte[] data, long delayMs) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (IRegisterIOTCListener listener : mListeners)
					listener.receiveIOCtrlData(Camera.this, avChannel, type, data);
			}
		}, delayMs);
	}

	synchronized void addPlayback(int avChannel, SimulatedCamera.Playback playback) {
		mPlaybacks.put(avChannel, playback);
	}

	synchronized SimulatedCamera.Playback playbackOn(int avChannel) {
		return mPlaybacks.get(avChannel);
	}

}
