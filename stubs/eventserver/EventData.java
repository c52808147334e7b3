/*
 * Stand-in for the event's own REST server (not part of the app): the server's data, held in
 * memory per tenant (the part of the EGNamespace header before '#'), seeded from seed.json, and
 * the work behind each call: favourites, messages and meetings between visitors, visitor search,
 * profile updates, data versions with their delta files, and the e-mail and activity records.
 */
package eventserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventData {

	static final String REST = "/secure/rest/";

	/** Per favouritable entity: the collection of the visitors' choices, and its reference field. */
	private static final Map<String, String[]> FAVOURITES = Map.of(
			"exhibitors", new String[] {"favouriteexhibitors", "exhibitor"},
			"speakers", new String[] {"favouritespeakers", "speaker"},
			"products", new String[] {"favouriteproducts", "product"},
			"downloadables", new String[] {"favouritedownloadables", "downloadable"},
			"poi", new String[] {"favouritepoi", "poi"},
			"sessions", new String[] {"agendaitems", "relatedSession"},
			"subsessions", new String[] {"agendaitems", "relatedSubSession"});

	/** Answers with an HTTP status other than 200. */
	static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Map<String, Map<String, List<JSONObject>>> mTenants = new HashMap<String, Map<String, List<JSONObject>>>();
	private final List<JSONObject> mUsers = new ArrayList<JSONObject>();
	private final List<JSONObject> mApps = new ArrayList<JSONObject>();
	/** "tenant#version" to the changes published with that version. */
	private final Map<String, JSONObject> mChanges = new HashMap<String, JSONObject>();
	/** Upload token to {tenant, visitor id}. */
	private final Map<String, String[]> mUploadTokens = new HashMap<String, String[]>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<String> activityLog = new ArrayList<String>();
	final List<JSONObject> emails = new ArrayList<JSONObject>();
	/** "tenant#version" to a delta file given as text, served in place of the one made from the changes. */
	final Map<String, String> deltaTexts = new HashMap<String, String>();
	private long mNextId = 100000;
	private long mLastStamp;

	EventData(JSONObject seed) throws JSONException {
		addAll(mUsers, seed.optJSONArray("users"), null);
		addAll(mApps, seed.optJSONArray("apps"), "apps");
		JSONObject tenants = seed.getJSONObject("tenants");
		for (String tenant : keys(tenants)) {
			JSONObject collections = tenants.getJSONObject(tenant);
			mTenants.put(tenant, new LinkedHashMap<String, List<JSONObject>>());
			for (String entity : keys(collections)) {
				addAll(list(tenant, entity), collections.getJSONArray(entity), entity);
				// New changes are stamped after every seeded one, whatever the clock says (Robolectric fakes it).
				for (JSONObject o : list(tenant, entity)) {
					for (String field : new String[] {"modifiedDate", "timestamp"}) {
						mLastStamp = Math.max(mLastStamp, o.has(field) ? parse(o.getString(field)) : 0);
					}
				}
			}
		}
	}

	private static void addAll(List<JSONObject> to, JSONArray from, String entity) throws JSONException {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.add(entity == null ? from.getJSONObject(i) : withId(entity, from.getJSONObject(i)));
		}
	}

	private static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<String>();
		if (o != null) {
			o.keys().forEachRemaining(keys::add);
		}
		return keys;
	}

	/** The key the app stores an object under: its id, or its name for name-keyed entities. */
	static String keyOf(JSONObject o) {
		return o.has("id") ? String.valueOf(o.opt("id")) : o.optString("name");
	}

	/** Every object carries its absolute REST path as _id, e.g. /secure/rest/visitorgroups/7. */
	private static JSONObject withId(String entity, JSONObject o) throws JSONException {
		if (!o.has("_id")) {
			o.put("_id", REST + entity + "/" + URLEncoder.encode(keyOf(o), StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return o;
	}

	private Map<String, List<JSONObject>> tenant(String tenant) {
		Map<String, List<JSONObject>> data = tenant == null ? null : mTenants.get(tenant);
		if (data == null) {
			throw new Failure(404, "unknown tenant " + tenant);
		}
		return data;
	}

	/** The tenant's collection, created when missing. */
	List<JSONObject> list(String tenant, String entity) {
		return tenant(tenant).computeIfAbsent(entity, e -> new ArrayList<JSONObject>());
	}

	static JSONObject find(List<JSONObject> list, String key) {
		for (JSONObject o : list) {
			if (keyOf(o).equals(key)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject idRef(long id) throws JSONException {
		return new JSONObject().put("id", id);
	}

	/** The id inside a reference such as "fromVisitor":{"id":501}, or -1. */
	private static long ref(JSONObject o, String field) {
		JSONObject r = o.optJSONObject(field);
		return r == null ? -1 : r.optLong("id", -1);
	}

	private static Set<Long> refs(JSONObject o, String field) {
		Set<Long> ids = new HashSet<Long>();
		JSONArray a = o.optJSONArray(field);
		for (int i = 0; a != null && i < a.length(); i++) {
			ids.add(a.optJSONObject(i) == null ? -1 : a.optJSONObject(i).optLong("id", -1));
		}
		return ids;
	}

	private static long idOf(JSONObject visitor) {
		return visitor == null ? -1 : visitor.optLong("id", -1);
	}

	private static String name(JSONObject visitor) {
		return (visitor.optString("firstNames") + " " + visitor.optString("lastNames")).trim();
	}

	/** What the caller may see: its own favourites, messages and meetings, visitors who show themselves. */
	private static boolean visible(String entity, JSONObject o, JSONObject me) {
		long id = idOf(me);
		if (entity.startsWith("favourite") || entity.equals("agendaitems")) {
			return me != null && o.optLong("visitor", -2) == id;
		} else if (entity.equals("messages")) {
			return o.optInt("type") == 1 || (me != null && (ref(o, "fromVisitor") == id || ref(o, "toVisitor") == id));
		} else if (entity.equals("meetings")) {
			return me != null && refs(o, "visitors").contains(id);
		} else if (entity.equals("visitors")) {
			return o.optBoolean("showMe") || (me != null && o.optLong("id") == id);
		}
		return true;
	}

	/** A copy fit to send: visitors lose their credentials. */
	static JSONObject out(JSONObject o) throws JSONException {
		JSONObject copy = new JSONObject(o.toString());
		copy.remove("username");
		copy.remove("password");
		return copy;
	}

	/** The visitor of the tenant (or, with a null tenant, the CMS user) with these credentials, or null. */
	JSONObject login(String tenant, String user, String pass) {
		List<JSONObject> list = tenant == null ? mUsers : mTenants.containsKey(tenant) ? list(tenant, "visitors") : new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (user.length() > 0 && o.optString("username").equalsIgnoreCase(user) && o.optString("password").equals(pass)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The visible objects of a collection that pass the query's filters ("liveStatus=4",
	 * "modifiedDate=>ts": a value starting with '>' asks for greater ones; an object without the
	 * field passes an equality filter), sorted by "sort(field)" when asked. Null for an unknown
	 * entity.
	 */
	List<JSONObject> select(String tenant, String entity, Map<String, String> query, JSONObject me) throws JSONException {
		List<JSONObject> list = tenant(tenant).get(entity);
		if (list == null) {
			return null;
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (visible(entity, o, me) && matches(o, query)) {
				result.add(out(o));
			}
		}
		for (String key : query.keySet()) {
			if (key.startsWith("sort(") && key.endsWith(")")) {
				String field = key.substring(5, key.length() - 1).trim().replaceFirst("^\\+", "");
				result.sort(Comparator.comparing((JSONObject o) -> o.optString(field)));
			}
		}
		return result;
	}

	private static boolean matches(JSONObject o, Map<String, String> query) {
		for (Map.Entry<String, String> filter : query.entrySet()) {
			String field = filter.getKey();
			String value = filter.getValue();
			if (value == null || field.startsWith("_") || field.contains("(")) {
				continue;
			} else if (value.startsWith(">") ? o.optString(field).compareTo(value.substring(1)) <= 0 : o.has(field) && !o.optString(field).equals(value)) {
				return false;
			}
		}
		return true;
	}

	JSONObject item(String tenant, String entity, String key, JSONObject me) throws JSONException {
		List<JSONObject> list = tenant(tenant).get(entity);
		JSONObject o = list == null ? null : find(list, key);
		return o != null && visible(entity, o, me) ? out(o) : null;
	}

	JSONObject app(String id) {
		return find(mApps, id);
	}

	/** The apps list for the proofer, whose model takes the versions as plain names. */
	List<JSONObject> appList() throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject app : mApps) {
			JSONObject copy = out(app);
			for (String field : new String[] {"liveVersion", "stagingVersion"}) {
				copy.put(field, app.optJSONObject(field) == null ? null : app.optJSONObject(field).optString("name"));
			}
			result.add(copy);
		}
		return result;
	}

	/** A UTC time in the app's JSON form, at least two seconds after the last one handed out, so "> latest + 1s" finds it. */
	String stamp() {
		mLastStamp = Math.max(System.currentTimeMillis() / 1000 * 1000, mLastStamp + 2000);
		return utc().format(mLastStamp);
	}

	private static SimpleDateFormat utc() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static long parse(String time) {
		try {
			return utc().parse(time == null ? "" : time).getTime();
		} catch (ParseException e) {
			throw new Failure(400, "bad time " + time);
		}
	}

	/** A new object with a fresh id, added to the tenant's collection. */
	private JSONObject create(String tenant, String entity) throws JSONException {
		String now = stamp();
		JSONObject o = withId(entity, new JSONObject().put("id", mNextId++)).put("createdDate", now).put("modifiedDate", now);
		list(tenant, entity).add(o);
		return o;
	}

	/** Adds or replaces (by key) a copy of an object, which it returns; one without a modifiedDate gets the current time. */
	JSONObject put(String tenant, String entity, JSONObject given) throws JSONException {
		JSONObject o = withId(entity, new JSONObject(given.toString()));
		if (!o.has("modifiedDate")) {
			o.put("modifiedDate", stamp());
		}
		List<JSONObject> list = list(tenant, entity);
		JSONObject old = find(list, keyOf(o));
		if (old != null) {
			list.set(list.indexOf(old), o);
		} else {
			list.add(o);
		}
		return o;
	}

	/** Removes an object and records the deletion for logdelete. */
	private void delete(String tenant, String entity, JSONObject o) throws JSONException {
		list(tenant, entity).remove(o);
		JSONObject log = create(tenant, "logdelete");
		log.put("entityName", entity).put("key", keyOf(o)).put("timestamp", log.getString("createdDate"));
	}

	JSONObject favourite(String tenant, JSONObject me, String entity, String key, String method) throws JSONException {
		String[] fav = FAVOURITES.get(entity);
		JSONObject target = fav == null ? null : find(list(tenant, entity), key);
		if (target == null || method.endsWith("agenda") != fav[0].equals("agendaitems")) {
			throw new Failure(404, method + " of " + entity + "/" + key);
		}
		long targetId = target.optLong("id");
		list(tenant, fav[0]).removeIf(f -> f.optLong("visitor") == idOf(me) && ref(f, fav[1]) == targetId);
		if (!method.startsWith("add")) {
			return new JSONObject();
		}
		return create(tenant, fav[0]).put(fav[1], idRef(targetId)).put("visitor", idOf(me)).put("isDeletable", true);
	}

	private JSONObject visitorById(String tenant, String id) {
		JSONObject v = find(list(tenant, "visitors"), id);
		if (v == null) {
			throw new Failure(404, "visitor " + id);
		}
		return v;
	}

	private JSONObject message(String tenant, int type, JSONObject from, JSONObject to, String subject, String body) throws JSONException {
		JSONObject m = create(tenant, "messages");
		return m.put("liveStatus", 4).put("type", type).put("subject", subject).put("body", body).put("author", name(from))
				.put("recipient", name(to)).put("fromVisitor", idRef(idOf(from))).put("toVisitor", idRef(idOf(to)))
				.put("timestamp", m.getString("createdDate")).put("noChildren", 0);
	}

	private static JSONObject meetingDetails(JSONObject m, String time, String location, String status) throws JSONException {
		return m.put("meetingTime", time).put("meetingLocation", location).put("meetingRequestStatus", status);
	}

	/** sendmessage (with an optional replyToId) and sendmeetingrequest to the visitor "to". */
	JSONObject send(String tenant, JSONObject me, String to, Map<String, String> form, boolean meeting) throws JSONException {
		JSONObject recipient = visitorById(tenant, to);
		if (meeting) {
			parse(form.get("meetingTime"));
			JSONObject m = message(tenant, 3, me, recipient, form.get("subject"), form.get("body"));
			return meetingDetails(m, form.get("meetingTime"), form.get("meetingLocation"), "pending");
		}
		JSONObject m = message(tenant, 2, me, recipient, form.get("subject"), form.get("body"));
		JSONObject parent = form.get("replyToId") == null ? null : find(list(tenant, "messages"), form.get("replyToId"));
		if (parent != null && visible("messages", parent, me)) {
			m.put("parent", idRef(parent.optLong("id")));
			parent.put("noChildren", parent.optInt("noChildren") + 1).put("modifiedDate", stamp());
		}
		return m;
	}

	/**
	 * accept (the request goes, a meeting for both and a confirmation to the requester come),
	 * decline (the request is marked declined, the comment goes to the requester) or
	 * propose_new_time (the request is replaced by one the other way round) for a meeting request
	 * sent to the caller.
	 */
	JSONObject answer(String tenant, JSONObject me, String key, String action, Map<String, String> form) throws JSONException {
		JSONObject request = find(list(tenant, "messages"), key);
		if (request == null || request.optInt("type") != 3 || ref(request, "toVisitor") != idOf(me)) {
			throw new Failure(404, "meeting request " + key);
		}
		JSONObject requester = visitorById(tenant, String.valueOf(ref(request, "fromVisitor")));
		String comment = form.get("comment") == null ? "" : form.get("comment");
		String subject = request.optString("subject");
		String time = request.optString("meetingTime");
		String location = request.optString("meetingLocation");
		if (action.equals("accept")) {
			long start = parse(time);
			delete(tenant, "messages", request);
			JSONObject meeting = create(tenant, "meetings").put("name", subject).put("fullDescription", request.optString("body"))
					.put("location", location).put("isDeletable", true)
					.put("runningTime", new JSONObject().put("from", time).put("to", utc().format(start + 30 * 60 * 1000)))
					.put("visitors", new JSONArray().put(idRef(idOf(requester))).put(idRef(idOf(me))))
					.put("visitorNames", new JSONArray().put(new JSONObject().put("name", name(requester))).put(new JSONObject().put("name", name(me))));
			for (JSONObject day : list(tenant, "eventdays")) {
				JSONObject running = day.optJSONObject("runningTime");
				if (running != null && running.optString("from").startsWith(time.substring(0, 10))) {
					meeting.put("eventDay", new JSONObject().put("name", day.optString("name")));
				}
			}
			JSONObject confirm = message(tenant, 4, me, requester, subject, comment.length() > 0 ? comment : request.optString("body"));
			return meetingDetails(confirm, time, location, "accepted");
		} else if (action.equals("decline")) {
			request.put("meetingRequestStatus", "declined").put("modifiedDate", stamp());
			return message(tenant, 2, me, requester, "Declined: " + subject, comment);
		}
		parse(form.get("meetingTime"));
		String newLocation = form.get("meetingLocation");
		delete(tenant, "messages", request);
		JSONObject again = message(tenant, 3, me, requester, subject, comment).put("parent", idRef(request.optLong("id")));
		return meetingDetails(again, form.get("meetingTime"), newLocation == null || newLocation.isEmpty() ? location : newLocation, "pending");
	}

	/** Cancels a meeting of the caller and tells the other visitors in it. */
	JSONObject cancel(String tenant, JSONObject me, String key, Map<String, String> form) throws JSONException {
		JSONObject meeting = find(list(tenant, "meetings"), key);
		if (meeting == null || !refs(meeting, "visitors").contains(idOf(me))) {
			throw new Failure(404, "meeting " + key);
		}
		delete(tenant, "meetings", meeting);
		JSONObject result = new JSONObject();
		for (long id : refs(meeting, "visitors")) {
			if (id != idOf(me)) {
				result = message(tenant, 5, me, visitorById(tenant, String.valueOf(id)), "Cancelled: " + meeting.optString("name"),
						form.get("comment") == null ? "" : form.get("comment"));
				meetingDetails(result, meeting.getJSONObject("runningTime").optString("from"), meeting.optString("location"), "cancelled");
			}
		}
		return result;
	}

	/** Profile update by the visitor itself; interests come as names and are kept as {name}. */
	JSONObject updateVisitor(JSONObject me, String key, JSONObject changes) throws JSONException {
		if (me == null || !keyOf(me).equals(key)) {
			throw new Failure(403, "not your profile");
		}
		for (String field : keys(changes)) {
			if (field.equals("interests")) {
				JSONArray names = changes.getJSONArray(field);
				JSONArray interests = new JSONArray();
				for (int i = 0; i < names.length(); i++) {
					interests.put(names.optJSONObject(i) != null ? names.getJSONObject(i) : new JSONObject().put("name", names.getString(i)));
				}
				me.put(field, interests);
			} else if (!field.matches("id|_id|username|password|visitorGroup|mugShotUrl")) {
				me.put(field, changes.get(field));
			}
		}
		me.put("modifiedDate", stamp());
		return out(me);
	}

	private static Set<String> interests(JSONObject visitor) {
		Set<String> names = new HashSet<String>();
		JSONArray a = visitor.optJSONArray("interests");
		for (int i = 0; a != null && i < a.length(); i++) {
			names.add((a.optJSONObject(i) != null ? a.optJSONObject(i).optString("name") : a.optString(i)).toLowerCase());
		}
		return names;
	}

	private static boolean anyOf(String values, String separator, Set<String> have) {
		for (String value : values.split(separator)) {
			if (have.contains(value.trim().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Visitors who show themselves, other than the caller, matching every field given: keywords
	 * (each word somewhere in name, company, job, description or interests), lastNames,
	 * companyName, visitorGroup (as tags: the visitor's group one of each list) and tags (groups joined by
	 * "&&", each a "||" list of which one interest must match).
	 */
	List<JSONObject> search(String tenant, JSONObject me, Map<String, String> query) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject v : list(tenant, "visitors")) {
			Set<String> interests = interests(v);
			String text = (name(v) + " " + v.optString("companyName") + " " + v.optString("jobTitle") + " "
					+ v.optString("fullDescription") + " " + v.optString("reasonForAttending") + " " + interests).toLowerCase();
			boolean ok = v.optBoolean("showMe") && idOf(v) != idOf(me);
			for (String word : query.get("keywords") == null ? new String[0] : query.get("keywords").toLowerCase().trim().split("\\s+")) {
				ok &= text.contains(word);
			}
			ok &= query.get("lastNames") == null || v.optString("lastNames").toLowerCase().contains(query.get("lastNames").trim().toLowerCase());
			ok &= query.get("companyName") == null || v.optString("companyName").toLowerCase().contains(query.get("companyName").trim().toLowerCase());
			for (String groups : query.get("visitorGroup") == null ? new String[0] : query.get("visitorGroup").split("&&")) {
				JSONObject group = v.optJSONObject("visitorGroup");
				ok &= anyOf(groups, "\\|\\|", Set.of(group == null ? "" : group.optString("name").toLowerCase()));
			}
			for (String group : query.get("tags") == null ? new String[0] : query.get("tags").split("&&")) {
				ok &= anyOf(group, "\\|\\|", interests);
			}
			if (ok) {
				result.add(out(v));
			}
		}
		result.sort(Comparator.comparing((JSONObject o) -> o.optString("lastNames") + " " + o.optString("firstNames")));
		return result;
	}

	/** Visitors who show themselves and share interests with the caller, most shared first. */
	JSONArray recommend(String tenant, JSONObject me) throws JSONException {
		Map<JSONObject, Integer> shared = new HashMap<JSONObject, Integer>();
		for (JSONObject v : list(tenant, "visitors")) {
			Set<String> common = interests(v);
			common.retainAll(interests(me));
			if (v.optBoolean("showMe") && idOf(v) != idOf(me) && common.size() > 0) {
				shared.put(v, common.size());
			}
		}
		List<JSONObject> ranked = new ArrayList<JSONObject>(shared.keySet());
		ranked.sort(Comparator.comparing((JSONObject v) -> -shared.get(v)).thenComparing(v -> v.optLong("id")));
		JSONArray result = new JSONArray();
		for (JSONObject v : ranked) {
			result.put(out(v));
		}
		return result;
	}

	/**
	 * Records the summary e-mail asked for: the address and, per list, the names. A list is given
	 * as ids ("exhibitors=1,2") or, for a visitor, as "TRUE" for its favourites
	 * ("favouriteexhibitors", "agendaitems"); "alerts" and "myinbox" list messages.
	 */
	JSONObject email(String tenant, JSONObject me, Map<String, String> form) throws JSONException {
		if (form.get("email") == null || !form.get("email").contains("@")) {
			throw new Failure(400, "no e-mail address");
		}
		JSONObject lists = new JSONObject();
		for (Map.Entry<String, String> field : form.entrySet()) {
			String key = field.getKey();
			String entity = key.equals("agendaitems") ? "sessions" : key.equals("alerts") || key.equals("myinbox") ? "messages" : key.replaceFirst("^favourite", "");
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject o : FAVOURITES.containsKey(entity) || entity.equals("messages") ? list(tenant, entity) : items) {
				boolean listed = entity.equals("messages") ? (key.equals("alerts") ? o.optInt("type") == 1 : me != null && ref(o, "toVisitor") == idOf(me))
						: field.getValue().equalsIgnoreCase("true") ? isFavourite(tenant, me, entity, o)
						: ("," + field.getValue().replace(" ", "") + ",").contains("," + keyOf(o) + ",");
				if (listed) {
					items.add(o);
				}
			}
			for (JSONObject o : items) {
				lists.put(entity, (lists.has(entity) ? lists.getJSONArray(entity) : new JSONArray())
						.put(o.has("subject") ? o.optString("subject") : o.has("name") ? o.optString("name") : name(o)));
			}
		}
		JSONObject mail = new JSONObject().put("tenant", tenant).put("to", form.get("email")).put("lists", lists);
		emails.add(me == null ? mail : mail.put("visitor", idOf(me)));
		return mail;
	}

	private boolean isFavourite(String tenant, JSONObject me, String entity, JSONObject o) {
		String[] fav = FAVOURITES.get(entity);
		for (JSONObject f : list(tenant, fav[0])) {
			if (me != null && f.optLong("visitor") == idOf(me) && ref(f, fav[1]) == o.optLong("id")) {
				return true;
			}
		}
		return false;
	}

	/** The absolute, one-time URL the visitor's mugshot may be posted to. */
	String uploadUrl(String tenant, JSONObject me, String key, String base) {
		if (me == null || !keyOf(me).equals(key)) {
			throw new Failure(403, "not your profile");
		}
		String token = UUID.randomUUID().toString();
		mUploadTokens.put(token, new String[] {tenant, key});
		return base + "/upload/mugshot/" + token;
	}

	/** Stores an uploaded mugshot and points the visitor's mugShotUrl at it. */
	void upload(String token, byte[] file, String base) throws JSONException {
		String[] owner = mUploadTokens.remove(token);
		if (owner == null || file == null) {
			throw new Failure(404, "upload " + token);
		}
		String name = "mugshot-" + owner[1] + "-" + (mNextId++) + ".jpg";
		uploads.put(name, file);
		visitorById(owner[0], owner[1]).put("mugShotUrl", base + "/uploads/" + name).put("modifiedDate", stamp());
	}

	/**
	 * Publishes a live data version: applies the changes to the tenant's data (updates: entity to
	 * objects, replaced by key; deletes: entity to keys), records them for the version's delta file
	 * (format 1 or 2), adds the version to dataversions and makes it the app's current version.
	 */
	JSONObject publish(String tenant, String name, int format, JSONObject updates, JSONObject deletes) throws JSONException {
		JSONObject keys = new JSONObject();
		for (String entity : keys(deletes)) {
			JSONArray given = deletes.getJSONArray(entity);
			JSONArray asKeys = new JSONArray();
			for (int i = 0; i < given.length(); i++) {
				String key = given.optJSONObject(i) != null ? given.getJSONObject(i).optString("key") : given.getString(i);
				asKeys.put(new JSONObject().put("key", key));
				JSONObject old = find(list(tenant, entity), key);
				if (old != null) {
					delete(tenant, entity, old);
				}
			}
			keys.put(entity, asKeys);
		}
		JSONObject stored = new JSONObject();
		for (String entity : keys(updates)) {
			JSONArray objects = updates.getJSONArray(entity);
			JSONArray copies = new JSONArray();
			for (int i = 0; i < objects.length(); i++) {
				copies.put(put(tenant, entity, objects.getJSONObject(i)));
			}
			stored.put(entity, copies);
		}
		JSONObject change = new JSONObject().put("format", format).put("updates", stored).put("deletes", keys);
		mChanges.put(tenant + "#" + name, change);
		JSONObject version = new JSONObject().put("name", name).put("liveStatus", 4).put("timestamp", stamp()).put("fileFormatVersionJson", format)
				.put("approximateJsonSize", delta(change).getBytes(StandardCharsets.UTF_8).length);
		JSONObject app = app(tenant);
		if (app != null) {
			app.put("currentVersion", new JSONObject().put("name", name)).put("liveVersion", new JSONObject().put("name", name));
		}
		return put(tenant, "dataversions", version);
	}

	/** The delta file of a version, or null for an unknown one; a version with no recorded changes gives an empty delta. */
	String delta(String tenant, String name) throws JSONException {
		if (deltaTexts.containsKey(tenant + "#" + name)) {
			return deltaTexts.get(tenant + "#" + name);
		}
		JSONObject change = mChanges.get(tenant + "#" + name);
		JSONObject version = find(list(tenant, "dataversions"), name);
		if (change == null && version != null) {
			change = new JSONObject().put("format", version.optInt("fileFormatVersionJson", 1)).put("updates", new JSONObject()).put("deletes", new JSONObject());
		}
		return change == null ? null : delta(change);
	}

	/**
	 * V1: one JSON array [{"deletes":{...},"updates":{...}}]. V2: the same JSON laid out for the
	 * app's line reader: one entity per line, section and entity-kind headers on lines of their
	 * own, commas between entities on lines of their own.
	 */
	private static String delta(JSONObject change) throws JSONException {
		JSONObject deletes = change.getJSONObject("deletes");
		JSONObject updates = change.getJSONObject("updates");
		if (change.getInt("format") != 2) {
			return new JSONArray().put(new JSONObject().put("deletes", deletes).put("updates", updates)).toString();
		}
		StringBuilder sb = new StringBuilder("[\n{\n");
		section(sb, "deletes", deletes);
		sb.append(",\n");
		section(sb, "updates", updates);
		return sb.append("}\n]\n").toString();
	}

	private static void section(StringBuilder sb, String name, JSONObject kinds) throws JSONException {
		sb.append('"').append(name).append("\":\n{\n");
		String comma = "";
		for (String kind : keys(kinds)) {
			JSONArray objects = kinds.getJSONArray(kind);
			sb.append(comma).append(JSONObject.quote(kind)).append(":[\n");
			for (int i = 0; i < objects.length(); i++) {
				sb.append(i > 0 ? ",\n" : "").append(objects.getJSONObject(i).toString()).append('\n');
			}
			sb.append("]\n");
			comma = ",";
		}
		sb.append("}\n");
	}
}
