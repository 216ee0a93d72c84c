// REST server replacement: a small working replacement for the app's backend, which can't be had (HTTP core, routing, uids, users, storage).
package restserver;

import com.cyvevia.data.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestServer {
	static final String STORAGE = "/storage/users/";

	/*
	 * What the server holds, open to tests (read them while no request runs):
	 * users: identity key ("user:" + raw userUid, or "device:" + raw deviceUid) -> profile record
	 *   (DisplayName, Username, Password, UserUid, DioUid, FacebookUid, AvatarUrl, Reputation, the counts, IsRestricted);
	 * waitTimes, ratings, feedback: the posted bodies plus "User" (identity key) and "DateSubmitted"
	 *   (ratings also "CommentId" and "Votes": identity key -> thumbs up);
	 * itineraries, visits: identity key -> entries {AttractionId, HasVisited} / {AttractionId, Date, ApplyToReputation};
	 * topics, posts: forum records ("Author" is an identity key, "Removed" marks flagged or deleted ones);
	 * images: storage path (relative to STORAGE_URL) -> uploaded bytes; data: the parsed data file.
	 */
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	public final List<JSONObject> waitTimes = new ArrayList<>(), ratings = new ArrayList<>(), feedback = new ArrayList<>();
	public final Map<String, List<JSONObject>> itineraries = new HashMap<>(), visits = new HashMap<>();
	public final List<JSONObject> topics = new ArrayList<>(), posts = new ArrayList<>();
	public final Map<String, byte[]> images = new LinkedHashMap<>();
	public final JSONObject data;

	interface Route { Object handle(Req r) throws Exception; }
	final Map<String, Route> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private int lastId;

	private RestServer(JSONObject data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		new ParkEndpoints(this);
		new CommunityEndpoints(this);
	}

	/** Listens on 127.0.0.1 at a free port, with the data file stubs/server/data.json. */
	public static RestServer start() throws IOException {
		try {
			RestServer s = new RestServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)));
			s.http.start();
			return s;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void pointApp() {
		Constants.REST_URL = baseUrl();
		Constants.REST_URL_SSL = baseUrl();
		Constants.STORAGE_URL = baseUrl() + STORAGE;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- HTTP

	/** One request: method, path (as sent), the path's last segment for a "/*" route, query (decoded), body; obj is a JSON object body, else empty. */
	static final class Req {
		String method, path, tail;
		final Map<String, String> query = new HashMap<>();
		byte[] body;
		String contentType;
		JSONObject obj = new JSONObject();

		int qi(String name) {
			return Integer.parseInt(query.getOrDefault(name, "0"));
		}

		/** The raw value of a uid ("Device", "Install", "User", "Facebook", "Dio"), from the body or the query; null if absent. */
		String uid(String name) {
			String key = name + "UidEncrypted";
			String enc = obj.has(key) ? obj.optString(key) : query.get(Character.toLowerCase(name.charAt(0)) + name.substring(1) + "Uid");
			return decrypt(enc);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod().toUpperCase(Locale.US);
			r.path = ex.getRequestURI().getPath();
			r.body = ex.getRequestBody().readAllBytes();
			r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			String text = new String(r.body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{"))
				r.obj = new JSONObject(text);
			String q = ex.getRequestURI().getRawQuery();
			if (q != null)
				for (String pair : q.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						r.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			if (r.path.startsWith(STORAGE) && r.method.equals("GET")) {
				String name = r.path.substring(STORAGE.length());
				synchronized (this) { out = images.get(name); }
				type = name.endsWith(".png") ? "image/png" : "image/jpeg";
				if (out == null && name.endsWith(".png"))
					out = placeholder(name);
				if (out == null) {
					code = 404;
					out = new byte[0];
				}
			} else {
				String p = r.path.toLowerCase(Locale.US).replaceAll("/+$", "");
				Route route = routes.get(r.method + " " + p);
				int slash = p.lastIndexOf('/');
				if (route == null && slash > 0) {
					route = routes.get(r.method + " " + p.substring(0, slash) + "/*");
					r.tail = r.path.replaceAll("/+$", "").substring(slash + 1);
				}
				Object answer;
				if (route == null) {
					code = 404;
					answer = new JSONObject();
				} else
					synchronized (this) { answer = route.handle(r); }
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = "{}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** A plain one-colour PNG for a picture the data file names (the server has no art of its own). */
	private static byte[] placeholder(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[64 * 64];
		Arrays.fill(px, 0x404040 | (name.hashCode() & 0xBFBFBF));
		img.setRGB(0, 0, 64, 64, px, 0, 64);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** The part named name of a multipart/form-data body, or null. */
	static byte[] part(Req r, String name) {
		int at = r.contentType == null ? -1 : r.contentType.indexOf("boundary=");
		if (at < 0)
			return null;
		String boundary = r.contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(r.body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (pos >= 0) {
			int start = pos + next.length - 2, end = indexOf(r.body, next, start);
			int head = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (end < 0 || head < 0 || head > end)
				return null;
			if (new String(r.body, start, head - start, StandardCharsets.ISO_8859_1).contains("name=\"" + name + "\""))
				return Arrays.copyOfRange(r.body, head + 4, end);
			pos = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- uids, dates, JSON

	/** Reverses the app's EncryptedString: AES/ECB/PKCS5Padding, key "cyvevia-uid-key!", Base64. "", "null" and null are absent. */
	static String decrypt(String enc) {
		if (enc == null || enc.isEmpty() || enc.equals("null"))
			return null;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("cyvevia-uid-key!".getBytes(StandardCharsets.UTF_8), "AES"));
			String raw = new String(c.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8);
			return raw.isEmpty() ? null : raw;
		} catch (Exception e) {
			return null;
		}
	}

	/** Now as the wire date, ISO-8601 UTC; these strings also sort by time. */
	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	int nextId() {
		return ++lastId;
	}

	/** Builds an object from key, value pairs; a null value leaves the key out. */
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static List<JSONObject> each(JSONArray a) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optJSONObject(i));
		return list;
	}

	String storageUrl(String path) {
		return baseUrl() + STORAGE + path;
	}

	// ---- users

	/** The caller's identity key: the account for a userUid, else the anonymous device. */
	static String key(Req r) {
		String user = r.uid("User"), device = r.uid("Device");
		return user != null ? "user:" + user : "device:" + (device == null ? "" : device);
	}

	/** The caller's record, made on first sight. */
	JSONObject user(Req r) {
		String key = key(r), user = r.uid("User");
		JSONObject u = users.get(key);
		if (u == null)
			users.put(key, u = newUser(user == null ? "" : user));
		return u;
	}

	JSONObject newUser(String userUid) {
		String now = now();
		return o("UserId", nextId(), "UserUid", userUid, "Username", "", "Password", "",
				"DisplayName", "", "FacebookUid", "", "DioUid", "", "AvatarUrl", data.optJSONObject("Settings").optString("DefaultAvatar"),
				"AvatarLastUpdatedVersion", "0", "Reputation", 0, "ForumTopicCount", 0, "ForumPostCount", 0, "WaitTimeSubmittedCount", 0,
				"RatingAndReviewCount", 0, "IsRestricted", false, "DateCreated", now, "LastUpdated", now);
	}

	/** Adds one reputation point and, when a count is named, one to that count. */
	static void credit(JSONObject u, String count) {
		put(u, "Reputation", u.optInt("Reputation") + 1);
		if (count != null)
			put(u, count, u.optInt(count) + 1);
	}

	static String name(JSONObject u) {
		return u == null || u.optString("DisplayName").trim().isEmpty() ? "Guest" : u.optString("DisplayName");
	}

	/** A user as /User/P/ shows it (the RestUserPrivateResponse shape). */
	static JSONObject profile(JSONObject u) {
		JSONObject p = new JSONObject();
		for (String k : new String[] { "DisplayName", "AvatarUrl", "UserUid", "FacebookUid", "DioUid", "Username", "AvatarLastUpdatedVersion",
				"IsRestricted", "Reputation", "UserId", "ForumTopicCount", "ForumPostCount", "WaitTimeSubmittedCount", "RatingAndReviewCount",
				"LastUpdated", "DateCreated", "AvatarLastUpdated" })
			put(p, k, u.opt(k));
		return p;
	}

	/** An account for a username (case ignored), or null. */
	JSONObject account(String username) {
		for (JSONObject u : users.values())
			if (!u.optString("DioUid").isEmpty() && u.optString("Username").equalsIgnoreCase(username.trim()))
				return u;
		return null;
	}

	/** A new account, logged in under a fresh UserUid. */
	JSONObject createAccount(String username, String password, String displayName) {
		String uid = UUID.randomUUID().toString();
		JSONObject u = newUser(uid);
		put(u, "Username", username);
		put(u, "Password", password);
		put(u, "DisplayName", displayName);
		put(u, "DioUid", UUID.randomUUID().toString());
		users.put("user:" + uid, u);
		return u;
	}
}
