// REST server replacement: a small working replacement for the app's backend, which can't be had (forum, accounts, uploads).
package restserver;

import static restserver.RestServer.each;
import static restserver.RestServer.key;
import static restserver.RestServer.name;
import static restserver.RestServer.o;
import static restserver.RestServer.profile;
import static restserver.RestServer.put;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import restserver.RestServer.Req;
import restserver.RestServer.Route;

final class CommunityEndpoints {
	private final RestServer s;
	private final JSONObject settings;
	private final Map<Integer, JSONObject> forums = new LinkedHashMap<>();

	/** Loads the data file's forums, seed accounts and seed topics. */
	CommunityEndpoints(RestServer s) {
		this.s = s;
		settings = s.data.optJSONObject("Settings");
		for (JSONObject g : each(s.data.optJSONArray("ForumGroups")))
			for (JSONObject f : each(g.optJSONArray("Forums")))
				forums.put(f.optInt("ForumId"), f);
		for (JSONObject seed : each(s.data.optJSONArray("Users"))) {
			JSONObject u = s.newUser(seed.optString("UserUid"));
			for (Iterator<String> k = seed.keys(); k.hasNext();) {
				String n = k.next();
				put(u, n, seed.opt(n));
			}
			s.users.put("user:" + seed.optString("UserUid"), u);
		}
		for (JSONObject t : each(s.data.optJSONArray("Topics"))) {
			JSONObject topic = addTopic(t.optInt("ForumId"), t.optString("Name"), t.optBoolean("IsSticky"), t.optBoolean("IsLocked"));
			addPost(topic, t.optString("Post"), "user:" + t.optString("Author"), t.optString("Date"));
			for (JSONObject reply : each(t.optJSONArray("Replies")))
				addPost(topic, reply.optString("Post"), "user:" + reply.optString("Author"), reply.optString("Date"));
		}
		Map<String, Route> m = s.routes;
		m.put("GET /forum/va", this::groups);
		m.put("GET /forum/topics", r -> new JSONArray(topicsOf(r.qi("forumId"), key(r))));
		m.put("POST /forum/topics", this::newTopic);
		m.put("GET /forum/posts", this::posts);
		m.put("POST /forum/posts", this::reply);
		m.put("POST /forum/report", this::report);
		m.put("POST /forum/delete", this::delete);
		m.put("POST /forum/topics/photo", this::photo);
		m.put("GET /user/p", r -> profile(s.user(r)));
		m.put("GET /user/reputation", r -> o("Reputation", s.user(r).optInt("Reputation"), "ReputationRequiredToPostPhoto", settings.optInt("ReputationRequiredToPostPhoto")));
		m.put("POST /user/login", this::login);
		m.put("POST /user/create", this::create);
		m.put("POST /user/createfacebook", this::createFacebook);
		m.put("POST /user/resetpassword", this::resetPassword);
		m.put("POST /user/changepassword", this::changePassword);
		m.put("POST /user/update", r -> {
			JSONObject u = s.user(r);
			put(u, "DisplayName", r.obj.optString("DisplayName").trim());
			put(u, "LastUpdated", RestServer.now());
			return new JSONObject();
		});
		m.put("POST /user/avatar", this::avatar);
	}

	// ---- forum state

	private JSONObject addTopic(int forumId, String name, boolean sticky, boolean locked) {
		JSONObject t = o("ForumTopicId", s.nextId(), "ForumId", forumId, "Name", name, "IsSticky", sticky, "IsLocked", locked, "Removed", false);
		s.topics.add(t);
		return t;
	}

	private JSONObject addPost(JSONObject topic, String text, String author, String date) {
		JSONObject p = o("ForumPostId", s.nextId(), "ForumTopicId", topic.optInt("ForumTopicId"), "Post", text, "Author", author, "CreatedDateTime", date,
				"PhotoUrls", new JSONArray(), "Flags", new JSONArray(), "Removed", false);
		s.posts.add(p);
		if (!topic.has("FirstForumPostId"))
			put(topic, "FirstForumPostId", p.optInt("ForumPostId"));
		return p;
	}

	private static JSONObject find(List<JSONObject> list, String idKey, int id) {
		for (JSONObject x : list)
			if (x.optInt(idKey) == id && !x.optBoolean("Removed"))
				return x;
		return null;
	}

	private List<JSONObject> postsOf(int topicId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : s.posts)
			if (p.optInt("ForumTopicId") == topicId && !p.optBoolean("Removed"))
				list.add(p);
		return list;
	}

	private String author(JSONObject post) {
		return name(s.users.get(post.optString("Author")));
	}

	/** A topic as the topic list shows it; a shown topic always keeps its first post. */
	private JSONObject topicJson(JSONObject t) {
		List<JSONObject> ps = postsOf(t.optInt("ForumTopicId"));
		JSONObject first = ps.get(0), last = ps.get(ps.size() - 1);
		return o("ForumTopicId", t.optInt("ForumTopicId"), "ForumId", t.optInt("ForumId"), "Name", t.optString("Name"), "Post", first.optString("Post"),
				"ThreadStartedDateTime", first.optString("CreatedDateTime"), "ThreadStartedByDisplayName", author(first),
				"LastPostDateTime", last.optString("CreatedDateTime"), "LastUpdated", last.optString("CreatedDateTime"), "LastPostByDisplayName", author(last),
				"IsSticky", t.optBoolean("IsSticky"), "IsLocked", t.optBoolean("IsLocked"), "FirstForumPostId", t.optInt("FirstForumPostId"),
				"PostCount", ps.size(), "Status", 0);
	}

	/** A forum's topics, sticky first, then by last post; the "Virtual" forums list unanswered topics or the caller's. */
	private List<JSONObject> topicsOf(int forumId, String caller) {
		JSONObject f = forums.get(forumId);
		String virtual = f == null ? "" : f.optString("Virtual");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : s.topics) {
			if (t.optBoolean("Removed"))
				continue;
			List<JSONObject> ps = postsOf(t.optInt("ForumTopicId"));
			boolean mine = false;
			for (JSONObject p : ps)
				mine |= p.optString("Author").equals(caller);
			if (virtual.equals("NoReplies") ? ps.size() == 1 : virtual.equals("Mine") ? mine : t.optInt("ForumId") == forumId)
				list.add(topicJson(t));
		}
		list.sort(Comparator.comparing((JSONObject j) -> !j.optBoolean("IsSticky")).thenComparing(j -> j.optString("LastPostDateTime"), Comparator.reverseOrder()));
		return list;
	}

	private JSONObject postJson(JSONObject p, String caller) {
		JSONObject a = s.users.get(p.optString("Author"));
		return o("ForumPostId", p.optInt("ForumPostId"), "ForumTopicId", p.optInt("ForumTopicId"), "Post", p.optString("Post"),
				"CreatedDateTime", p.optString("CreatedDateTime"), "CreatedByDisplayName", name(a), "CreatedByUserId", a == null ? null : a.opt("UserId"),
				"CreatedByUserReputation", a == null ? 0 : a.optInt("Reputation"), "AvatarUrl", a == null ? "" : a.optString("AvatarUrl"),
				"PhotoUrls", p.opt("PhotoUrls"), "Status", 0, "CanDelete", p.optString("Author").equals(caller));
	}

	/** Takes a post down; its topic too when it is the first post. Returns the report or delete status: 2 post, 3 topic. */
	private int remove(JSONObject post) {
		JSONObject t = find(s.topics, "ForumTopicId", post.optInt("ForumTopicId"));
		put(post, "Removed", true);
		if (t == null || t.optInt("FirstForumPostId") != post.optInt("ForumPostId"))
			return 2;
		for (JSONObject p : postsOf(t.optInt("ForumTopicId")))
			put(p, "Removed", true);
		put(t, "Removed", true);
		return 3;
	}

	// ---- forum endpoints

	private Object groups(Req r) {
		String caller = key(r);
		JSONArray a = new JSONArray();
		for (JSONObject g : each(s.data.optJSONArray("ForumGroups"))) {
			JSONArray fs = new JSONArray();
			for (JSONObject f : each(g.optJSONArray("Forums"))) {
				List<JSONObject> ts = topicsOf(f.optInt("ForumId"), caller);
				int count = 0;
				String recent = null;
				for (JSONObject t : ts) {
					count += t.optInt("PostCount");
					if (recent == null || t.optString("LastPostDateTime").compareTo(recent) > 0)
						recent = t.optString("LastPostDateTime");
				}
				fs.put(o("ForumId", f.optInt("ForumId"), "Name", f.optString("Name"), "Description", f.optString("Description"),
						"MostRecentPostDateTime", recent == null ? JSONObject.NULL : recent, "ThreadCount", ts.size(), "PostCount", count, "LastUpdated", recent,
						"ForumHeaderImage", "forumHeader" + f.optString("Image") + ".png", "ForumThumbnailImage", "forumThumbnail" + f.optString("Image") + ".png"));
			}
			a.put(o("Name", g.optString("Name"), "Forums", fs));
		}
		return a;
	}

	/** POST /forum/topics: a topic and its first post, from a signed-in, unrestricted user in a forum below 5000. */
	private Object newTopic(Req r) {
		JSONObject b = r.obj, u = s.user(r);
		String name = b.optString("Name").trim(), text = b.optString("Post").trim();
		int forumId = b.optInt("ForumId");
		if (!forums.containsKey(forumId) || forumId >= 5000 || r.uid("User") == null || u.optBoolean("IsRestricted") || name.isEmpty() || text.isEmpty())
			return o("Name", name, "Post", text, "ThreadStartedByDisplayName", "", "LastPostByDisplayName", "", "FirstForumPostId", 0, "Status", 1);
		JSONObject t = addTopic(forumId, name, false, false);
		addPost(t, text, key(r), RestServer.now());
		RestServer.credit(u, "ForumTopicCount");
		return topicJson(t);
	}

	private Object posts(Req r) {
		JSONArray a = new JSONArray();
		JSONObject t = find(s.topics, "ForumTopicId", r.qi("forumTopicId"));
		if (t != null)
			for (JSONObject p : postsOf(t.optInt("ForumTopicId")))
				a.put(postJson(p, key(r)));
		return a;
	}

	/** POST /forum/posts: status 0 posted, 1 error (no topic, anonymous, restricted, empty), 2 locked. */
	private Object reply(Req r) {
		JSONObject b = r.obj, u = s.user(r);
		JSONObject t = find(s.topics, "ForumTopicId", b.optInt("ForumTopicId"));
		String text = b.optString("Post").trim();
		int status = t == null ? 1 : t.optBoolean("IsLocked") ? 2 : r.uid("User") == null || u.optBoolean("IsRestricted") || text.isEmpty() ? 1 : 0;
		if (status != 0)
			return o("Post", text, "CreatedByDisplayName", "", "AvatarUrl", "", "Status", status);
		JSONObject p = addPost(t, text, key(r), RestServer.now());
		RestServer.credit(u, "ForumPostCount");
		return postJson(p, key(r));
	}

	/** POST /forum/report: counts distinct flaggers; at the data file's threshold the post (or its topic) goes offline. */
	private Object report(Req r) {
		JSONObject p = find(s.posts, "ForumPostId", r.obj.optInt("ForumPostId"));
		if (p == null)
			return o("Status", 1);
		JSONArray flags = p.optJSONArray("Flags");
		boolean seen = false;
		for (int i = 0; i < flags.length(); i++)
			seen |= flags.optString(i).equals(key(r));
		if (!seen)
			flags.put(key(r));
		return o("Status", flags.length() < settings.optInt("FlagsToTakeDownPost") ? 0 : remove(p));
	}

	/** POST /forum/delete: only the author deletes; status 1 otherwise. */
	private Object delete(Req r) {
		JSONObject p = find(s.posts, "ForumPostId", r.obj.optInt("ForumPostId"));
		return o("Status", p == null || !p.optString("Author").equals(key(r)) ? 1 : remove(p));
	}

	/** POST /forum/topics/photo: the "stream" part becomes the first photo of the caller's own post. */
	private Object photo(Req r) {
		JSONObject p = find(s.posts, "ForumPostId", r.qi("forumPostId"));
		byte[] image = RestServer.part(r, "stream");
		if (p == null || image == null || !p.optString("Author").equals(key(r)))
			return new JSONObject();
		String path = "photos/" + p.optInt("ForumPostId") + "-" + s.nextId() + ".jpg";
		s.images.put(path, image);
		p.optJSONArray("PhotoUrls").put(path);
		return o("PhotoUrl", path);
	}

	// ---- accounts

	private static JSONObject status(JSONObject profile, int code) {
		put(profile, "AccountStatus", code);
		return profile;
	}

	/** POST /user/login: 100 with the account, or 99 with the caller's own identity echoed. */
	private Object login(Req r) {
		JSONObject b = r.obj, a = s.account(b.optString("Username"));
		if (a != null && a.optString("Password").equals(b.optString("Password")))
			return status(profile(a), 100);
		return status(profile(s.user(r)), 99);
	}

	/** POST /user/create: 0 with the new account; 1 taken, 5 not an e-mail, 6 password under 6 characters, each with the caller's identity. */
	private Object create(Req r) {
		JSONObject b = r.obj;
		String username = b.optString("Username").trim(), password = b.optString("Password");
		int code = s.account(username) != null ? 1 : !username.contains("@") ? 5 : password.length() < 6 ? 6 : 0;
		if (code != 0)
			return status(profile(s.user(r)), code);
		return status(profile(s.createAccount(username, password, b.optString("DisplayName").trim())), 0);
	}

	/** POST /user/createfacebook: links the Facebook id to the caller (the Facebook user itself, or the signed-in account). */
	private Object createFacebook(Req r) {
		JSONObject b = r.obj, u = s.user(r);
		String facebook = r.uid("Facebook");
		if (facebook != null)
			put(u, "FacebookUid", facebook);
		if (u.optString("DisplayName").trim().isEmpty())
			put(u, "DisplayName", b.optString("DisplayName").trim());
		put(u, "LastUpdated", RestServer.now());
		return new JSONObject();
	}

	/** POST /user/resetpassword: a new password for the account (the message says it is e-mailed; tests read it from users). */
	private Object resetPassword(Req r) {
		String username = r.obj.optString("Username").trim();
		JSONObject a = s.account(username);
		if (a == null)
			return o("Success", false, "Error", "We couldn't find an account for " + username + ".");
		put(a, "Password", UUID.randomUUID().toString().substring(0, 8));
		return o("Success", true, "Error", "Your password has been reset. A new password has been e-mailed to " + username + ".");
	}

	private Object changePassword(Req r) {
		JSONObject b = r.obj, a = s.account(b.optString("Username"));
		if (a == null || !a.optString("Password").equals(b.optString("Password")))
			return o("Success", false, "Error", "Your current password is incorrect.");
		put(a, "Password", b.optString("NewPassword"));
		return o("Success", true, "Error", "Your password was changed.");
	}

	/** POST /user/avatar: the "stream" part becomes the caller's avatar, under a new name each time. */
	private Object avatar(Req r) {
		byte[] image = RestServer.part(r, "stream");
		JSONObject u = s.user(r);
		if (image == null)
			return new JSONObject();
		String path = "avatars/" + u.optInt("UserId") + "-" + s.nextId() + ".jpg";
		s.images.put(path, image);
		put(u, "AvatarUrl", path);
		put(u, "AvatarLastUpdated", RestServer.now());
		put(u, "AvatarLastUpdatedVersion", String.valueOf(Integer.parseInt(u.optString("AvatarLastUpdatedVersion", "0")) + 1));
		return o("AvatarUrl", path);
	}
}
