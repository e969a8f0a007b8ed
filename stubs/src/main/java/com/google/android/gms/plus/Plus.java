// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
// People come from the fixture's "google" part (StubServices): its users, and "visible": {id: [ids]}.
package com.google.android.gms.plus;

import com.google.android.gms.common.StubServices;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * People and account data come from the StubServices user of whatever account the client reports,
 * and every result is already settled. The client's connection state is never checked, so these
 * calls work before connect succeeds, unlike Play services, which throw IllegalStateException on a
 * client that is not connected.
 */
public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	private Plus() {
	}

	public static final Account AccountApi = new Account() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		@Override
		public void clearDefaultAccount(GoogleApiClient client) {
			StubServices.signOut(API);
		}
	};

	private static PendingResult<People.LoadPeopleResult> people(Collection<String> ids) {
		final List<Person> people = new ArrayList<Person>();
		for (String id : ids) {
			JSONObject user = StubServices.user(id);
			if (user != null) {
				people.add(person(user));
			}
		}
		return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult() {
			public PersonBuffer getPersonBuffer() {
				return new PersonBuffer(people);
			}

			public Status getStatus() {
				return new Status(0);
			}
		});
	}

	public static final People PeopleApi = new People() {
		@Override
		public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
			JSONObject me = StubServices.user(client.getAccountName());
			JSONObject visible = StubServices.google().optJSONObject("visible");
			JSONArray ids = me != null && visible != null ? visible.optJSONArray(me.optString("id")) : null;
			List<String> list = new ArrayList<String>();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				list.add(ids.optString(i));
			}
			return people(list);
		}

		@Override
		public PendingResult<LoadPeopleResult> load(GoogleApiClient client, Collection<String> personIds) {
			return people(personIds);
		}

		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			JSONObject me = StubServices.user(client.getAccountName());
			return me == null ? null : person(me);
		}
	};

	private static Person person(final JSONObject user) {
		return new Person() {
			public boolean hasId() {
				return user.has("id");
			}

			public String getId() {
				return user.optString("id");
			}

			public boolean hasNickname() {
				return user.has("nick");
			}

			public String getNickname() {
				return user.optString("nick");
			}

			// hasDisplayName and hasName report true even when the user has no name fields, while
			// Play services report whether the profile has them.
			public boolean hasDisplayName() {
				return true;
			}

			public String getDisplayName() {
				return (user.optString("firstName") + " " + user.optString("lastName")).trim();
			}

			public boolean hasName() {
				return true;
			}

			public Name getName() {
				return new Name() {
					public boolean hasGivenName() {
						return user.has("firstName");
					}

					public String getGivenName() {
						return user.optString("firstName");
					}

					public boolean hasFamilyName() {
						return user.has("lastName");
					}

					public String getFamilyName() {
						return user.optString("lastName");
					}

					public boolean hasMiddleName() {
						return user.has("middleName");
					}

					public String getMiddleName() {
						return user.optString("middleName");
					}
				};
			}

			public boolean hasGender() {
				return user.has("gender");
			}

			public int getGender() {
				String gender = user.optString("gender");
				return "male".equals(gender) ? Gender.MALE : "female".equals(gender) ? Gender.FEMALE : Gender.OTHER;
			}

			public boolean hasBirthday() {
				return user.has("birthday");
			}

			public String getBirthday() {
				return user.optString("birthday");
			}

			public boolean hasPlacesLived() {
				return user.has("city");
			}

			public List<PlacesLived> getPlacesLived() {
				return Collections.<PlacesLived>singletonList(new PlacesLived() {
					public boolean hasPrimary() {
						return true;
					}

					public boolean isPrimary() {
						return true;
					}

					public boolean hasValue() {
						return true;
					}

					public String getValue() {
						return user.optString("city") + (user.has("country") ? ", " + user.optString("country") : "");
					}
				});
			}

			public boolean hasImage() {
				return user.has("avatar");
			}

			public Image getImage() {
				return new Image() {
					public boolean hasUrl() {
						return true;
					}

					public String getUrl() {
						return user.optString("avatar") + "?sz=50";
					}
				};
			}
		};
	}
}
