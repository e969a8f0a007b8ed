// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.plus.model.people;

import java.util.List;

public interface Person {
	final class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;
		public static final int OTHER = 2;
	}

	interface Name {
		boolean hasGivenName();

		String getGivenName();

		boolean hasFamilyName();

		String getFamilyName();

		boolean hasMiddleName();

		String getMiddleName();
	}

	interface PlacesLived {
		boolean hasPrimary();

		boolean isPrimary();

		boolean hasValue();

		String getValue();
	}

	interface Image {
		boolean hasUrl();

		String getUrl();
	}

	boolean hasId();

	String getId();

	boolean hasNickname();

	String getNickname();

	boolean hasDisplayName();

	String getDisplayName();

	boolean hasName();

	Name getName();

	boolean hasGender();

	int getGender();

	boolean hasBirthday();

	String getBirthday();

	boolean hasPlacesLived();

	List<PlacesLived> getPlacesLived();

	boolean hasImage();

	Image getImage();
}
