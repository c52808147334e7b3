/*
 * Stand-in for the outside services of the app's social screens (not part of the app), answered by
 * the event server stand-in from the "flickr", "twitter" and "youtube" parts of seed.json:
 *
 *   Flickr REST (JSON)  /services/rest/?method=flickr.people.getInfo | flickr.people.getPublicPhotos
 *                       | flickr.photosets.getList | flickr.photosets.getPhotos   (string flickr_rest_server)
 *   Twitter API v1      /twitter/1/statuses/user_timeline.json, /twitter/search/search.json
 *                       (twitter4j 2.2.6, whose restBaseURL and searchBaseURL twitter4j.properties sets)
 *   YouTube GData v2    http://gdata.youtube.com/feeds/api/users/<user>/uploads (Atom), reached through
 *                       the JVM's HTTP proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=<port>
 */
package eventserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the calls of the social screens' services from the seed's lists held in memory, choosing
 * the service by Host header or path and giving null for any other request so the event server can
 * route it on. Results are filtered, sorted and paged here from the seed, not fetched live. Unlike
 * Flickr, which rejects a call without a valid api_key, the Flickr branch reads no key at all.
 */
class SocialFeeds {

	/** An answer: status, content type and body. */
	static class Answer {
		final int status;
		final String type;
		final String body;

		Answer(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final String JSON = "application/json; charset=utf-8";
	private static final String[] FLICKR_SIZES = {"url_sq", "url_t", "url_s", "url_m", "url_l"};

	private final JSONObject mFlickr;
	private final JSONObject mTwitter;
	private final JSONObject mYouTube;

	SocialFeeds(JSONObject seed) {
		mFlickr = seed.optJSONObject("flickr") != null ? seed.optJSONObject("flickr") : new JSONObject();
		mTwitter = seed.optJSONObject("twitter") != null ? seed.optJSONObject("twitter") : new JSONObject();
		mYouTube = seed.optJSONObject("youtube") != null ? seed.optJSONObject("youtube") : new JSONObject();
	}

	/** The answer to a call of one of these services, or null when the request is none of theirs. */
	Answer answer(String host, String path, Map<String, String> query) throws JSONException {
		if (host != null && host.startsWith("gdata.youtube.com") && path.matches("/feeds/api/users/[^/]+/uploads")) {
			return youTubeUploads(path.split("/")[4], query);
		} else if (path.equals("/services/rest/") || path.equals("/services/rest")) {
			return new Answer(200, JSON, flickr(query).toString());
		} else if (path.equals("/twitter/1/statuses/user_timeline.json")) {
			return userTimeline(query);
		} else if (path.equals("/twitter/search/search.json")) {
			return new Answer(200, JSON, search(query).toString());
		}
		return null;
	}

	private static List<JSONObject> list(JSONObject from, String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = from.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	private static JSONObject find(List<JSONObject> list, String field, String value) {
		for (JSONObject o : list) {
			if (o.optString(field).equalsIgnoreCase(value)) {
				return o;
			}
		}
		return null;
	}

	private static int number(Map<String, String> query, String name, int otherwise) {
		try {
			return query.get(name) == null ? otherwise : Integer.parseInt(query.get(name));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** One page (1-based) of a list. */
	private static <T> List<T> page(List<T> all, int perPage, int page) {
		int from = Math.min(Math.max(page - 1, 0) * perPage, all.size());
		return all.subList(from, Math.min(all.size(), from + perPage));
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/** A seeded UTC time (yyyy-MM-dd'T'HH:mm:ss'Z') in another pattern. */
	private static String time(String iso, String pattern) {
		try {
			return format(pattern).format(format("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(iso));
		} catch (java.text.ParseException e) {
			throw new EventData.Failure(500, "bad seeded time " + iso);
		}
	}

	// ---- Flickr -------------------------------------------------------------------------------

	private static JSONObject fail(int code, String message) throws JSONException {
		return new JSONObject().put("stat", "fail").put("code", code).put("message", message);
	}

	private static JSONObject content(String text) throws JSONException {
		return new JSONObject().put("_content", text);
	}

	private JSONObject flickr(Map<String, String> query) throws JSONException {
		String method = String.valueOf(query.get("method"));
		List<JSONObject> people = list(mFlickr, "people");
		List<JSONObject> sets = list(mFlickr, "photosets");
		JSONObject person = find(people, "nsid", String.valueOf(query.get("user_id")));
		int perPage = Math.min(number(query, "per_page", 100), 500);
		int page = number(query, "page", 1);
		switch (method) {
			case "flickr.people.getInfo":
				if (person == null) {
					return fail(1, "User not found");
				}
				return new JSONObject().put("stat", "ok").put("person", new JSONObject().put("id", person.getString("nsid"))
						.put("nsid", person.getString("nsid")).put("iconserver", person.optString("iconserver", "0"))
						.put("iconfarm", person.optInt("iconfarm")).put("username", content(person.optString("username"))));
			case "flickr.photosets.getList":
				if (person == null) {
					return fail(1, "User not found");
				}
				JSONArray found = new JSONArray();
				for (JSONObject set : sets) {
					if (set.optString("owner").equals(person.getString("nsid"))) {
						JSONObject primary = photo(set.optString("primary"));
						found.put(new JSONObject().put("id", set.getString("id")).put("primary", set.optString("primary"))
								.put("photos", set.getJSONArray("photos").length()).put("videos", 0)
								.put("title", content(set.optString("title"))).put("description", content(set.optString("description")))
								.put("primary_photo_extras", extras(primary, query.get("primary_photo_extras"), new JSONObject())));
					}
				}
				// Always one page holding every set of the owner, whatever page or per_page asks,
				// and "videos" is fixed at 0, whereas the real flickr.photosets.getList pages its
				// result and counts the set's videos.
				return new JSONObject().put("stat", "ok").put("photosets", new JSONObject().put("page", 1).put("pages", 1)
						.put("perpage", found.length()).put("total", found.length()).put("photoset", found));
			case "flickr.photosets.getPhotos":
				JSONObject set = find(sets, "id", String.valueOf(query.get("photoset_id")));
				if (set == null) {
					return fail(1, "Photoset not found");
				}
				List<JSONObject> inSet = new ArrayList<JSONObject>();
				for (int i = 0; i < set.getJSONArray("photos").length(); i++) {
					inSet.add(photo(set.getJSONArray("photos").getString(i)));
				}
				return new JSONObject().put("stat", "ok").put("photoset", photoPage(inSet, query, perPage, page, set.optString("primary"))
						.put("id", set.getString("id")).put("owner", set.optString("owner")));
			case "flickr.people.getPublicPhotos":
				if (person == null) {
					return fail(1, "User not found");
				}
				List<JSONObject> theirs = new ArrayList<JSONObject>();
				for (JSONObject photo : list(mFlickr, "photos")) {
					if (photo.optString("owner").equals(person.getString("nsid")) && photo.optBoolean("ispublic", true)) {
						theirs.add(photo);
					}
				}
				theirs.sort(Comparator.comparing((JSONObject p) -> p.optString("datetaken")).reversed());
				return new JSONObject().put("stat", "ok").put("photos", photoPage(theirs, query, perPage, page, null));
		}
		return fail(112, "Method \"" + method + "\" not found");
	}

	private JSONObject photo(String id) {
		return find(list(mFlickr, "photos"), "id", id);
	}

	/** The fields a photo list gives for each photo, plus the extras asked for. */
	private static JSONObject photoPage(List<JSONObject> photos, Map<String, String> query, int perPage, int page, String primary) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : page(photos, perPage, page)) {
			JSONObject o = new JSONObject().put("id", p.getString("id")).put("owner", p.optString("owner")).put("title", p.optString("title"))
					.put("ispublic", 1);
			if (primary != null) {
				o.put("isprimary", primary.equals(p.getString("id")) ? "1" : "0");
			}
			out.put(extras(p, query.get("extras"), o));
		}
		return new JSONObject().put("page", page).put("perpage", perPage).put("pages", (photos.size() + perPage - 1) / perPage)
				.put("total", String.valueOf(photos.size())).put("photo", out);
	}

	/** Adds the asked extras a photo has: date_taken as datetaken, and the url_* of the sizes it comes in. */
	private static JSONObject extras(JSONObject photo, String asked, JSONObject to) throws JSONException {
		List<String> extras = Arrays.asList((asked == null ? "" : asked).split(","));
		if (photo != null && extras.contains("date_taken")) {
			to.put("datetaken", photo.optString("datetaken")).put("datetakengranularity", "0");
		}
		for (String size : FLICKR_SIZES) {
			if (photo != null && extras.contains(size) && photo.has(size)) {
				to.put(size, photo.getString(size));
			}
		}
		return to;
	}

	// ---- Twitter ------------------------------------------------------------------------------

	private static final String STATUS_TIME = "EEE MMM dd HH:mm:ss Z yyyy";
	private static final String SEARCH_TIME = "EEE, dd MMM yyyy HH:mm:ss Z";

	/** The seeded tweets, newest first. */
	private List<JSONObject> tweets() {
		List<JSONObject> tweets = list(mTwitter, "tweets");
		tweets.sort(Comparator.comparing((JSONObject t) -> t.optString("created_at")).reversed());
		return tweets;
	}

	private Answer userTimeline(Map<String, String> query) throws JSONException {
		JSONObject user = find(list(mTwitter, "users"), "screen_name", String.valueOf(query.get("screen_name")));
		if (user == null) {
			return new Answer(404, JSON, new JSONObject().put("error", "Not found").put("request", "/1/statuses/user_timeline.json").toString());
		}
		List<JSONObject> theirs = new ArrayList<JSONObject>();
		for (JSONObject t : tweets()) {
			if (t.optString("user").equalsIgnoreCase(user.getString("screen_name"))) {
				theirs.add(t);
			}
		}
		JSONArray statuses = new JSONArray();
		for (JSONObject t : page(theirs, Math.min(number(query, "count", 20), 200), number(query, "page", 1))) {
			// Counters and flags are fixed here (retweet_count, followers_count and friends_count
			// 0, favorited, retweeted and truncated false, source "web"), unlike Twitter, which
			// reports each status's and account's real values.
			statuses.put(new JSONObject().put("id", t.getLong("id")).put("id_str", String.valueOf(t.getLong("id"))).put("text", t.getString("text"))
					.put("created_at", time(t.getString("created_at"), STATUS_TIME)).put("source", "web").put("truncated", false)
					.put("favorited", false).put("retweeted", false).put("retweet_count", 0).put("user", new JSONObject()
							.put("id", user.getLong("id")).put("id_str", String.valueOf(user.getLong("id"))).put("name", user.optString("name"))
							.put("screen_name", user.getString("screen_name")).put("profile_image_url", user.optString("profile_image_url"))
							.put("protected", false).put("followers_count", 0).put("friends_count", 0).put("statuses_count", theirs.size())
							.put("created_at", time(user.optString("created_at", "2015-01-01T00:00:00Z"), STATUS_TIME))));
		}
		return new Answer(200, JSON, statuses.toString());
	}

	/** Search: words (case ignored) joined by OR, any of which the text holds, less tweets "-from:" a user. */
	private JSONObject search(Map<String, String> query) throws JSONException {
		String q = query.get("q") == null ? "" : query.get("q");
		List<String> words = new ArrayList<String>();
		List<String> notFrom = new ArrayList<String>();
		// Every plain word is taken as an alternative, so "a b" matches a tweet holding either
		// word; Twitter search requires all words unless OR joins them.
		for (String word : q.trim().split("\\s+")) {
			if (word.toLowerCase().startsWith("-from:")) {
				notFrom.add(word.substring(6).toLowerCase());
			} else if (!word.equals("OR") && !word.isEmpty()) {
				words.add(word.toLowerCase());
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : tweets()) {
			boolean any = false;
			for (String word : words) {
				any |= t.getString("text").toLowerCase().contains(word);
			}
			if (any && !notFrom.contains(t.optString("user").toLowerCase())) {
				found.add(t);
			}
		}
		int perPage = Math.min(number(query, "rpp", 15), 100);
		JSONArray results = new JSONArray();
		for (JSONObject t : page(found, perPage, number(query, "page", 1))) {
			JSONObject user = find(list(mTwitter, "users"), "screen_name", t.optString("user"));
			// iso_language_code is always "en" and to_user always null here, whereas Twitter sets
			// the language it detects and the user a tweet replies to.
			results.put(new JSONObject().put("id", t.getLong("id")).put("id_str", String.valueOf(t.getLong("id"))).put("text", t.getString("text"))
					.put("created_at", time(t.getString("created_at"), SEARCH_TIME)).put("from_user", t.optString("user"))
					.put("from_user_id", user == null ? 0 : user.getLong("id")).put("from_user_name", user == null ? t.optString("user") : user.optString("name"))
					.put("profile_image_url", user == null ? "" : user.optString("profile_image_url")).put("iso_language_code", "en")
					.put("source", "web").put("to_user", JSONObject.NULL));
		}
		return new JSONObject().put("results", results).put("query", q).put("page", number(query, "page", 1))
				.put("results_per_page", perPage).put("since_id", 0).put("max_id", found.isEmpty() ? 0 : found.get(0).getLong("id"))
				.put("completed_in", 0.01);
	}

	// ---- YouTube ------------------------------------------------------------------------------

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * A user's uploads as a GData Atom feed: newest first, filtered by "category" (keywords; a
	 * comma asks for all of them, a '|' for any), paged by start-index (1-based) and max-results.
	 */
	private Answer youTubeUploads(String user, Map<String, String> query) throws JSONException {
		JSONArray users = mYouTube.optJSONArray("users");
		boolean known = false;
		for (int i = 0; users != null && i < users.length(); i++) {
			known |= users.getString(i).equalsIgnoreCase(user);
		}
		if (!known) {
			return new Answer(404, "text/html; charset=UTF-8", "User not found");
		}
		List<JSONObject> videos = new ArrayList<JSONObject>();
		for (JSONObject v : list(mYouTube, "videos")) {
			boolean all = v.optString("user").equals(user);
			for (String group : (query.get("category") == null ? "" : query.get("category")).split(",")) {
				boolean any = group.isEmpty();
				for (String keyword : group.split("\\|")) {
					any |= !keyword.isEmpty() && v.optJSONArray("tags") != null && v.getJSONArray("tags").toString().contains("\"" + keyword + "\"");
				}
				all &= any;
			}
			if (all) {
				videos.add(v);
			}
		}
		videos.sort(Comparator.comparing((JSONObject v) -> v.optString("published")).reversed());
		int start = Math.max(number(query, "start-index", 1), 1);
		int max = Math.min(number(query, "max-results", 25), 50);
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n");
		sb.append("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
				+ " xmlns:media='http://search.yahoo.com/mrss/' xmlns:gd='http://schemas.google.com/g/2005' xmlns:yt='http://gdata.youtube.com/schemas/2007'>\n");
		sb.append("<id>http://gdata.youtube.com/feeds/api/users/").append(xml(user)).append("/uploads</id>\n");
		sb.append("<title type='text'>Uploads by ").append(xml(user)).append("</title>\n");
		sb.append("<openSearch:totalResults>").append(videos.size()).append("</openSearch:totalResults>");
		sb.append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>");
		sb.append("<openSearch:itemsPerPage>").append(max).append("</openSearch:itemsPerPage>\n");
		for (JSONObject v : videos.subList(Math.min(start - 1, videos.size()), Math.min(videos.size(), start - 1 + max))) {
			String watch = "http://www.youtube.com/watch?v=" + v.getString("id") + "&feature=youtube_gdata";
			sb.append("<entry>\n<id>http://gdata.youtube.com/feeds/api/videos/").append(xml(v.getString("id"))).append("</id>\n");
			sb.append("<published>").append(xml(v.getString("published"))).append("</published>\n");
			sb.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://gdata.youtube.com/schemas/2007#video'/>\n");
			for (int i = 0; v.optJSONArray("tags") != null && i < v.getJSONArray("tags").length(); i++) {
				sb.append("<category scheme='http://gdata.youtube.com/schemas/2007/keywords.cat' term='")
						.append(xml(v.getJSONArray("tags").getString(i))).append("'/>\n");
			}
			sb.append("<title type='text'>").append(xml(v.getString("title"))).append("</title>\n");
			sb.append("<content type='text'>").append(xml(v.optString("description"))).append("</content>\n");
			sb.append("<link rel='alternate' type='text/html' href='").append(xml(watch)).append("'/>\n");
			sb.append("<author><name>").append(xml(user)).append("</name></author>\n");
			sb.append("<media:group>\n<media:title type='plain'>").append(xml(v.getString("title"))).append("</media:title>\n");
			// Each entry gets one thumbnail with a fixed 480x360 size, whereas GData feeds list
			// several thumbnails of different sizes for each video.
			sb.append("<media:thumbnail url='").append(xml(v.optString("thumbnail"))).append("' height='360' width='480'/>\n");
			sb.append("<yt:duration seconds='").append(v.optInt("seconds")).append("'/>\n</media:group>\n");
			sb.append("<gd:rating average='").append(v.optDouble("rating", 0)).append("' max='5' min='1' numRaters='")
					.append(v.optInt("raters")).append("' rel='http://schemas.google.com/g/2005#overall'/>\n");
			sb.append("<yt:statistics favoriteCount='").append(v.optInt("favourites")).append("' viewCount='").append(v.optInt("views")).append("'/>\n");
			sb.append("</entry>\n");
		}
		return new Answer(200, "application/atom+xml; charset=UTF-8", sb.append("</feed>\n").toString());
	}
}
