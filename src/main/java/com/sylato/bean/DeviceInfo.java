/*
 * Serializable record of one camera whose fields are all public and written directly by callers.
 * Each of the three constructors fills its own subset: list flags with online state, a shared
 * entry with the sharer's user and message, or a full stored row with DBID and UUID. Any field a
 * constructor skips keeps its Java default (0, false, null), except Status, which starts empty.
 * copyFrom refreshes one instance from another copy of the same camera.
 */
package com.sylato.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One camera as the screens see it: its row in the device table plus the live state that the
 * camera callbacks write (Status, online, offline, lineing, Mode).
 */
public class DeviceInfo implements Serializable {
	/**
	 * Fixed at 1, so a serialized copy is matched to this class by this value rather than by a UID
	 * computed from its fields.
	 */
	private static final long serialVersionUID = 1L;

	public long DBID;
	public String UUID;
	public String UID;
	public String nickName;
	public String location;
	public String viewAccount;
	public String viewPassword;
	public int channelIndex;
	public int EventNotification;
	public boolean isPrivate;
	public boolean isPublic;
	public boolean isShare;
	public boolean isAlarm;
	public boolean isMy;
	public String shareUser;
	public String shareMsg;

	/**
	 * Starts as an empty string, not null, so it can be read before any callback sets it.
	 */
	public String Status = "";
	public boolean online;
	public boolean offline;
	public boolean lineing;
	public int Mode;
	public int connect_count;
	public boolean ChangePassword;
	public boolean ShowTipsForFormatSDCard;
	/**
	 * Transient, so a copy passed through serialization arrives with a null snapshot.
	 */
	public transient Bitmap snapshot;

	public DeviceInfo(String UID, String nickName, String location, boolean isPrivate, boolean isPublic,
			boolean isShare, boolean online) {
		this.UID = UID;
		this.nickName = nickName;
		this.location = location;
		this.isPrivate = isPrivate;
		this.isPublic = isPublic;
		this.isShare = isShare;
		this.online = online;
	}

	public DeviceInfo(String UID, String nickName, String location, String shareUser, String shareMsg,
			boolean online) {
		this.UID = UID;
		this.nickName = nickName;
		this.location = location;
		this.shareUser = shareUser;
		this.shareMsg = shareMsg;
		this.online = online;
	}

	/**
	 * Here nickName comes before UID, unlike in the other two constructors.
	 */
	public DeviceInfo(long DBID, String UUID, String nickName, String UID, String location, String viewAccount,
			String viewPassword, int channelIndex, boolean isPrivate, boolean isPublic, boolean isShare,
			boolean isAlarm, boolean isMy, String shareUser, String shareMsg) {
		this.DBID = DBID;
		this.UUID = UUID;
		this.nickName = nickName;
		this.UID = UID;
		this.location = location;
		this.viewAccount = viewAccount;
		this.viewPassword = viewPassword;
		this.channelIndex = channelIndex;
		this.isPrivate = isPrivate;
		this.isPublic = isPublic;
		this.isShare = isShare;
		this.isAlarm = isAlarm;
		this.isMy = isMy;
		this.shareUser = shareUser;
		this.shareMsg = shareMsg;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	/** Takes the stored and shared fields of another copy of the same camera; live state stays. */
	public void copyFrom(DeviceInfo other) {
		// UID, UUID, DBID and isMy are not copied, so the target keeps its own identity and
		// ownership flag.
		nickName = other.nickName;
		location = other.location;
		viewAccount = other.viewAccount;
		viewPassword = other.viewPassword;
		channelIndex = other.channelIndex;
		EventNotification = other.EventNotification;
		isPrivate = other.isPrivate;
		isPublic = other.isPublic;
		isShare = other.isShare;
		isAlarm = other.isAlarm;
		shareUser = other.shareUser;
		shareMsg = other.shareMsg;
	}
}
