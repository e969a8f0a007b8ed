/*
 * Converts the social model objects to JSON and parses incoming JSON into MCSInvite, MCSPost and
 * user-id lists. Serializers copy accessor values under fixed keys. The list wrappers put
 * "socialId" next to the array so the receiver knows which network the data came from. Parsers set
 * only the fields whose keys are present and non-null, so absent keys keep the object's defaults.
 * Failures surface as JSONException to the caller.
 */
package com.my.mcsocial;

import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MCSJsonUtils {
	
	static String getAuthInfoJSONString(MCSAuthInfo authInfo) throws JSONException {
		
		JSONObject json = new JSONObject();
		json.put("socialId", authInfo.socialId());
		json.put("accessToken", authInfo.accessToken());
		json.put("tokenSecret", authInfo.tokenSecret());
		json.put("expirationDate", authInfo.expirationDate());
		
		return json.toString();
	}

	/**
	 * The error object always has five keys. "name" is the runtime simple class name, so a
	 * subclass of MCSocialException reports its own name.
	 */
	static JSONObject getErrorJSONObject(int socialId, MCSocialException error) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("socialId", socialId);
		result.put("code", error.getCode());
		result.put("message", error.getDescription());
		result.put("name", error.getClass().getSimpleName());
		// When there is no underlying cause, "reason" is an empty string instead of being left
		// out, so the key is always present.
		result.put("reason", error.getReason() != null ? error.getReason().getMessage() : "");
		
		return result;
	}
	
	static String getErrorJSONString(int socialId, MCSocialException error) throws JSONException {

		return getErrorJSONObject(socialId, error).toString();
	}
	
	static JSONObject getUserIdsJSON(List<String> userIds, int socialId) throws JSONException {
		
		// A null list yields null, not an empty object, so callers must handle null. An empty list
		// yields {"userIds":[],"socialId":n}.
		if (userIds == null) {
			return null;
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for (String userId : userIds) {
			jsonArray.put(userId);
		}
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userIds", jsonArray);
		jsonObject.put("socialId", socialId);
		
		return jsonObject;
	}
	
	static JSONObject getUserListJSON(int socialId, List<MCSUser> users) throws JSONException {
		
		if (users == null) {
			return null;
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for (MCSUser user : users) {
			
			JSONObject json = toJSONObject(user);
			jsonArray.put(json);
		}
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("users", jsonArray);
		jsonObject.put("socialId", socialId);
		
		return jsonObject;
	}
	
	/**
	 * Each key is checked with both has and isNull, so {"message":"hi","frictionless":null} sets
	 * only message and leaves data, the invite ids and frictionless at their defaults.
	 */
	static MCSInvite inviteFromJSONString(String jsonString) throws JSONException {
		MCSInvite sendData = new MCSInvite();
		
		JSONObject jsonObj = new JSONObject(jsonString);
		
		if (jsonObj.has("message") && !jsonObj.isNull("message"))
			sendData.message = jsonObj.getString("message");
		
		if (jsonObj.has("data") && !jsonObj.isNull("data"))
			sendData.data = jsonObj.getString("data");
		
		if (jsonObj.has("userIdsToInvite") && !jsonObj.isNull("userIdsToInvite")) {
			JSONArray jsonArray = jsonObj.getJSONArray("userIdsToInvite");
			List<String> userIds = new ArrayList<String>(jsonArray.length());
			
			for (int i = 0; i < jsonArray.length(); ++i) {
				// getString turns a non-string element into text, so a numeric id 123 becomes
				// "123".
				userIds.add(jsonArray.getString(i));
			}
			
			sendData.setUserIdsToInvite(userIds);
		}
		
		if (jsonObj.has("frictionless") && !jsonObj.isNull("frictionless"))
			sendData.frictionless = jsonObj.getBoolean("frictionless");

		return sendData;
	}
	
	/**
	 * Produces {"leaderboards":[...],"socialId":n}, with each entry built by
	 * toJSONObject(MCSLeaderboard) in list order.
	 */
	public static String leaderboardListToJSONString(int socialId, List<MCSLeaderboard> leaderboards) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();
		
		for (MCSLeaderboard leaderboard : leaderboards) {
			JSONObject leaderboardJSON = toJSONObject(leaderboard);
			jsonArray.put(leaderboardJSON);
		}
		
		JSONObject json = new JSONObject();
		json.put("leaderboards", jsonArray);
		json.put("socialId", socialId);
		
		return json.toString();
	}
	
	static MCSPost postFromJSONString(String jsonString) throws JSONException {
		
		MCSPost sendData = new MCSPost();
		
		JSONObject jsonObj = new JSONObject(jsonString);
		
		if (jsonObj.has("message") && !jsonObj.isNull("message"))
			sendData.message = jsonObj.getString("message");
		
		if (jsonObj.has("name") && !jsonObj.isNull("name"))
			sendData.name = jsonObj.getString("name");
		
		if (jsonObj.has("caption") && !jsonObj.isNull("caption"))
			sendData.caption = jsonObj.getString("caption");
		
		if (jsonObj.has("description") && !jsonObj.isNull("description"))
			sendData.description = jsonObj.getString("description");
		
		if (jsonObj.has("link") && !jsonObj.isNull("link"))
			sendData.link = jsonObj.getString("link");
		
		if (jsonObj.has("imageURL") && !jsonObj.isNull("imageURL"))
			sendData.imageURL = jsonObj.getString("imageURL");
		
		if (jsonObj.has("image") && !jsonObj.isNull("image")) {
			// "image" holds Base64 text that is decoded to bytes and then to a Bitmap. If the
			// bytes are not a decodable image, decodeByteArray returns null and image stays null.
			// Malformed Base64 throws IllegalArgumentException, not JSONException.
			byte[] encodeByte = Base64.decode(jsonObj.getString("image"), Base64.DEFAULT);
			sendData.image = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
		}
		
		return sendData;
	}
	
	/**
	 * Copies the achievement's eight accessor values one-to-one under keys of the same names.
	 */
	static JSONObject toJSONObject(MCSAchievement achievement) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("achievementId", achievement.achievementId());
		json.put("completionPercent", achievement.completionPercent());
		json.put("currentSteps", achievement.currentSteps());
		json.put("description", achievement.description());
		json.put("isIncremental", achievement.isIncremental());
		json.put("name", achievement.name());
		json.put("state", achievement.state());
		json.put("totalSteps", achievement.totalSteps());
		
		return json;
	}
	
	static JSONObject toJSONObject(MCSLeaderboard leaderboard) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("leaderboardId", leaderboard.leaderboardId());
		json.put("name", leaderboard.name());
		json.put("isAscending", leaderboard.isAscending());
		
		return json;
	}
	
	static JSONObject toJSONObject(MCSUser user) throws JSONException {
		
		JSONObject json = new JSONObject();
		
		// put with a null value removes the key, so any accessor here that returns null leaves its
		// field out of the output instead of writing JSON null.
		json.put("socialId", user.socialId());
		json.put("userId", user.userId());
		json.put("nick", user.nick());
		json.put("fullName", user.fullName());
		json.put("firstName", user.firstName());
		json.put("lastName", user.lastName());
		json.put("middleName", user.middleName());
		json.put("displayName", user.displayName());
		
		// birthDate is written as a nested {"day","month","year"} object only when the user has
		// one. Otherwise the key is absent.
		if (user.birthDate() != null) {
			JSONObject birthDateJSONUser = new JSONObject();
			birthDateJSONUser.put("day", user.birthDate().day());
			birthDateJSONUser.put("month", user.birthDate().month());
			birthDateJSONUser.put("year", user.birthDate().year());
			
			json.put("birthDate", birthDateJSONUser);
		}
		
		json.put("location", user.location());
		json.put("gender", user.gender());
		// The avatar URL is always requested at a fixed size of 150 by 150.
		json.put("avatarUrl", user.getAvatarUrl(150, 150));
		
		return json;
	}
	
	/**
	 * The score fields are nested under "score", with "socialId" beside them at the top level.
	 */
	public static String toJSONString(int socialId, MCSLeaderboardScore score) throws JSONException {
		
		JSONObject container = new JSONObject();
		container.put("socialId", socialId);

		JSONObject scoreJSON = new JSONObject();
		scoreJSON.put("leaderboardId", score.leaderboardId());
		scoreJSON.put("displayRank", score.displayRank());
		scoreJSON.put("displayScore", score.displayScore());
		scoreJSON.put("rank", score.rank());
		scoreJSON.put("rawScore", score.rawScore());
		
		// playerId is added only when the score has a player, so a score with no player serializes
		// without it.
		if (score.player() != null) {
			scoreJSON.put("playerId", score.player().userId());
		}
		
		container.put("score", scoreJSON);
		
		return container.toString();
	}
	
	public static String toJSONString(int socialId, List<MCSAchievement> achievements) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();
		for (MCSAchievement achievement : achievements) {
			JSONObject achievementJSON = toJSONObject(achievement);
			jsonArray.put(achievementJSON);
		}
		
		JSONObject json = new JSONObject();
		json.put("achievements", jsonArray);
		json.put("socialId", socialId);
		
		return json.toString();
	}
	
	static String toJSONString(MCSInvite sendData) throws JSONException {
		
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("socialId", sendData.socialId());
		jsonObj.put("inviteId", sendData.inviteId());
		jsonObj.put("message", sendData.message);
		jsonObj.put("data", sendData.data);
		jsonObj.put("frictionless", sendData.frictionless);
		
		// invitedUserIds is written only when the list is non-null. A non-null empty list gives an
		// empty array.
		if (sendData.invitedUserIds() != null) {
			JSONArray invitedPlayers = new JSONArray();
			
			for (String userId : sendData.invitedUserIds()) {
				invitedPlayers.put(userId);
			}
			
			jsonObj.put("invitedUserIds", invitedPlayers);
		}
		
		return jsonObj.toString();
	}
	
	/**
	 * Only the text fields and imageURL are written. A decoded image Bitmap is not serialized
	 * back.
	 */
	static String toJSONString(MCSPost sendData) throws JSONException {
		
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("socialId", sendData.socialId());
		jsonObj.put("postId", sendData.postId());
		jsonObj.put("message", sendData.message);
		jsonObj.put("name", sendData.name);
		jsonObj.put("caption", sendData.caption);
		jsonObj.put("description", sendData.description);
		jsonObj.put("link", sendData.link);
		jsonObj.put("imageURL", sendData.imageURL);
		
		return jsonObj.toString();
	}
	
	static String toJSONString(MCSUser user) throws JSONException {
		JSONObject json = toJSONObject(user);
		return json != null ? json.toString() : "";
	}
	
	/**
	 * Expects a bare JSON array. For example, ["a","b"] gives a two-element list. An object at the
	 * top level throws JSONException.
	 */
	static List<String> userIdsFromJSONString(String jsonString) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonString);
		
		List<String> userIds = new ArrayList<String>(jsonArray.length());
		
		for (int i = 0; i < jsonArray.length(); ++i) {
			userIds.add(jsonArray.getString(i));
		}

		return userIds;
	}
}
