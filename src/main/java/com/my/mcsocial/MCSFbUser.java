package com.my.mcsocial;

import com.facebook.model.GraphUser;

/**
 * Built from a Graph API user. The avatar is the Graph picture URL at the asked size.
 */
class MCSFbUser extends MCSUser {

	private MCSFbUser() {
		super(MCSocial.FACEBOOK);
	}

	static MCSFbUser fromGraphUser(GraphUser graphUser) {
		MCSFbUser user = new MCSFbUser();
		user.setId(graphUser.getId());
		user.setName(graphUser.getUsername(), graphUser.getName(), graphUser.getFirstName(), graphUser.getLastName(),
				graphUser.getMiddleName());
		Object gender = graphUser.getProperty("gender");
		if (gender != null) {
			user.setGender(gender.toString());
		}
		// The Graph API gives "MM/DD/YYYY", or "MM/DD" when the user hides the year.
		String birthday = graphUser.getBirthday();
		if (birthday != null) {
			String[] parts = birthday.split("/");
			if (parts.length == 3) {
				user.setBirthDate(new MCSDate(Integer.parseInt(parts[1]), Integer.parseInt(parts[0]),
						Integer.parseInt(parts[2])));
			} else if (parts.length == 2) {
				user.setBirthDate(new MCSDate(Integer.parseInt(parts[1]), Integer.parseInt(parts[0])));
			}
		}
		if (graphUser.getLocation() != null && graphUser.getLocation().getName() != null) {
			user.setLocation(graphUser.getLocation().getName());
		}
		return user;
	}

	@Override
	public String getAvatarUrl(int width, int height) {
		return new MCSUrl("https://graph.facebook.com/" + userId() + "/picture")
				.addParam("width", String.valueOf(width))
				.addParam("height", String.valueOf(height))
				.build();
	}
}
