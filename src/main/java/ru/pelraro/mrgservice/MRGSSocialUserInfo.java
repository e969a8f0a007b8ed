/*
 * Holds a social user profile filled in by the caller and turns it into the Bundle keys that
 * MRGSSocial.setUserInfo reads.
 */
package ru.pelraro.mrgservice;

import android.os.Bundle;

public class MRGSSocialUserInfo {
	
	public String socialNetwork;
	public String userId;
	public String name;
	public String nick;
	public String avatarUrl;
	public int birthDateDay;
	public int birthDateMonth;
	public int birthDateYear;
	public String gender;
	public String accessToken;
	public String tokenSecret;
	public long expirationDate;
	
	Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("social", socialNetwork);
		b.putString("userId", userId);
		b.putString("name", name);
		b.putString("nick", nick);
		b.putString("avatarUrl", avatarUrl);
		// The date becomes day/month/year without zero padding, so 5, 3, 1990 gives "5/3/1990";
		// unset fields give "0/0/0".
		b.putString("birthDate", String.format("%d/%d/%d", birthDateDay, birthDateMonth, birthDateYear));
		b.putString("gender", gender);
		b.putString("accessToken", accessToken);
		b.putString("tokenSecret", tokenSecret);
		b.putLong("expirationDate", expirationDate);
		return b;
	}
}
