// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.plus.model.people;

import java.util.List;

public final class PersonBuffer {
	private final List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = people;
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int position) {
		return mPeople.get(position);
	}

	// Holds nothing but the list, which needs no freeing.
	public void release() {
	}
}
