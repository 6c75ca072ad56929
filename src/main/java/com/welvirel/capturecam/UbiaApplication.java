/*
 * Sets up process-wide services when the app starts: preferences, the universal image loader, and
 * an image cache handed to RemoteStorage. It also keeps the Application in a static field for
 * getInstance. The public static lists and flags are shared state that the rest of the app reads
 * and writes.
 */
package com.welvirel.capturecam;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.welvirel.capturecam.util.ImageCache;
import com.welvirel.capturecam.util.RemoteStorage;
import com.sylato.base.AntsImageDownloader;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UbiaApplication extends FrontiaApplication {

	private static UbiaApplication instance;

	/**
	 * A synchronized wrapper makes single calls from several threads safe from corrupting the
	 * list, but iterating still needs a lock on the list.
	 */
	public static List<DeviceInfo> myDeviceList = Collections
			.synchronizedList(new ArrayList<DeviceInfo>());
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public static Boolean DEBUG = true;
	public static Boolean ISWEB = false;
	public static Boolean ISCLIENTB = false;
	public static Context context;

	public static boolean add_mycamera = false;

	@Override
	public void onCreate() {
		super.onCreate();

		PreferenceUtil.getInstance().init(getApplicationContext());
		initImageLoader(getApplicationContext());

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, getClass()
				.getSimpleName());
		ImageCache cache = new ImageCache(cacheParams);

		RemoteStorage.initCache(cache);

		// Set last, so getInstance returns null until onCreate has run.
		instance = this;

	}

	public static UbiaApplication getInstance() {
		return instance;
	}

	public static void initImageLoader(Context context) {
		int memoryCacheSize = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){ 
			ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));
			int memoryClass = am.getMemoryClass();
			// memoryClass is the per-app heap limit in megabytes, and one eighth of it is used: 64
			// gives 8 MiB. Any class below 8 gives 0 through integer division.
			memoryCacheSize = (memoryClass / 8) * 1024 * 1024;
		}
		else {
			memoryCacheSize = 3 * 1024 * 1024;
		}

		// LIFO order loads the most recently requested image first, and each image is kept at only
		// one size in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				// 图片下载线程
				.memoryCacheSize(memoryCacheSize)
				.denyCacheImageMultipleSizesInMemory()
				.imageDownloader(new AntsImageDownloader(context))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
}
