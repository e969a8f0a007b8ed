// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
// Achievements, leaderboards and the player come from the fixture's "google" part (StubServices).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.StubServices;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves achievements, leaderboards and the player from StubServices data and returns results that
 * are already settled. Every GoogleApiClient argument is ignored, so these calls work whether or
 * not connect has succeeded, unlike Play services, which throw IllegalStateException when the
 * client is not connected.
 */
public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
	static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
	static final int STATUS_LEADERBOARD_UNKNOWN = 1;

	private Games() {
	}

	public static String getCurrentAccountName(GoogleApiClient client) {
		return client.getAccountName();
	}

	public static void signOut(GoogleApiClient client) {
		StubServices.signOut(API);
	}

	public static final Players Players = new Players() {
		@Override
		public Player getCurrentPlayer(GoogleApiClient client) {
			final JSONObject user = StubServices.user(client.getAccountName());
			return user == null ? null : new Player() {
				@Override
				public String getPlayerId() {
					return user.optString("id");
				}

				@Override
				public String getDisplayName() {
					return (user.optString("firstName") + " " + user.optString("lastName")).trim();
				}
			};
		}
	};

	private static Achievements.UpdateAchievementResult update(final String id, final int status) {
		return new Achievements.UpdateAchievementResult() {
			@Override
			public String getAchievementId() {
				return id;
			}

			@Override
			public Status getStatus() {
				return new Status(status);
			}
		};
	}

	/** Changes an achievement's state: steps (incremental ones only) added, set or none; unlock or reveal. */
	private static PendingResult<Achievements.UpdateAchievementResult> change(String id, Integer addSteps,
			Integer setSteps, boolean unlock) {
		JSONObject achievement = StubServices.find("achievements", id);
		int[] state = StubServices.achievementState(id);
		if (state == null) {
			return new PendingResult<Achievements.UpdateAchievementResult>(update(id, STATUS_ACHIEVEMENT_UNKNOWN));
		}
		synchronized (state) {
			if (addSteps != null || setSteps != null) {
				if (!achievement.optBoolean("incremental")) {
					return new PendingResult<Achievements.UpdateAchievementResult>(update(id, STATUS_ACHIEVEMENT_NOT_INCREMENTAL));
				}
				state[1] = Math.min(achievement.optInt("totalSteps"), addSteps != null ? state[1] + addSteps : Math.max(state[1], setSteps));
				unlock = state[1] >= achievement.optInt("totalSteps");
			}
			if (unlock) {
				state[0] = Achievement.STATE_UNLOCKED;
			} else if (state[0] == Achievement.STATE_HIDDEN) {
				state[0] = Achievement.STATE_REVEALED;
			}
		}
		// Success is always status 0 here, even when an increment or a step count unlocks the
		// achievement, whereas Play services report STATUS_ACHIEVEMENT_UNLOCKED (3003) in that
		// case.
		return new PendingResult<Achievements.UpdateAchievementResult>(update(id, 0));
	}

	public static final Achievements Achievements = new Achievements() {
		@Override
		public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
			final List<Achievement> list = new ArrayList<Achievement>();
			JSONArray all = StubServices.array("achievements");
			for (int i = 0; i < all.length(); i++) {
				final JSONObject json = all.optJSONObject(i);
				final int[] state = StubServices.achievementState(json.optString("id"));
				list.add(new Achievement() {
					public String getAchievementId() {
						return json.optString("id");
					}

					public String getName() {
						return json.optString("name");
					}

					public String getDescription() {
						return json.optString("description");
					}

					public int getType() {
						return json.optBoolean("incremental") ? TYPE_INCREMENTAL : TYPE_STANDARD;
					}

					public int getState() {
						return state[0];
					}

					public int getCurrentSteps() {
						return state[1];
					}

					public int getTotalSteps() {
						return json.optInt("totalSteps");
					}
				});
			}
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
				public AchievementBuffer getAchievements() {
					return new AchievementBuffer(list);
				}

				public Status getStatus() {
					return new Status(0);
				}
			});
		}

		@Override
		public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
			return change(id, null, null, true);
		}

		@Override
		public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
			return change(id, null, null, false);
		}

		@Override
		public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
			return change(id, numSteps, null, false);
		}

		@Override
		public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
			return change(id, null, numSteps, false);
		}

		@Override
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	};

	private static Leaderboard leaderboard(final JSONObject json) {
		return new Leaderboard() {
			public String getLeaderboardId() {
				return json.optString("id");
			}

			public String getDisplayName() {
				return json.optString("name");
			}

			public int getScoreOrder() {
				return json.optBoolean("ascending") ? SCORE_ORDER_SMALLER_IS_BETTER : SCORE_ORDER_LARGER_IS_BETTER;
			}
		};
	}

	public static final Leaderboards Leaderboards = new Leaderboards() {
		@Override
		public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
			final List<Leaderboard> list = new ArrayList<Leaderboard>();
			JSONArray all = StubServices.array("leaderboards");
			for (int i = 0; i < all.length(); i++) {
				list.add(leaderboard(all.optJSONObject(i)));
			}
			return new PendingResult<LeaderboardMetadataResult>(new LeaderboardMetadataResult() {
				public LeaderboardBuffer getLeaderboards() {
					return new LeaderboardBuffer(list);
				}

				public Status getStatus() {
					return new Status(0);
				}
			});
		}

		@Override
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		@Override
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
		}

		@Override
		public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
			JSONObject json = StubServices.find("leaderboards", leaderboardId);
			if (json != null) {
				StubServices.submitScore(leaderboardId, score, json.optBoolean("ascending"));
			}
			final int status = json != null ? 0 : STATUS_LEADERBOARD_UNKNOWN;
			return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
				public Status getStatus() {
					return new Status(status);
				}
			});
		}

		@Override
		public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(final GoogleApiClient client,
				String leaderboardId, int span, int leaderboardCollection) {
			final Long best = StubServices.score(leaderboardId);
			final int status = StubServices.find("leaderboards", leaderboardId) != null ? 0 : STATUS_LEADERBOARD_UNKNOWN;
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
				public LeaderboardScore getScore() {
					// span and leaderboardCollection are ignored and the rank is fixed at 1
					// ("1st"). Unlike Play services, the score therefore does not depend on the
					// time span, the public or social collection, or other players.
					return best == null ? null : new LeaderboardScore() {
						public String getDisplayRank() {
							return "1st";
						}

						public String getDisplayScore() {
							return String.format(java.util.Locale.US, "%,d", best);
						}

						public long getRank() {
							return 1;
						}

						public long getRawScore() {
							return best;
						}

						public Player getScoreHolder() {
							return Players.getCurrentPlayer(client);
						}
					};
				}

				public Status getStatus() {
					return new Status(status);
				}
			});
		}
	};
}
