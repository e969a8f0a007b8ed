/*
 * Maps one users.getInfo JSON entry to an MCSUser and keeps three avatar URLs for getAvatarUrl to
 * choose from.
 */
package com.my.mcsocial;

import org.json.JSONObject;

/**
 * Built from a Mail.ru users.getInfo entry: sex 0 is male, 1 female; the birthday is "DD.MM.YYYY"
 * or "DD.MM".
 */
class MCSMailRuUser extends MCSUser {

	private String mAvatar50;
	private String mAvatar128;
	private String mAvatar190;

	private MCSMailRuUser() {
		super(MCSocial.MAILRU);
	}

	static MCSMailRuUser fromJsonObject(JSONObject json) {
		MCSMailRuUser user = new MCSMailRuUser();
		user.setId(json.optString("uid"));
		user.setName(json.optString("nick"), "", json.optString("first_name"), json.optString("last_name"), "");
		if (json.has("sex")) {
			// Gender is set only when "sex" is present; a value of 1 gives "female" and any other
			// value gives "male".
			user.setGender(json.optInt("sex") == 1 ? "female" : "male");
		}
		user.setDottedBirthDate(json.optString("birthday"));
		JSONObject location = json.optJSONObject("location");
		if (location != null) {
			JSONObject country = location.optJSONObject("country");
			JSONObject city = location.optJSONObject("city");
			// A location without a country or a city gets an empty string for the missing part
			// rather than no location.
			user.setLocation(country != null ? country.optString("name") : "", city != null ? city.optString("name") : "");
		}
		user.mAvatar50 = json.optString("pic_50");
		user.mAvatar128 = json.optString("pic_128");
		user.mAvatar190 = json.optString("pic_190");
		return user;
	}

	@Override
	public String getAvatarUrl(int width, int height) {
		// Only the width decides the avatar and the height is ignored. For example, a width of 100
		// gives the 128 avatar and a width of 300 gives the 190 avatar.
		return width <= 50 ? mAvatar50 : width <= 128 ? mAvatar128 : mAvatar190;
	}
}
