/*
 * Turns one VKontakte users.get JSON object into an MCSUser, passing id, names, gender, birth date
 * and location to the base-class setters and keeping the three photo URLs here; absent keys read
 * as empty strings, or zero for sex, so a missing sex gives an empty gender and location is set
 * only when country or city is present.
 */
package com.my.mcsocial;

import org.json.JSONObject;

/**
 * Built from a VK users.get entry: sex 1 is female, 2 male; bdate is "D.M.YYYY" or "D.M".
 */
class MCSVKontakteUser extends MCSUser {

	private String mPhoto50;
	private String mPhoto100;
	private String mPhoto200;

	private MCSVKontakteUser() {
		super(MCSocial.VKONTAKTE);
	}

	static MCSVKontakteUser fromJsonObject(JSONObject json) {
		MCSVKontakteUser user = new MCSVKontakteUser();
		user.setId(json.optString("id"));
		user.setName(json.optString("nickname"), "", json.optString("first_name"), json.optString("last_name"), "");
		int sex = json.optInt("sex");
		user.setGender(sex == 1 ? "female" : sex == 2 ? "male" : "");
		user.setDottedBirthDate(json.optString("bdate"));
		JSONObject country = json.optJSONObject("country");
		JSONObject city = json.optJSONObject("city");
		if (country != null || city != null) {
			user.setLocation(country != null ? country.optString("title") : "", city != null ? city.optString("title") : "");
		}
		user.mPhoto50 = json.optString("photo_50");
		user.mPhoto100 = json.optString("photo_100");
		user.mPhoto200 = json.optString("photo_200");
		return user;
	}

	@Override
	public String getAvatarUrl(int width, int height) {
		// Chooses by width alone and ignores height: a width of 80 gives the 100-pixel photo, and
		// any width over 100 gives the 200-pixel one.
		return width <= 50 ? mPhoto50 : width <= 100 ? mPhoto100 : mPhoto200;
	}
}
