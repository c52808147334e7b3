/*
 * Stand-in for the event's own REST server (not part of the app): a small HTTP server (JDK
 * com.sun.net.httpserver and org.json only) that answers the calls the app makes on its
 * rest_server URL: the ping, Basic-auth logins and the forgotten-password page, entity
 * collections with paging, data versions and their delta files, favourites, messages and
 * meetings, visitor search, profile and mugshot updates, "email my event", activity logging, file
 * downloads, the app's own packaged config, and the feedback forms with the answers sent to them;
 * the Flickr, Twitter and YouTube calls of the social screens go to SocialFeeds.
 * Data are held in memory per tenant and seeded from seed.json beside this file; static files
 * (images, feeds, downloadable files) come from its www/ folder.
 *
 *   EventServer server = EventServer.start(18093);   // working directory: the project root
 *   ...
 *   server.stop();
 */
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventServer {

	/** Folder of seed.json and www/, relative to the working directory (the project root). */
	public static final String DEFAULT_DIR = "stubs/eventserver";
	/** The app's own packaged event configuration, served as /secure/rest/configs/1 (other tenants' come from their seeded "configs"). */
	public static final String CONFIG_FILE = "src/main/res/raw/config";

	private final HttpServer mHttp;
	private final ExecutorService mPool;
	private final EventData mData;
	private final SocialFeeds mSocial;
	private final File mWww;

	public static EventServer start(int port) throws IOException {
		return start(port, new File(DEFAULT_DIR));
	}

	public static EventServer start(int port, File dir) throws IOException {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
			return new EventServer(port, new EventData(seed), new SocialFeeds(seed), new File(dir, "www"));
		} catch (JSONException e) {
			throw new IOException("bad seed.json: " + e.getMessage(), e);
		}
	}

	private EventServer(int port, EventData data, SocialFeeds social, File www) throws IOException {
		mData = data;
		mSocial = social;
		mWww = www;
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mPool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "eventserver");
			t.setDaemon(true);
			return t;
		});
		mHttp.setExecutor(mPool);
		mHttp.createContext("/", this::handle);
		mHttp.start();
	}

	public void stop() {
		mHttp.stop(0);
		mPool.shutdownNow();
	}

	/** Publishes a live data version and its delta (fileFormat 1 or 2); see EventData.publish. Returns the dataversions object. */
	public JSONObject publishVersion(String tenant, String name, int fileFormat, JSONObject updates, JSONObject deletes) throws JSONException {
		synchronized (mData) {
			return mData.publish(tenant, name, fileFormat, updates, deletes);
		}
	}

	/** Serves the given text as the delta file of a published version, e.g. a damaged one. */
	public void putDeltaText(String tenant, String name, String text) {
		synchronized (mData) {
			mData.deltaTexts.put(tenant + "#" + name, text);
		}
	}

	/** Adds or replaces (by id, or name) one object of a tenant's collection, e.g. an alert message. */
	public void put(String tenant, String entity, JSONObject object) throws JSONException {
		synchronized (mData) {
			mData.put(tenant, entity, object);
		}
	}

	/** A copy of a tenant's collection as stored, e.g. "favouriteexhibitors", "messages", "meetings", "visitors". */
	public JSONArray items(String tenant, String entity) throws JSONException {
		synchronized (mData) {
			return new JSONArray(new JSONArray(mData.list(tenant, entity)).toString());
		}
	}

	/** The bodies posted to log_activity, in order. */
	public List<String> activityLog() {
		synchronized (mData) {
			return new ArrayList<String>(mData.activityLog);
		}
	}

	/** The "email my event" requests: {tenant, to, visitor, lists: {entity: [names]}}. */
	public List<JSONObject> emails() {
		synchronized (mData) {
			return new ArrayList<JSONObject>(mData.emails);
		}
	}

	/** One request as the handlers need it. */
	private static class Request {
		String method, path, contentType, tenant, host, base, user = "", pass = "";
		Map<String, String> query;
		byte[] body;
		JSONObject visitor, cmsUser;

		Request(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			query = parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			body = ex.getRequestBody().readAllBytes();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			String ns = ex.getRequestHeaders().getFirst("EGNamespace");
			tenant = ns == null ? null : ns.split("#")[0].trim();
			host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			try {
				String pair = auth != null && auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : ":";
				user = pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
				pass = pair.substring(user.length() + (pair.contains(":") ? 1 : 0));
			} catch (IllegalArgumentException e) {
				// not Base64: no credentials
			}
		}

		/** The charset of the body: the Content-Type's, else ISO-8859-1 (what the app's StringEntity and form entity use). */
		Charset charset() {
			String type = contentType == null ? "" : contentType;
			int i = type.toLowerCase().indexOf("charset=");
			return i < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(type.substring(i + 8).split(";")[0].replace("\"", "").trim());
		}

		String text() {
			return new String(body, charset());
		}

		Map<String, String> form() {
			return parse(new String(body, StandardCharsets.ISO_8859_1), charset());
		}

		JSONObject me() {
			if (visitor == null) {
				throw new EventData.Failure(401, "visitor login needed");
			}
			return visitor;
		}
	}

	/** a=1&b=%3E2&_full: names and values decoded; a bare token maps to null. */
	private static Map<String, String> parse(String raw, Charset charset) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String part : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = part.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), charset);
			result.put(name, eq < 0 ? null : URLDecoder.decode(part.substring(eq + 1), charset));
		}
		return result;
	}

	/** An answer: status, content type, body and extra headers. */
	private static class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Object json) {
			return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply status(int status, String message) {
			return new Reply(status, "text/plain; charset=utf-8", (status + " " + message).getBytes(StandardCharsets.UTF_8));
		}

		/** One page (_offset, _limit) of a collection, with "x-jrs-range: first-last/total" when it holds any. */
		static Reply page(List<JSONObject> all, Map<String, String> query) {
			int total = all.size();
			int from = Math.min(query.get("_offset") == null ? 0 : Integer.parseInt(query.get("_offset")), total);
			int to = Math.min(total, from + Math.max(query.get("_limit") == null ? total : Integer.parseInt(query.get("_limit")), 0));
			Reply reply = json(new JSONArray(all.subList(from, to)));
			if (to > from) {
				reply.headers.put("x-jrs-range", from + "-" + (to - 1) + "/" + total);
			}
			return reply;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request r = new Request(ex);
			synchronized (mData) {
				reply = route(r);
			}
		} catch (EventData.Failure f) {
			reply = Reply.status(f.status, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			for (Map.Entry<String, String> header : reply.headers.entrySet()) {
				ex.getResponseHeaders().set(header.getKey(), header.getValue());
			}
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(reply.body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	private Reply route(Request r) throws IOException, JSONException {
		SocialFeeds.Answer social = mSocial.answer(r.host, r.path, r.query);
		if (social != null) {
			return new Reply(social.status, social.type, social.body.getBytes(StandardCharsets.UTF_8));
		}
		if (r.path.equals("/login/ping.jsp")) {
			return new Reply(200, "text/plain", "helloworld\n".getBytes(StandardCharsets.US_ASCII));
		}
		if (r.path.startsWith("/upload/mugshot/") && r.method.equals("POST")) {
			mData.upload(r.path.substring("/upload/mugshot/".length()), multipartFile(r), r.base);
			return Reply.json(new JSONObject());
		}
		if (r.path.equals("/login/forgottenpassword.jsp")) {
			return forgottenPassword(r);
		}
		if (r.path.startsWith("/feedback/")) {
			return feedback(r);
		}
		if (!r.path.startsWith("/secure/")) {
			return staticFile(r.path);
		}
		// Everything under /secure needs the anonymous guest, a visitor of the tenant or a CMS user.
		boolean anonymous = r.user.equals("anonymous") && r.pass.equals("guest");
		r.visitor = anonymous || r.tenant == null ? null : mData.login(r.tenant, r.user, r.pass);
		r.cmsUser = anonymous ? null : mData.login(null, r.user, r.pass);
		if (!anonymous && r.visitor == null && r.cmsUser == null) {
			return Reply.status(401, "unauthorized");
		}
		if (r.path.equals("/secure/download/")) {
			String id = r.query.get("dataFileId");
			return id == null || id.contains("/") || id.contains("..") ? Reply.status(404, "no file") : staticFile("/files/" + id);
		}
		if (!r.path.startsWith(EventData.REST)) {
			return Reply.status(404, r.path);
		}
		String[] s = r.path.substring(EventData.REST.length()).split("/");
		String entity = s[0];
		if (s.length == 3 && s[1].equals("rpc")) {
			return rpc(r, entity, null, s[2]);
		} else if (s.length == 4 && s[2].equals("rpc")) {
			return rpc(r, entity, s[1], s[3]);
		} else if (s.length > 2) {
			return Reply.status(404, r.path);
		}
		String key = s.length == 2 ? s[1] : null;
		if (entity.equals("configs")) {
			return config(r, key);
		} else if (entity.equals("apps")) {
			if (key == null && r.cmsUser == null) {
				return Reply.status(401, "CMS user login needed");
			}
			JSONObject app = key == null ? null : mData.app(key);
			return key == null ? Reply.page(mData.appList(), r.query) : app == null ? Reply.status(404, r.path) : Reply.json(app);
		} else if (key != null && r.method.equals("POST")) {
			if (!entity.equals("visitors")) {
				return Reply.status(404, r.path);
			}
			return Reply.json(mData.updateVisitor(r.visitor, key, new JSONObject(r.text())));
		} else if (key != null) {
			JSONObject o = mData.item(r.tenant, entity, key, r.visitor);
			return o == null ? Reply.status(404, r.path) : Reply.json(o);
		}
		List<JSONObject> all = mData.select(r.tenant, entity, r.query, r.visitor);
		return all == null ? Reply.status(404, r.path) : Reply.page(all, r.query);
	}

	/** /secure/rest/<entity>[/<key>]/rpc/<method> */
	private Reply rpc(Request r, String entity, String key, String method) throws JSONException {
		String target = entity + (key == null ? "" : "/*") + "/" + method;
		switch (target) {
			case "users/whoami":
				if (r.cmsUser == null) {
					return Reply.status(401, "CMS user login needed");
				}
				return Reply.json(new JSONObject().put("data", EventData.out(r.cmsUser)));
			case "visitors/whoami":
				return Reply.json(new JSONObject().put("data", EventData.out(r.me())));
			case "visitors/search":
				return Reply.page(mData.search(r.tenant, r.me(), r.query), r.query);
			case "visitors/recommend":
				return Reply.json(mData.recommend(r.tenant, r.me()));
			case "visitors/emailmyevent":
				return Reply.json(mData.email(r.tenant, r.me(), r.form()));
			case "apps/*/emailmyevent":
				return Reply.json(mData.email(key, r.visitor, r.form()));
			case "apps/*/log_activity":
				mData.activityLog.add(r.text());
				return Reply.json(new JSONObject());
			case "dataversions/*/delta":
				String delta = mData.delta(r.tenant, key);
				return delta == null ? Reply.status(404, "no version " + key) : Reply.json(delta);
			case "visitors/*/getmugshotuploadurl":
				return Reply.json(new JSONObject().put("data", mData.uploadUrl(r.tenant, r.visitor, key, r.base)));
			case "visitors/*/sendmessage":
			case "visitors/*/sendmeetingrequest":
				return Reply.json(mData.send(r.tenant, r.me(), key, r.form(), method.equals("sendmeetingrequest")));
			case "messages/*/accept":
			case "messages/*/decline":
			case "messages/*/propose_new_time":
				return Reply.json(mData.answer(r.tenant, r.me(), key, method, r.form()));
			case "meetings/*/cancel":
				return Reply.json(mData.cancel(r.tenant, r.me(), key, r.form()));
		}
		if (key != null && Arrays.asList("addtofavourites", "removefromfavourites", "addtoagenda", "removefromagenda").contains(method)) {
			return Reply.json(mData.favourite(r.tenant, r.me(), entity, key, method));
		}
		return Reply.status(404, r.path);
	}

	/**
	 * The forgotten-password page of an event (appId): an e-mail field, whose request is answered
	 * from the event's visitors (by user name or contact e-mail).
	 */
	private Reply forgottenPassword(Request r) {
		String appId = r.query.get("appId");
		String email = r.query.get("email") == null ? null : r.query.get("email").trim();
		if (email == null) {
			return html("<form action=\"/login/forgottenpassword.jsp\" method=\"get\">\n<input type=\"hidden\" name=\"appId\" value=\"" + escape(appId)
					+ "\"/>\n<p>E-mail: <input type=\"text\" name=\"email\"/></p>\n<input type=\"submit\" value=\"Reset password\"/>\n</form>");
		}
		for (JSONObject visitor : mData.list(appId, "visitors")) {
			JSONObject contact = visitor.optJSONObject("contact");
			if (email.equalsIgnoreCase(visitor.optString("username")) || contact != null && email.equalsIgnoreCase(contact.optString("email"))) {
				return html("<p>A link to reset your password has been sent to " + escape(email) + ".</p>");
			}
		}
		return html("<p>No attendee of this event has the e-mail address " + escape(email) + ".</p>");
	}

	/**
	 * Feedback: /feedback/form (sessions), /feedback/product and /feedback/poi are plain forms for the
	 * item that the query names; /feedback/submit.php stores the answers, from a form post or from the
	 * app's queue (the form's body posted to "submit.php?"), in the event's "feedback".
	 */
	private Reply feedback(Request r) throws JSONException {
		String[] item = FEEDBACK_FORMS.get(r.path);
		if (r.path.equals("/feedback/submit.php")) {
			Map<String, String> answers = new LinkedHashMap<String, String>(r.query);
			answers.putAll(parse(new String(r.body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			mData.list(answers.get("event"), "feedback").add(new JSONObject(answers));
			return html("<p>Thank you for your feedback.</p>");
		} else if (item == null) {
			return Reply.status(404, r.path);
		}
		StringBuilder form = new StringBuilder("<p>" + escape(r.query.get(item[1])) + "</p>\n"
				+ "<form action=\"/feedback/submit.php\" method=\"post\" accept-charset=\"utf-8\">\n");
		for (String field : new String[] {"event", item[0], item[1]}) {
			form.append("<input type=\"hidden\" name=\"" + field + "\" value=\"" + escape(r.query.get(field)) + "\"/>\n");
		}
		return html(form.append("<p>How was it? <select name=\"rating\"><option>5</option><option>4</option><option>3</option><option>2</option><option>1</option></select></p>\n"
				+ "<p><textarea name=\"comments\"></textarea></p>\n<input type=\"submit\" name=\"send\" value=\"Send\"/>\n</form>").toString());
	}

	/** Per feedback form: the query's fields of its item's id and name. */
	private static final Map<String, String[]> FEEDBACK_FORMS = Map.of(
			"/feedback/form", new String[] {"session_id", "session_title"},
			"/feedback/product", new String[] {"product_id", "product_name"},
			"/feedback/poi", new String[] {"poi_id", "poi_name"});

	private static Reply html(String body) {
		return new Reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"/><title>Feedback</title></head><body>\n" + body
				+ "\n</body></html>\n").getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** The app's packaged config, read at each request, for the tenant it belongs to. */
	private Reply config(Request r, String key) throws IOException, JSONException {
		File file = new File(CONFIG_FILE);
		if (!"1".equals(key) || !file.isFile()) {
			return Reply.status(404, r.path);
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		if (!String.valueOf(new JSONObject(text).opt("appId")).equals(r.tenant)) {
			// Another event's config is seeded in its own tenant's "configs".
			JSONObject other = r.tenant == null ? null : mData.item(r.tenant, "configs", key, null);
			return other == null ? Reply.status(404, "no config for " + r.tenant) : Reply.json(other);
		}
		return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** An uploaded mugshot (/uploads/...) or a file of www/, with its length. */
	private Reply staticFile(String path) throws IOException {
		if (path.startsWith("/uploads/") && mData.uploads.containsKey(path.substring(9))) {
			return new Reply(200, "image/jpeg", mData.uploads.get(path.substring(9)));
		}
		File file = new File(mWww, path);
		if (path.contains("..") || !file.isFile()) {
			return Reply.status(404, path);
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return new Reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/** The file of the app's multipart upload: after the part's headers and an empty line, up to the LF before the closing boundary. */
	private static byte[] multipartFile(Request r) {
		int b = r.contentType == null ? -1 : r.contentType.indexOf("boundary=");
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\n\n") + 2;
		int end = b < 0 ? -1 : body.lastIndexOf("\n--" + r.contentType.substring(b + 9).trim());
		return start < 2 || end < start ? null : Arrays.copyOfRange(r.body, start, end);
	}
}
