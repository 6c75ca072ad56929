package com.sylato.manager;

import java.util.HashSet;
import java.util.Set;

/**
 * The push-notification tags, one per camera UID whose alarm is on. The push service itself is
 * not part of this build, so the tags are only kept here.
 */
public class NotificationTagManager {
	private static final NotificationTagManager instance = new NotificationTagManager();
	private final Set<String> tags = new HashSet<String>();

	public static NotificationTagManager getInstance() {
		return instance;
	}

	public synchronized void addTag(String uid) {
		tags.add(uid);
	}

	public synchronized void removeTag(String uid) {
		tags.remove(uid);
	}

	public synchronized void removeAllTags() {
		tags.clear();
	}
}
