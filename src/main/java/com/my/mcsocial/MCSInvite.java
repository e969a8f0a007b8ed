package com.my.mcsocial;

import java.util.List;

/**
 * An invitation: its message, data and the users to invite; once sent, its id and the users
 * really invited.
 */
public class MCSInvite {

	public String message;
	public String data;
	public boolean frictionless;

	private List<String> mUserIdsToInvite;
	private List<String> mInvitedUserIds;
	private String mInviteId;
	private int mSocialId;

	public List<String> userIdsToInvite() {
		return mUserIdsToInvite;
	}

	public void setUserIdsToInvite(List<String> userIds) {
		mUserIdsToInvite = userIds;
	}

	public List<String> invitedUserIds() {
		return mInvitedUserIds;
	}

	void setInvitedUserIds(List<String> userIds) {
		mInvitedUserIds = userIds;
	}

	public String inviteId() {
		return mInviteId;
	}

	void setInviteId(String inviteId) {
		mInviteId = inviteId;
	}

	public int socialId() {
		return mSocialId;
	}

	void setSocialId(int socialId) {
		mSocialId = socialId;
	}
}
