package com.sylato.manager;

import com.sylato.bean.User;

/**
 * Holds the one User of the app; its fields live in PreferenceUtil.
 */
public class UserManager {
	private static final UserManager instance = new UserManager();
	private final User user = new User();

	public static UserManager getInstance() {
		return instance;
	}

	public User getUser() {
		return user;
	}
}
