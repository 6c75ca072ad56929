package com.welvirel.capturecam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's bitmap cache in memory, keyed by image path, sized by the bitmaps' bytes.
 */
public class ImageCache {

	public static class ImageCacheParams {
		public final String uniqueName;
		/** One eighth of the heap, in KB. */
		public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private final LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/** A failed decode hands in null: nothing is cached then. */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		memoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void clearCache() {
		memoryCache.evictAll();
	}
}
