package com.welvirel.capturecam.util;

/** Holds the app-wide ImageCache made by the Application. */
public class RemoteStorage {
	private static ImageCache cache;

	public static void initCache(ImageCache imageCache) {
		cache = imageCache;
	}

	public static ImageCache getCache() {
		return cache;
	}
}
