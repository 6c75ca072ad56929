/*
 * Keeps the user's name, nickname, password, tokens and OAuth values in memory and writes each
 * setter's value to PreferenceUtil under a fixed key, so values outlive the object. Most getters
 * return the field and reload it from preferences only when it is null or empty, then cache it.
 * isLogin and logout use the same keys: being logged in means only that USER_NAME is non-empty.
 */
package com.sylato.bean;

import android.text.TextUtils;

import com.sylato.manager.NotificationTagManager;
import com.sylato.util.PreferenceUtil;

public class User {

	private String Access;
	private String Access_secret;
	private String Consumer;
	private String Consumer_key;
	private String userName;
	private String userNickName;
	private String userPassword;
	private String userToken;
	private String userTokenSecret;
	private boolean savepwd;
	
	
	public boolean isSavepwd() {
		return savepwd;
	}
	public void setSavepwd(boolean savepwd) {
		this.savepwd = savepwd;
		PreferenceUtil.getInstance().putBoolean("IS_CHECKED", savepwd);
	}
	public String getAccess() {
		if(TextUtils.isEmpty(Access)){
			Access = PreferenceUtil.getInstance().getString("OAUTH_TOKEN");
		}
		return Access;
	}
	public void setAccess(String access) {
		Access = access;
		PreferenceUtil.getInstance().putString("OAUTH_TOKEN",access);
	}
	/**
	 * Unlike getAccess, this getter and the two consumer getters never read preferences, so a new
	 * User returns null here even if OAUTH_TOKEN_SECRET, OAUTH_CONSUMER_KEY or CONSUMER_SECRET
	 * were saved before.
	 */
	public String getAccess_secret() {
		return Access_secret;
	}
	public void setAccess_secret(String access_secret) {
		PreferenceUtil.getInstance().putString("OAUTH_TOKEN_SECRET", access_secret);
		Access_secret = access_secret;
	}
	public String getConsumer_key() {
		return Consumer_key;
	}
	public void setConsumer_key(String consumer_key) {
		Consumer_key = consumer_key;
		PreferenceUtil.getInstance().putString("OAUTH_CONSUMER_KEY",consumer_key);
	}
	public String getConsumer() {
		return Consumer;
	}
	/**
	 * The value passed here is stored under the CONSUMER_SECRET key.
	 */
	public void setConsumer(String consumer) {
		Consumer = consumer;
		PreferenceUtil.getInstance().putString("CONSUMER_SECRET", consumer);
	}
	public String getUserName() {
		if(TextUtils.isEmpty(userName)){
			userName = PreferenceUtil.getInstance().getString(
					"USER_NAME");
		}
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		PreferenceUtil.getInstance().putString("USER_NAME",
				userName);
	}

	public String getUserNickName() {
		if(TextUtils.isEmpty(userNickName)){
			userNickName = PreferenceUtil.getInstance().getString(
					"USER_NICKNAME");
		}
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
		PreferenceUtil.getInstance().putString("USER_NICKNAME",
				userNickName);
	}

	public String getUserPassword() {
		if(TextUtils.isEmpty(userPassword)){
			userPassword = PreferenceUtil.getInstance().getString(
					"USER_PASSWORD");
		}
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
		PreferenceUtil.getInstance().putString("USER_PASSWORD",
				userPassword);
	}
	public String getUserToken() {
		if(TextUtils.isEmpty(userToken)){
			userToken = PreferenceUtil.getInstance().getString(
					"TOKEN");
		}
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
		PreferenceUtil.getInstance().putString(
				"TOKEN", userToken);
	}
	public String getUserTokenSecret() {
		if(TextUtils.isEmpty(userTokenSecret)){
			userTokenSecret = PreferenceUtil.getInstance().getString(
					"TOKEN_SECRET");
		}
		return userTokenSecret;
	}
	public void setUserTokenSecret(String userTokenSecret) {
		this.userTokenSecret = userTokenSecret;
		PreferenceUtil.getInstance().putString(
				"TOKEN_SECRET", userTokenSecret);
	}
	/**
	 * True only when USER_NAME is non-empty, either in the field or, after the fallback in
	 * getUserName, in preferences.
	 */
	public boolean isLogin(){
		String name = getUserName();
		if (name != null && !TextUtils.isEmpty(name))
			return  true;
		else return false;
	}

	/**
	 * Removes the name, nickname and token keys plus TOKEN_TIME, which no setter here writes.
	 * USER_PASSWORD, IS_CHECKED and the OAUTH and CONSUMER keys stay stored, so getUserPassword
	 * loads the saved password again after logout.
	 */
	public void logout() {
		PreferenceUtil.getInstance().remove("USER_NAME");
		PreferenceUtil.getInstance().remove("USER_NICKNAME");
		PreferenceUtil.getInstance().remove("TOKEN");
		PreferenceUtil.getInstance().remove("TOKEN_SECRET");
		PreferenceUtil.getInstance().remove("TOKEN_TIME");

		//清除标签
		NotificationTagManager.getInstance().removeAllTags();
		
		// The cached fields are cleared as well, because the getters return a non-empty field
		// without reading preferences. Access and the consumer fields are not cleared.
		userName = null;
		userNickName = null;
		userPassword = null;
		userToken = null;
		userTokenSecret = null;
	}

}
