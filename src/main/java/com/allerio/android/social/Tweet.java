package com.allerio.android.social;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One status from a timeline or a search, as shown in the Twitter list and kept in its cache.
 * Tweets sort newest first.
 */
public class Tweet implements Comparable<Tweet> {

	private static final String KEY_USER = "user";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_CREATED_AT = "createdAt";
	private static final String KEY_STATUS = "status";
	private static final String KEY_RETWEETED_BY_ME = "retweetedByMe";
	private static final String KEY_PROFILE_IMAGE_URL = "profileImageUrl";
	private static final String KEY_ID = "id";
	private static final String KEY_CREATED_MILLIS = "createdMillis";

	private String mUser;
	private String mUserName;
	private String mCreatedAt;
	private String mStatus;
	private boolean mRetweetedByMe;
	private URI mProfileImageUrl;
	private long mId;
	private long mCreatedMillis;

	/**
	 * @param user the screen name
	 * @param userName the name shown for the user
	 * @param createdAt the creation time as display text
	 * @param status the text of the status
	 * @param retweetedByMe whether the signed-in account retweeted it
	 * @param profileImageUrl the user's avatar
	 * @param id the status id
	 * @param createdMillis the creation time in milliseconds since the epoch
	 */
	public Tweet(String user, String userName, String createdAt, String status, boolean retweetedByMe,
			URI profileImageUrl, long id, long createdMillis) {
		this.mUser = user;
		this.mUserName = userName;
		this.mCreatedAt = createdAt;
		this.mStatus = status;
		this.mRetweetedByMe = retweetedByMe;
		this.mProfileImageUrl = profileImageUrl;
		this.mId = id;
		this.mCreatedMillis = createdMillis;
	}

	public String getUser() {
		return mUser;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public String getStatus() {
		return mStatus;
	}

	public URI getProfileImageUrl() {
		return mProfileImageUrl;
	}

	public long getId() {
		return mId;
	}

	/**
	 * Newer tweets come first.
	 */
	@Override
	public int compareTo(Tweet another) {
		if (mCreatedMillis == another.mCreatedMillis) {
			return 0;
		}
		return mCreatedMillis > another.mCreatedMillis ? -1 : 1;
	}

	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put(KEY_USER, mUser);
			o.put(KEY_USER_NAME, mUserName);
			o.put(KEY_CREATED_AT, mCreatedAt);
			o.put(KEY_STATUS, mStatus);
			o.put(KEY_RETWEETED_BY_ME, mRetweetedByMe);
			o.put(KEY_PROFILE_IMAGE_URL, mProfileImageUrl != null ? mProfileImageUrl.toString() : null);
			o.put(KEY_ID, mId);
			o.put(KEY_CREATED_MILLIS, mCreatedMillis);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Reads back what toJSON wrote.
	 */
	public static Tweet fromJSON(JSONObject o) throws JSONException {
		URI profileImageUrl = null;
		String url = o.optString(KEY_PROFILE_IMAGE_URL, null);
		if (url != null) {
			try {
				profileImageUrl = new URI(url);
			} catch (URISyntaxException e) {
				throw new JSONException(e.getMessage());
			}
		}
		return new Tweet(o.getString(KEY_USER), o.getString(KEY_USER_NAME), o.getString(KEY_CREATED_AT),
				o.getString(KEY_STATUS), o.getBoolean(KEY_RETWEETED_BY_ME), profileImageUrl,
				o.getLong(KEY_ID), o.getLong(KEY_CREATED_MILLIS));
	}
}
