// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Collection;

public interface People {
	interface LoadPeopleResult extends Result {
		PersonBuffer getPersonBuffer();
	}

	PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);

	PendingResult<LoadPeopleResult> load(GoogleApiClient client, Collection<String> personIds);

	Person getCurrentPerson(GoogleApiClient client);
}
