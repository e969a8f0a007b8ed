package com.my.mcsocial;

import android.graphics.Bitmap;

/**
 * A post: what to publish, and the post's id and network once published.
 */
public class MCSPost {

	public String message;
	public String name;
	public String caption;
	public String description;
	public String link;
	public String imageURL;
	public Bitmap image;

	private String mPostId;
	private int mSocialId;

	public String postId() {
		return mPostId;
	}

	void setId(String postId) {
		mPostId = postId;
	}

	public int socialId() {
		return mSocialId;
	}

	void setSocialId(int socialId) {
		mSocialId = socialId;
	}
}
