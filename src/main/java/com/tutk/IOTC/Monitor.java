/*
 * Shows a camera's decoded video on a SurfaceView and turns touch gestures into zoom and pan/tilt
 * commands. Frames arrive through receiveFrameData, which keeps only the latest bitmap. A render
 * thread started by attachCamera redraws that bitmap about every 33 ms into mRectCanvas, scaled by
 * mScaleFactor. surfaceChanged sizes that rectangle and records its bounds for onFling. Pinches
 * change mScaleFactor through ScaleListener, and long enough flings send direction commands over
 * the camera's IO control channel, followed later by a command with first byte 0. deattachCamera
 * undoes attachCamera: it unregisters, stops and joins the thread, and drops the frame.
 */
package com.tutk.IOTC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class Monitor extends SurfaceView implements SurfaceHolder.Callback,IRegisterIOTCListener, GestureDetector.OnGestureListener 
{
	private static final String TAG = "Monitor";
	// 停止云台转动前的延时（毫秒）
	private static final int PTZ_DELAY = 1500;
	public boolean mEnableDither = false;
	private int mAVChannel = -1;
	private int mCurVideoHeight = 0;
	private int mCurVideoWidth = 0;
	private float mCurrentMaxScale = 2.0f;
	private float mLastTouchX;
    private float mLastTouchY;
	/**
	 * Latest decoded frame. Each receiveFrameData call replaces it, and the render thread redraws
	 * it on every pass until a newer one arrives or deattachCamera sets it to null.
	 */
	private Bitmap mLastFrame;
	private Lock mLastFrameLock = new ReentrantLock();
	private PointF mMidPoint = new PointF();
	private PointF mMidPointForCanvas = new PointF();
	private float mOrigDist = 0.0F;
	private int mPinchedMode = 0;
	/**
	 * Destination rectangle for the frame on the surface, set by surfaceChanged; mRectMonitor
	 * always holds the full surface size.
	 */
	private Rect mRectCanvas = new Rect();
	private Rect mRectMonitor = new Rect();
	private PointF mStartPoint = new PointF();
	private SurfaceHolder mSurHolder = null;
	private Camera mCamera;
	private Paint mPaint;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private long mLastZoomTime;
	/**
	 * Copy of the mRectCanvas bounds taken at the end of surfaceChanged; onFling sends commands
	 * only while mRectCanvas still equals these four values.
	 */
	private int vLeft;
	private int vTop;
	private int vRight;
	private int vBottom;
	private static final int FLING_MIN_DISTANCE = 100;
	//最小高速
   private static final int FLING_MIN_VELOCITY = 0;
   private static final int PTZ_SPEED = 8;
   private static final int NONE = 0;
   private static final int DRAG = 1;
   private static final int ZOOM = 2;

   private static final float DEFAULT_MAX_ZOOM_SCALE = 2f;
   private static final int INVALID_POINTER_ID = -1;
   private ThreadRender mThreadRender = null;
   /**
    * Current zoom, shared with the render thread, which applies it around the centre of
    * mRectCanvas on every pass.
    */
   private float mScaleFactor = 1.f;
   private float mPosX;
   private float mPosY;
  	private int mActivePointerId = INVALID_POINTER_ID;

	/**
	 * Redraw loop that runs from attachCamera until stopThread; it draws nothing while no frame is
	 * held or the held one is recycled.
	 */
	private class ThreadRender extends Thread
	{
		private boolean mIsRunningThread = true;
		private Object mWaitObjectForStopThread = new Object();
		@Override
		public void run() {
			while (mIsRunningThread)
			{
				if ((mLastFrame != null) && !mLastFrame.isRecycled())
				{
					// lockCanvas gives null while the surface is not available, so that pass is
					// skipped, and unlockCanvasAndPost is called only for a canvas that was
					// actually locked.
					Canvas canvas = mSurHolder.lockCanvas();
					if  (canvas != null){
						mPaint.setDither(true);
						
						canvas.drawColor(Color.BLACK);
						canvas.save();
			            canvas.scale(mScaleFactor, mScaleFactor, mRectCanvas.centerX(), mRectCanvas.centerY());
			            // The translate is applied after the scale, so offsets are in scaled
			            // units: at scale 2 a shift of 10 moves the image 20 pixels.
			            canvas.translate(mPosX, mPosY);
			            
						// A null source rect stretches the whole bitmap into mRectCanvas, so the
						// frame takes that rectangle's aspect ratio.
						canvas.drawBitmap(mLastFrame, null, mRectCanvas, mPaint);
						canvas.restore();
					}
					
					if  (canvas != null){
						mSurHolder.unlockCanvasAndPost(canvas);
					}
				}
				
				synchronized(mWaitObjectForStopThread)
				{
					try {
						// The 33 ms timed wait paces redraws to about 30 per second, and
						// stopThread's notify ends the wait early so the loop sees the cleared
						// flag at once.
						mWaitObjectForStopThread.wait(33);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			System.out.println("===ThreadRender exit===");
		}

		/**
		 * Clears the flag before notifying, so a loop woken by the notify exits instead of drawing
		 * again; callers then join to wait for it to finish.
		 */
		public void stopThread()
		{
			mIsRunningThread = false;
			try{
				synchronized(mWaitObjectForStopThread)
				{
					mWaitObjectForStopThread.notify();
				}
			}catch(Exception e)
			{
			}
		}
	}

	public Monitor(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		Log.i("??????????????","Into Monitor");
		mSurHolder = super.getHolder();
		mPaint = new Paint();
		// Registering this view as the holder callback is what makes surfaceChanged run and size
		// mRectCanvas.
		mSurHolder.addCallback(this);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, this);
		// A long-clickable view consumes ACTION_DOWN in View.onTouchEvent, so the later move and
		// up events that fling and pinch detection need still arrive even though onDown returns
		// false.
		setLongClickable(true);
	}

	private void parseMidPoint(PointF point, float x1, float y1, float x2, float y2)
	{
		point.set((x1 + x2) / 2.0F, (y1 + y2) / 2.0F);
	}
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);

		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);

	}
	/**
	 * The render thread is created only when none exists, so attaching again swaps the camera and
	 * channel but keeps the running thread.
	 */
	public  void attachCamera(Camera camera, int channel) {
		this.mCamera = camera;
		mCamera.registerIOTCListener(this);
		mAVChannel = channel;
		if (mThreadRender == null) {
			mThreadRender = new ThreadRender();
			mThreadRender.start();
		}
		
	}
	
	public void attachCamera(Camera camera, int channel, int mode) {
		attachCamera(camera, channel);
	}

	public void deattachCamera() {

		// The channel is reset first, so delayed PTZ runnables that were already posted find -1
		// and a null camera and send nothing.
		mAVChannel = -1;
		
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera = null;
		}
		if (mThreadRender != null) {
			mThreadRender.stopThread();
			try {
				// Blocks the caller until the loop exits, normally within one 33 ms wait; if the
				// join is interrupted, mThreadRender keeps its old reference.
				mThreadRender.join();
				mThreadRender = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mLastFrame = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event feeds the scale detector first, and its result is ignored; the gesture
		// detector's result, or else super's, decides whether the event is consumed.
		mScaleDetector.onTouchEvent(event);
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i("ptz", "onDown>>>>>>>>>>>>>>>>>>>>");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("ptz", "onFling>>>>>>>>>>>>>>>>>>>>");
         // Flings act only while the canvas rectangle still matches the bounds saved by
         // surfaceChanged.
         if(!(mRectCanvas.left == vLeft && mRectCanvas.top == vTop
  		   && mRectCanvas.right == vRight && mRectCanvas.bottom == vBottom))
         	return false;
         System.out.println("velocityX: " + Math.abs(velocityX) + ", velocityY: " + Math.abs(velocityY));
         // 当用户向左滑动时，摄像头向右移动
         if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                 && Math.abs(velocityX) > FLING_MIN_VELOCITY) 
         {
       	  // Example: a fling from x=500 to x=350 gives 150, which is over 100, so this command is
       	  // sent. With a minimum velocity of 0, any nonzero horizontal speed passes.
       	  if(mCamera != null && mAVChannel >= 0)
     	  {
     		 mCamera.sendIOCtrl(mAVChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
     					  AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)6, (byte)PTZ_SPEED, (byte)0, (byte)0, (byte)0, (byte)0));
     	  }
         }
         // Posted on every fling that passes the bounds check, even one that moved no axis; the
         // Handler uses the calling thread's looper and checks camera and channel again when it
         // runs.
         new Handler().postDelayed(new Runnable() {
  			
  			@Override
  			public void run() {
  				if(mCamera != null && mAVChannel >= 0)
  		    	{
  		    		mCamera.sendIOCtrl(mAVChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
  					     AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)0, (byte)PTZ_SPEED, (byte)0, (byte)0, (byte)0, (byte)0));
  		    	}
  			}
  	  }, PTZ_DELAY);
         // 当用户向右滑动时，摄像头向左移动
         if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                 && Math.abs(velocityX) > FLING_MIN_VELOCITY) 
         {
       	  // The horizontal and vertical tests are independent, so a diagonal fling can send one
       	  // command for each axis.
       	  if(mCamera != null && mAVChannel >= 0)
     	  
         {
         	
       		 mCamera.sendIOCtrl(mAVChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
     					  AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)3, (byte)PTZ_SPEED, (byte)0, (byte)0, (byte)0, (byte)0));
     		 }
         }
         // 当用户向上滑动时，摄像头向下移动
         if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
                 && Math.abs(velocityY) > FLING_MIN_VELOCITY) 
         {
       	  if(mCamera != null && mAVChannel >= 0)
     	  {
         	
       		 mCamera.sendIOCtrl(mAVChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
 					  AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)2, (byte)PTZ_SPEED, (byte)0, (byte)0, (byte)0, (byte)0));
     	  }
         }
         // 当用户向下滑动时，摄像头向上移动
         if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
                 && Math.abs(velocityY) > FLING_MIN_VELOCITY)
         {
       	  if(mCamera != null && mAVChannel >= 0)
     	  
         {
         	
       		 mCamera.sendIOCtrl(mAVChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
     					  AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)1, (byte)PTZ_SPEED, (byte)0, (byte)0, (byte)0, (byte)0));
     	  }
         }
		// Returning false means the fling is never reported as consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap imageAtBM) {
			// Only the newest reference is kept, so frames that arrive between two render passes
			// replace each other unseen.
			mLastFrame = imageAtBM;

			// Sizes update only for positive dimensions; they matter only the next time
			// surfaceChanged runs.
			if (imageAtBM.getWidth() > 0 && imageAtBM.getHeight() > 0) {
				if (imageAtBM.getWidth() != mCurVideoWidth || imageAtBM.getHeight() != mCurVideoHeight )	{
					mCurVideoWidth = imageAtBM.getWidth();
					mCurVideoHeight = imageAtBM.getHeight();
				}
			}

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	/**
	 * Takes effect on the next pinch step, and onScale caps the zoom at 10 before applying this
	 * limit, so larger values act as 10.
	 */
	public void setMaxZoom(float maxZoom) {
		mCurrentMaxScale = maxZoom;
	}

	

	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Log.i("aaa", "surfaceChanged..........w:"+width + "h:" + height);
		Log.i("aaa", "1111mCurVideoWidth:" + mCurVideoWidth + "mCurVideoHeight:" + mCurVideoHeight);
		mRectMonitor.set(0, 0, width, height);
		// Both rectangles start as the full surface; only the canvas one may shrink below.
		mRectCanvas.set(0, 0, width, height);

		// With known video size the band is used only when height > width. With unknown size it is
		// also used for a square surface, because only height < width skips it.
		if (mCurVideoHeight != 0 && mCurVideoWidth != 0)
		{
			if(height > width)
			{
				Log.i("aaa", "height>>>>>> > width........................");
				// Example: for a 1080x1920 surface, bottom = 1080*9/16 = 607 with integer
				// division, and the offset (1920-607)/2 = 656 gives a band from 656 to 1263.
				mRectCanvas.bottom = width * 9 / 16;
				mRectCanvas.offset(0, (height - mRectCanvas.bottom) / 2);
			}
		}
		else
		{
			if(height < width)
			{
				Log.i("aaa", "height < width........................");
			}
			else
			{	
				Log.i("aaa", "height > width........................");
				mRectCanvas.bottom = width * 9 / 16;
				mRectCanvas.offset(0, (height - mRectCanvas.bottom) / 2);
			}
		}
		// Snapshot of the final canvas bounds for onFling's comparison.
		vLeft = mRectCanvas.left;
		vTop = mRectCanvas.top;
		vRight = mRectCanvas.right;
		vBottom = mRectCanvas.bottom;
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	@Override
	public void receiveCameraCtl(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		
	}
	/**
     * 按手势缩放画面，缩放比例限制在 1 与 mCurrentMaxScale 之间
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) 
        {
            // Example: a zoom of 1.5 times a step of 1.6 gives 2.4, which the default limit of 2.0
            // cuts to 2.0.
            mScaleFactor *= detector.getScaleFactor();

            // This first clamp to 0.1..10 runs before the 1..mCurrentMaxScale clamp, so a maximum
            // above 10 can never be reached.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            if(mScaleFactor < 1){ 
      		    	mScaleFactor = 1; 
      		    } 
      		    if(mScaleFactor > mCurrentMaxScale){ 
      		    	mScaleFactor = mCurrentMaxScale; 
      		    }
            return true;
        }
    }
}
