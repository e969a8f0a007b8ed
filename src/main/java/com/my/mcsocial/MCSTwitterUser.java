/*
 * Builds an MCSUser from a twitter4j User and rebuilds sized avatar URLs. extractAvatar splits the
 * original image URL into path, name and extension, and strips any size suffix. getAvatarUrl then
 * appends the suffix matching the requested width.
 */
package com.my.mcsocial;

import twitter4j.User;

class MCSTwitterUser extends MCSUser {

	private String mAvatarPath;
	private String mAvatarName;
	private String mAvatarExtension;
	
    static MCSTwitterUser fromTwitterUser(User user) {
    	MCSTwitterUser tUser = new MCSTwitterUser();
    	
    	tUser.setId(String.valueOf(user.getId()));
    	// Twitter's screen name becomes the nick and its display name the full name. First, last
    	// and middle names stay empty.
    	tUser.setName(user.getScreenName(), user.getName(), "", "", "");
    	tUser.setLocation(user.getLocation());
    	tUser.extractAvatar(user.getOriginalProfileImageURL());
    	
    	return tUser;
    }
    
    private MCSTwitterUser() {
    	super(MCSocial.TWITTER);
    }
    
    private void extractAvatar(String url) {
    	if (url == null || url.length() == 0)
    		return;
    	
    	int index = url.lastIndexOf('/')+1;
    	mAvatarPath = url.substring(0, index);
    	
    	String file = url.substring(index);
    	int dotIndex = file.lastIndexOf('.');
    	if (dotIndex < 0) {
    		mAvatarName = file;
    		mAvatarExtension = "";
    	} else {
    		mAvatarName = file.substring(0, dotIndex);
    		mAvatarExtension = file.substring(dotIndex+1);
    	}
    	
    	// Removing the suffixes makes the stored name refer to the original-size image, whatever
    	// size the source URL pointed to.
    	mAvatarName = mAvatarName.replace("_normal", "");
    	mAvatarName = mAvatarName.replace("_bigger", "");
    	mAvatarName = mAvatarName.replace("_mini", "");
    }
    
    @Override
    public String getAvatarUrl(int width, int height) {
    	// Without an avatar URL, the empty string of the base class.
    	if (mAvatarPath == null)
    		return super.getAvatarUrl(width, height);
    	String suffix = "";
    	// For example, with the name "abc" and extension "png", width 40 gives "abc_normal.png",
    	// width 60 gives "abc_bigger.png", and width 100 gives "abc.png", the original size.
    	if (width <= 24)
    		suffix = "_mini";
    	else if (width <= 48)
    		suffix = "_normal";
    	else if (width <= 73)
    		suffix = "_bigger";
    	
    	return mAvatarPath + mAvatarName + suffix + "." + mAvatarExtension;
    }
    
}
