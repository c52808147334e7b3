package com.allerio.android.social;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.R;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.Log;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to the Flickr REST API (JSON responses). Reads a user's info, photosets and public
 * photos. The service address and the API key are string resources.
 */
public class Flickr {

	private static final String METHOD_PEOPLE_GET_INFO = "flickr.people.getInfo";
	private static final String METHOD_PEOPLE_GET_PUBLIC_PHOTOS = "flickr.people.getPublicPhotos";
	private static final String METHOD_PHOTOSETS_GET_LIST = "flickr.photosets.getList";
	private static final String METHOD_PHOTOSETS_GET_PHOTOS = "flickr.photosets.getPhotos";

	private static final String PARAM_USER_ID = "user_id";
	private static final String PARAM_PHOTOSET_ID = "photoset_id";
	private static final String PARAM_PER_PAGE = "per_page";
	private static final String PARAM_PAGE = "page";
	private static final String PARAM_EXTRAS = "extras";
	private static final String PARAM_PRIMARY_PHOTO_EXTRAS = "primary_photo_extras";

	/**
	 * Asks for the image address of every size, so no address has to be put together here.
	 */
	private static final String URL_EXTRAS = "url_sq,url_t,url_s,url_m,url_l";
	private static final String PHOTO_EXTRAS = "date_taken," + URL_EXTRAS;

	private static final String PHOTOPAGE_URL_DESKTOP = "http://www.flickr.com/photos/";
	private static final String PHOTOPAGE_URL_MOBILE = "http://m.flickr.com/photos/";
	private static final String BUDDYICON_URL = "http://farm%1$d.staticflickr.com/%2$s/buddyicons/%3$s.jpg";

	/**
	 * Image sizes, smallest first, with the extras key the service gives each one's address
	 * under.
	 */
	public enum PhotoSize {
		SMALL_SQUARE("url_sq"),
		THUMBNAIL("url_t"),
		SMALL("url_s"),
		MEDIUM("url_m"),
		LARGE("url_l");

		private final String mExtra;

		PhotoSize(String extra) {
			mExtra = extra;
		}
	}

	private static final Flickr sInstance = new Flickr();

	public static Flickr get() {
		return sInstance;
	}

	private Flickr() {
	}

	/**
	 * Never null; the icon address stays null when the request fails or the user has no icon.
	 */
	public UserInfo getUserInfo(User user, Context context, boolean forceCache) {
		UserInfo info = new UserInfo();
		JSONObject res = call(context, forceCache, METHOD_PEOPLE_GET_INFO, PARAM_USER_ID, user.mId);

		if (res != null) {
			JSONObject person = res.optJSONObject("person");
			if (person != null) {
				String nsid = person.optString("nsid", user.mId);
				String iconServer = person.optString("iconserver", "0");
				int iconFarm = person.optInt("iconfarm", 0);
				if (!"0".equals(iconServer) && iconServer.length() > 0) {
					info.mBuddyIconUrl = String.format(BUDDYICON_URL, iconFarm, iconServer, nsid);
				}
			}
		}

		return info;
	}

	/**
	 * @return the user's photosets, or null when they could not be fetched
	 */
	public ArrayList<Photoset> getPhotosets(User user, Context context, boolean forceCache) {
		JSONObject res = call(context, forceCache, METHOD_PHOTOSETS_GET_LIST, PARAM_USER_ID, user.mId,
				PARAM_PRIMARY_PHOTO_EXTRAS, URL_EXTRAS);

		if (res == null) {
			return null;
		}

		ArrayList<Photoset> sets = new ArrayList<Photoset>();
		JSONObject photosets = res.optJSONObject("photosets");
		JSONArray a = photosets != null ? photosets.optJSONArray("photoset") : null;

		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				if (o == null) {
					continue;
				}
				Photoset set = new Photoset();
				set.mId = o.optString("id");
				set.mTitle = getContent(o, "title");
				set.mPhotoCount = o.optInt("photos", 0);
				set.mPrimaryUrls = readUrls(o.optJSONObject("primary_photo_extras"));
				sets.add(set);
			}
		}

		return sets;
	}

	/**
	 * The photos of one photoset. A list that could not be fetched has no photos.
	 */
	public PhotoList getPublicPhotos(String photosetId, int perPage, int page, Context context,
			boolean forceCache) {
		JSONObject res = call(context, forceCache, METHOD_PHOTOSETS_GET_PHOTOS, PARAM_PHOTOSET_ID,
				photosetId, PARAM_EXTRAS, PHOTO_EXTRAS, PARAM_PER_PAGE, "" + perPage, PARAM_PAGE, "" + page);

		return readPhotoList(res != null ? res.optJSONObject("photoset") : null);
	}

	/**
	 * The public photos of a user. A list that could not be fetched has no photos.
	 */
	public PhotoList getPublicPhotos(User user, int perPage, int page, Context context, boolean forceCache) {
		JSONObject res = call(context, forceCache, METHOD_PEOPLE_GET_PUBLIC_PHOTOS, PARAM_USER_ID,
				user.mId, PARAM_EXTRAS, PHOTO_EXTRAS, PARAM_PER_PAGE, "" + perPage, PARAM_PAGE, "" + page);

		return readPhotoList(res != null ? res.optJSONObject("photos") : null);
	}

	/**
	 * Reads the "photo" array of a photoset or photos object; a photo without its own owner takes
	 * the list's owner.
	 */
	private PhotoList readPhotoList(JSONObject list) {
		PhotoList photos = new PhotoList();

		if (list != null) {
			JSONArray a = list.optJSONArray("photo");
			if (a != null) {
				String owner = list.optString("owner", "");
				photos.mPhotos = new ArrayList<Photo>();

				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.optJSONObject(i);
					if (o == null) {
						continue;
					}
					Photo photo = new Photo();
					photo.mId = o.optString("id");
					photo.mOwner = o.optString("owner", owner);
					photo.mTitle = o.optString("title", "");
					photo.mDate = o.optString("datetaken", "");
					photo.mUrls = readUrls(o);
					photos.mPhotos.add(photo);
				}
			}
		}

		return photos;
	}

	private static String[] readUrls(JSONObject o) {
		String[] urls = new String[PhotoSize.values().length];

		if (o != null) {
			for (PhotoSize size : PhotoSize.values()) {
				urls[size.ordinal()] = o.optString(size.mExtra, null);
			}
		}

		return urls;
	}

	/**
	 * The address for a size; when the service has no image of that size, the largest smaller
	 * one.
	 */
	private static String getUrl(String[] urls, PhotoSize size) {
		for (int i = size.ordinal(); i >= 0; i--) {
			if (urls[i] != null && urls[i].length() > 0) {
				return urls[i];
			}
		}
		return null;
	}

	/**
	 * Text fields such as a photoset title come as {"_content": "..."}.
	 */
	private static String getContent(JSONObject o, String name) {
		JSONObject content = o.optJSONObject(name);
		return content != null ? content.optString("_content", "") : o.optString(name, "");
	}

	/**
	 * Calls one method of the REST API.
	 * @param params names and values, in pairs
	 * @return the response object, or null when the request failed or the service reports a
	 * failure
	 */
	private JSONObject call(Context context, boolean forceCache, String method, String... params) {

		boolean cache = true;

		// Only bypass the cache when online and not forced to use it
		if (!forceCache && NetworkDownloader.isConnected(context))
			cache = false;

		StringBuilder url = new StringBuilder(context.getString(R.string.flickr_rest_server));
		url.append("?method=").append(method);
		url.append("&api_key=").append(Uri.encode(context.getString(R.string.flickr_api_key)));
		url.append("&format=json&nojsoncallback=1");
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(Uri.encode(params[i + 1]));
		}

		Log.i("MitaTia", "^ FLICKR: url=" + url);

		try {
			IgnitedHttpRequest req = NetworkDownloader.getHttpClient(context, false).get(url.toString(), cache);
			IgnitedHttpResponse response = req.send();

			if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				JSONObject res = new JSONObject(response.getResponseBodyAsString());
				if ("ok".equals(res.optString("stat"))) {
					return res;
				}
				Log.e("MitaTia", "^ FLICKR: " + method + " failed - " + res.optString("message"));
			} else {
				Log.e("MitaTia", "^ FLICKR: " + method + " failed - HTTP " + response.getStatusCode());
			}
		} catch (IOException e) {
			Log.e("MitaTia", "^ FLICKR: " + method + " failed", e);
		} catch (JSONException e) {
			Log.e("MitaTia", "^ FLICKR: " + method + " - bad response", e);
		}

		return null;
	}

	public static class User {

		private String mId;

		public User(String id) {
			this.mId = id;
		}
	}

	public static class UserInfo {

		private String mBuddyIconUrl;

		private UserInfo() {
		}

		public String getBuddyIconUrl() {
			return mBuddyIconUrl;
		}
	}

	public static class Photoset {

		private String mId;
		private String mTitle;
		private int mPhotoCount;
		private String[] mPrimaryUrls;

		private Photoset() {
		}

		public String getId() {
			return mId;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getPhotoCount() {
			return mPhotoCount;
		}

		/**
		 * The address of the set's cover photo in the given size.
		 */
		public String getPrimaryUrl(PhotoSize size) {
			return getUrl(mPrimaryUrls, size);
		}
	}

	public static class Photo implements Parcelable {

		private String mId;
		private String mOwner;
		private String mTitle;
		private String mDate;
		private String[] mUrls;

		private Photo() {
		}

		private Photo(Parcel in) {
			mId = in.readString();
			mOwner = in.readString();
			mTitle = in.readString();
			mDate = in.readString();
			mUrls = in.createStringArray();
		}

		public String getTitle() {
			return mTitle;
		}

		public String getDate() {
			return mDate;
		}

		public String getUrl(PhotoSize size) {
			return Flickr.getUrl(mUrls, size);
		}

		/**
		 * The photo's page on the Flickr site.
		 * @param mobile the page of the mobile site instead of the desktop one
		 */
		public String getPhotpageUrl(boolean mobile) {
			return (mobile ? PHOTOPAGE_URL_MOBILE : PHOTOPAGE_URL_DESKTOP) + mOwner + "/" + mId;
		}

		public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
			@Override
			public Photo createFromParcel(Parcel in) {
				return new Photo(in);
			}

			@Override
			public Photo[] newArray(int size) {
				return new Photo[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mId);
			dest.writeString(mOwner);
			dest.writeString(mTitle);
			dest.writeString(mDate);
			dest.writeStringArray(mUrls);
		}
	}

	public static class PhotoList {

		private ArrayList<Photo> mPhotos;

		private PhotoList() {
		}

		/**
		 * Throws if nothing was fetched, because the list is still null; check hasPhotos first.
		 */
		public Photo get(int index) {
			return mPhotos.get(index);
		}

		public int getCount() {
			return mPhotos.size();
		}

		/**
		 * The only accessor that is safe when the request produced no list.
		 */
		public boolean hasPhotos() {
			return mPhotos != null && !mPhotos.isEmpty();
		}
	}
}
