/*
 * Fills a queue of ImageViews one at a time with camera bitmaps, using a background thread and a
 * handler that take turns through the FINISHED monitor. The display thread peeks the head view,
 * schedules a 30-second stop and waits. The handler wakes it when a bitmap fills that view or a
 * playback-control response ends the wait, and the stop runnable wakes it after dropping the view.
 * IO-control callbacks from the camera reach the handler as messages carrying the raw payload.
 */
package com.sylato.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.welvirel.capturecam.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.util.DateUtil;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class P2PBitmapDownloader implements IRegisterIOTCListener{
    private final static String TAG = "P2PBitmapDownloader";
	private MyCamera camera;
	/**
	 * The head is the view being filled, and each view's tag must hold an STimeDay, since both the
	 * thread and the handler cast it.
	 */
	private Queue<ImageView> imageViews = new LinkedBlockingQueue<ImageView>();
	/**
	 * Being static, this monitor is shared by every instance, and each notify wakes one waiter.
	 */
	private static Object FINISHED = new Object();
	/**
	 * Set by a PLAY_START response and used by the stop runnable.
	 */
	private int mPlaybackChannel;
	private DisplayThread mDisplayThread;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP: playback start echo
			if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("data");
				// The payload holds two little-endian ints: the command at byte 0 and the channel
				// at byte 4.
				int command = Packet.byteArrayToInt_Little(data, 0);
				int channel = Packet.byteArrayToInt_Little(data, 4);
				switch (command) {
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
					break;
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
					// PLAY_START with a channel from 0 to 31 only records the playback channel and
					// keeps the thread waiting.
					if (channel >= 0 && channel <= 31) {
						mPlaybackChannel = channel;
						return;
					}
					break;
				default:
					return;
				}
				// Only PLAY_STOP and an out-of-range channel with PLAY_START reach this point,
				// and they cancel the 30-second stop and release the waiting display thread.
				handler.removeCallbacks(mStopRunnable);
				synchronized (FINISHED) {
					FINISHED.notify();
				}
			}
			else if (msg.what == RECEVIER_BITMAP_MESSAGE) {
				Bitmap bmp = (Bitmap)msg.obj;
				// Bitmaps go to the head view, the one the display thread is waiting on.
				ImageView imageView = P2PBitmapDownloader.this.imageViews.peek();
				if (imageView != null) {
					AVIOCTRLDEFs.STimeDay evtTime = (AVIOCTRLDEFs.STimeDay) imageView.getTag();
					String key = camera.getUID()+evtTime.getTimeInMillis();
					// The view leaves the queue only once a usable bitmap arrives, and cancelling
					// the 30-second stop stops it from removing the next view; the display thread
					// then goes on to the next view.
					if (bmp != null && !bmp.isRecycled()) {
						handler.removeCallbacks(mStopRunnable);
						imageView.setImageBitmap(bmp);
						imageViews.poll();
						synchronized (FINISHED) {
							FINISHED.notify();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Message type for bitmap messages, which carry the Bitmap in obj.
	 */
	protected static final int RECEVIER_BITMAP_MESSAGE = 9999;

	/**
	 * Runs 30 seconds after the thread starts waiting unless cancelled: stops the channel's show
	 * and stream, drops the head view without an image and wakes the thread.
	 */
	Runnable mStopRunnable = new Runnable(){

		@Override
		public void run() {
			camera.stopShow(mPlaybackChannel);
			camera.stop(mPlaybackChannel);
			imageViews.poll();
			synchronized (FINISHED) {
				FINISHED.notify();
			}
		}
		
	};
	
	private P2PBitmapDownloader(){
		
	}
	/**
	 * Each call returns a new instance.
	 */
	public static P2PBitmapDownloader getInstance(){
		return new P2PBitmapDownloader();
	}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only callbacks from this downloader's own camera are forwarded.
		if(this.camera==camera){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = Message.obtain();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}	
	}

	@Override
	public void receiveCameraCtl(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
	
	/**
	 * Starts at most one thread; a call while one is held does nothing.
	 */
	public void startBitmapDisplayThread() {
		if(mDisplayThread == null) {
			mDisplayThread = new DisplayThread();
			mDisplayThread.start();
		}
	}
	
	/**
	 * Interrupting ends the thread whether it waits or sleeps; clearing the field lets a later
	 * start create a new thread.
	 */
	public void stopBitmapDisplayThread() {
		if(mDisplayThread != null) {
			mDisplayThread.interrupt();
			mDisplayThread = null;
		}
	}

	class DisplayThread extends Thread{
		@Override
		public void run() {
			while(true){
				// With an empty queue the thread checks again every second.
				if (!imageViews.isEmpty()) {
					ImageView imageView = imageViews.peek();
					AVIOCTRLDEFs.STimeDay evtTime = (AVIOCTRLDEFs.STimeDay) imageView.getTag();
					Log.d("evtTime", DateUtil.formatToNormalStyle(evtTime.getTimeInMillis()));
					handler.postDelayed(mStopRunnable, 30 * 1000);
					synchronized (FINISHED) {
						try {
							FINISHED.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
					
					// If the head view was not removed, for example after PLAY_STOP, the next pass
					// peeks the same view and schedules a new 30-second stop.
					continue;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			
		}
	}
}
