/*
 * Maps an Odnoklassniki profile JSON object onto an MCSUser. fromJsonObject copies the id, names,
 * birthday, gender, four picture URLs and location. getAvatarUrl later picks one of the stored
 * pictures by requested width. Most missing keys become empty strings, and a missing gender
 * becomes "unknown".
 */
package com.my.mcsocial;

import org.json.JSONObject;

/**
 * Built from an Odnoklassniki JSON profile.
 */
class MCSOkUser extends MCSUser {

    /**
     * Picture URLs taken from the pic keys, each an empty string when its key is absent.
     */
    private String avatar640x480;
    private String avatar190x190;
    private String avatar128x128;
    private String avatar50x50;

    public MCSOkUser() {
        super(MCSocial.ODNOKLASSNIKI);
    }

    static MCSOkUser fromJsonObject(JSONObject json) {

        MCSOkUser user = new MCSOkUser();

        // id
        user.setId(json.optString("uid", ""));

        // name
        String firstName = json.optString("first_name", "");
        String lastName = json.optString("last_name", "");
        // Odnoklassniki gives no nick or middle name, so both are set empty, and the full name
        // comes from "name".
        user.setName("", json.optString("name", ""), firstName, lastName, "");

        // birth date
        String birthDateStr = json.optString("birthday", "");
        if (birthDateStr != null && birthDateStr.length() > 0) {
            // The parts are passed last first. For example, "1990-05-17" gives MCSDate(17, 5,
            // 1990) and "05-17" gives MCSDate(17, 5). Other part counts keep the default date, and
            // a non-numeric part throws NumberFormatException to the caller.
            String[] parts = birthDateStr.split("-");
            if (parts.length == 2) {
                user.setBirthDate(new MCSDate(Integer.parseInt(parts[1]), Integer.parseInt(parts[0])));
            } else if (parts.length == 3) {
                user.setBirthDate(new MCSDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0])));
            }
        }

        // gender
        user.setGender(json.optString("gender", "unknown"));

        user.avatar50x50 = json.optString("pic50x50", "");
        user.avatar128x128 = json.optString("pic128x128", "");
        user.avatar190x190 = json.optString("pic190x190", "");
        user.avatar640x480 = json.optString("pic640x480", "");

        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            // optString without a default yields an empty string, so a missing city gives
            // "Country, " here.
            user.setLocation( String.format("%s, %s", location.optString("country"), location.optString("city")) );
        }

        return user;
    }

    /**
     * Only the width is compared. For example, width 100 picks the 128x128 picture, and anything
     * above 190 gets the 640x480 one.
     */
    @Override public String getAvatarUrl(int width, int height) {
        if (width <= 50)
            return avatar50x50;
        if (width <= 128)
            return avatar128x128;
        if (width <= 190)
            return avatar190x190;
        return avatar640x480;
    }
}
