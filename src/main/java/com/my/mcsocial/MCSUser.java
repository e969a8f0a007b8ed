/*
 * Holds the profile of one user on one social network. Every string starts empty and the birth
 * date starts as MCSDate(0, 0, 0). Network-specific subclasses fill the fields through
 * package-private setters and override getAvatarUrl. Users compare and hash by id.
 */
package com.my.mcsocial;

import java.util.Calendar;

public class MCSUser {

	private String mUserId;
	private String mNick;
	private String mFullName;
	private String mFirstName;
	private String mMiddleName;
	private String mLastName;
	private String mLocation;
	private String mGender;
	private MCSDate mBirthDate;
	/**
	 * The network constant from MCSocial, fixed at construction.
	 */
	private int mSocialId;

	public MCSUser(int socialId) {
		mSocialId = socialId;	
		mGender = "";		
		mLocation = "";		
		mMiddleName = "";		
		mLastName = "";		
		mFirstName = "";
		mFullName = "";
		mNick = "";
		mUserId = "";
		mBirthDate = new MCSDate(0, 0, 0);
	}

	public MCSDate birthDate() {
		return mBirthDate;
	}
	
	void setBirthDate(MCSDate birthDate) {
		mBirthDate = birthDate;
	}

	/**
	 * Sets the birth date from "day.month" or "day.month.year"; another form sets none.
	 */
	void setDottedBirthDate(String date) {
		String[] parts = date.split("\\.");
		if (parts.length >= 2) {
			// Arguments are day, month and optional year. For example, "17.5.1990" gives
			// MCSDate(17, 5, 1990). Non-numeric parts throw NumberFormatException to the caller.
			setBirthDate(new MCSDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					parts.length == 3 ? Integer.parseInt(parts[2]) : 0));
		}
	}
	
	/**
	 * Returns completed years, or 0 when the date is not complete. For example, someone born 17
	 * May 1990 is 33 on 16 May 2024, because the year difference of 34 is reduced by one before
	 * the birthday.
	 */
	public int age() {
		if (mBirthDate == null || !mBirthDate.isComplete())
			return 0;
		
		Calendar birth = Calendar.getInstance();
		birth.setTime(mBirthDate.toDate());
		
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH))
			--age;
		else if (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)) {
			if (now.get(Calendar.DATE) < birth.get(Calendar.DATE))
				--age;
		}
		
		return age;
	}

	public String nick() {
		return mNick;
	}
	
	public String firstName() {
		return mFirstName;
	}
	
	public String lastName() {
		return mLastName;
	}

	public String middleName() {
		return mMiddleName;
	}

	public String fullName() {
		return mFullName;
	}

	/**
	 * Falls back in order: full name, then first name plus last name, then nick, then "No Name".
	 * For example, first "Ann" with an empty last name gives "Ann".
	 */
	public String displayName() {
		if (mFullName != null && mFullName.length() > 0)
			return mFullName;

		if (mFirstName != null && mFirstName.length() > 0) {
			String name = mFirstName;
			if (mLastName != null && mLastName.length() > 0) {
				name += " " + mLastName;
			}
			return name;
		}
		
		if (mNick != null && mNick.length() > 0)
			return mNick;
		
		return "No Name";
	}
	
	public String location() {
		return mLocation;
	}
	
	void setLocation(String location) {
		mLocation = location;
	}

	/**
	 * Sets the location to the country and the city, joined only when both are there.
	 */
	void setLocation(String country, String city) {
		// For example, ("Russia", "") gives "Russia", and ("", "Moscow") gives "Moscow". A null
		// argument throws NullPointerException.
		setLocation(country + (country.length() > 0 && city.length() > 0 ? ", " : "") + city);
	}
	
	public String gender() {
		return mGender;
	}
	
	void setGender(String gender) {
		mGender = gender;
	}

	public String getAvatarUrl(int width, int height) { return ""; }

	/**
	 * Null arguments are stored as empty strings, so the name getters return empty strings instead
	 * of null.
	 */
	void setName(String nick, String fullName, String firstName, String lastName, String middleName) {
		mNick = (nick == null) ? "" : nick;
		mFullName = (fullName == null) ? "" : fullName;
		mFirstName = (firstName == null) ? "" : firstName;
		mLastName = (lastName == null) ? "" : lastName;
		mMiddleName = (middleName == null) ? "" : middleName;
	}

	public int socialId() {
		return mSocialId;
	}

	void setId(String id) {
		mUserId = id;
	}

	public String userId() {
		return mUserId;
	}

    @Override
    public boolean equals(Object o) {
        // An argument whose id is null or empty compares unequal to everything. Otherwise only the
        // ids are compared, whatever the social network.
        if (o instanceof MCSUser) {
            MCSUser user = (MCSUser) o;
            if (user.userId() == null || user.userId().length() == 0)
                return false;
            return user.userId().equals(userId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the id, so users that are equal by id also share a hash code.
        if (userId() == null)
            return super.hashCode();

        return userId().hashCode();
    }
}
