/*
 * Builds an MCSUser for the Google Plus network from a Plus Person, filling only the fields the
 * Person reports as present. Names default to empty strings, gender is reduced to three labels,
 * and a dashed birthday becomes an MCSDate. The last primary place lived becomes the location. The
 * image URL is stored without its size parameter, and getAvatarUrl adds a size back on request.
 */
package com.my.mcsocial;

import com.google.android.gms.plus.model.people.Person;

import java.util.Iterator;
import java.util.List;

class MCSGooglePlusUser extends MCSUser {
	/**
	 * Base image URL without "?sz..."; empty when the Person has no image URL.
	 */
	private String mImageUrl;
	
	MCSGooglePlusUser() {
		super(MCSocial.GOOGLE_PLUS);
	}
	
	static MCSGooglePlusUser fromPerson(Person p) {
		MCSGooglePlusUser user = new MCSGooglePlusUser();
		
		// Without an id the user keeps whatever id the MCSUser constructor set, since setId is
		// skipped.
		if (p.hasId()) {
			String id = p.getId();
			user.setId(id);
		}

		String nickname = "";
		if (p.hasNickname()) {
			nickname = p.getNickname();
		}

		String displayName = "";
		if (p.hasDisplayName()) {
			displayName = p.getDisplayName();
		}
		
		String firstName = "";
		String lastName = "";
		String middleName = "";
		
		if (p.hasName()) {
			Person.Name name = p.getName();
			if (name.hasGivenName()) {
				firstName = name.getGivenName();
			}
			
			if (name.hasFamilyName()) {
				lastName = name.getFamilyName();
			}
			
			if (name.hasMiddleName()) {
				middleName = name.getMiddleName();
			}
		}

		user.setName(nickname, displayName, firstName, lastName, middleName);
		
		if (p.hasGender()) {
			String gender;
			// Any gender value other than MALE or FEMALE maps to "other"; when hasGender() is
			// false no gender is set.
			switch (p.getGender()) {
				case Person.Gender.MALE:
					gender = "male";
					break;
				case Person.Gender.FEMALE:
					gender = "female";
					break;
				default:
					gender = "other";							
					break;
			}
			
			user.setGender(gender);
		}
		
		if (p.hasBirthday()) {
			String dateString = p.getBirthday();			
			// "1990-05-17" splits into ["1990","05","17"] and becomes MCSDate(17, 5, 1990).
			// Strings without exactly three parts are skipped, but a non-numeric part throws
			// NumberFormatException out of fromPerson.
			String [] components = dateString.split("-");
			
			if (components.length == 3) {
				MCSDate date = new MCSDate(
						Integer.parseInt(components[2]), 
						Integer.parseInt(components[1]), 
						Integer.parseInt(components[0]));
				
				user.setBirthDate(date);
			}
		}
		
		if (p.hasPlacesLived()){
			List<Person.PlacesLived> placesLivedList = p.getPlacesLived();
			
			Iterator<Person.PlacesLived> iterator = placesLivedList.iterator();
			Person.PlacesLived place;
			
			// The loop does not stop at the first match, so when several places are flagged
			// primary the last one in the list sets the location.
			while (iterator.hasNext()){
				place = iterator.next();
				
				if (place.hasPrimary() && place.isPrimary() && place.hasValue()){
					user.setLocation(place.getValue());
				}
			}
		}
		
		if (p.hasImage() && p.getImage().hasUrl()) {
			user.setImageUrl(p.getImage().getUrl());
		}
		else {
			// Sets the field directly so that getAvatarUrl returns "" for users without an image.
			user.mImageUrl = "";
		}
		
		return user;
	}

	// Stores the image URL without its "?sz" size parameter
	private void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
		if (mImageUrl != null && mImageUrl.length() > 0) {
			int pos = mImageUrl.indexOf("?sz");
			if (pos >= 0) {
				mImageUrl = mImageUrl.substring(0, pos);
			}
		}		
	}

	/**
	 * Only width is used: a base URL ".../photo.jpg" with width 100 and any height gives
	 * ".../photo.jpg?sz=100".
	 */
	@Override
	public String getAvatarUrl(int width, int height) {
		if (mImageUrl == null || mImageUrl.length() == 0)
			return "";
		
		return String.format("%s?sz=%d", mImageUrl, width);
	}

}
