// REST server replacement: a small working replacement for the app's backend, which can't be had (locations, waits, ratings, schedule, news, itinerary).
package restserver;

import static restserver.RestServer.each;
import static restserver.RestServer.key;
import static restserver.RestServer.o;
import static restserver.RestServer.put;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import restserver.RestServer.Req;
import restserver.RestServer.Route;

final class ParkEndpoints {
	private static final String[] FLAGS = { "IsPreschool", "IsKids", "IsPreteens", "IsTeens", "IsAdults", "IsBreakfast", "IsLunch", "IsDinner", "IsSnacks" };
	private final RestServer s;
	private final Map<Integer, JSONObject> locations = new LinkedHashMap<>();
	private final Map<Integer, String> parks = new HashMap<>(), lands = new HashMap<>(), types = new HashMap<>();

	ParkEndpoints(RestServer s) {
		this.s = s;
		for (JSONObject l : each(s.data.optJSONArray("Locations")))
			locations.put(l.optInt("Id"), l);
		for (JSONObject p : each(s.data.optJSONArray("Parks"))) {
			parks.put(p.optInt("Id"), p.optString("Name"));
			for (JSONObject l : each(p.optJSONArray("Lands")))
				lands.put(l.optInt("Id"), l.optString("Name"));
		}
		for (JSONObject t : each(s.data.optJSONArray("MapSortOptions")))
			types.put(t.optInt("Id"), t.optString("Description"));
		Map<String, Route> m = s.routes;
		m.put("GET /attractions/list", this::list);
		m.put("GET /attractions/parkoptions", r -> s.data.getJSONArray("ParkOptions"));
		m.put("GET /attractions/sortoptions", r -> sortOptions(r.qi("type")));
		m.put("GET /attractions/v2", r -> detail(r, true));
		m.put("GET /attractions/summaryv2", r -> detail(r, false));
		m.put("GET /attractionwaittime", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject l : ofType(7))
				a.put(wait(l.optInt("Id")));
			return a;
		});
		m.put("GET /attractionwaittime/single/*", r -> wait(Integer.parseInt(r.tail)));
		m.put("POST /attractionwaittime", this::postWait);
		m.put("GET /attractionrating/*", this::ratings);
		m.put("POST /attractionrating", this::postRating);
		m.put("POST /attractionrating/thumbsup", this::thumbs);
		m.put("GET /locations/listv2", this::map);
		m.put("GET /locations/sortoptionsv2", r -> s.data.getJSONArray("MapSortOptions"));
		m.put("GET /calendar/*", this::calendar);
		m.put("GET /resortguide", r -> s.data.getJSONArray("ResortGuide"));
		m.put("GET /news", r -> news());
		m.put("POST /feedback", r -> {
			s.feedback.add(stamp(r.obj, null));
			return new JSONObject();
		});
		m.put("GET /startup", this::startup);
		m.put("GET /myitinerary", this::itinerary);
		m.put("POST /myitinerary", this::saveItinerary);
		m.put("POST /myitinerary/single", this::addToItinerary);
		m.put("POST /myitinerary/delete", r -> {
			int id = r.obj.optInt("AttractionId");
			if (!s.user(r).optBoolean("IsRestricted"))
				of(s.itineraries, key(r), false).removeIf(e -> e.optInt("AttractionId") == id);
			return new JSONObject();
		});
		m.put("GET /myitinerary/myvisits", this::myVisits);
		m.put("POST /myitinerary/checkin", r -> {
			checkIn(r.obj, s.user(r), key(r));
			return new JSONObject();
		});
	}

	// ---- locations

	/** Leaf locations of a launcher type (6: all, 7: those with wait times), by name. */
	private List<JSONObject> ofType(int type) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject l : locations.values())
			if (type == 6 || (type == 7 ? l.optBoolean("WaitTime") : l.optInt("Type") == type))
				list.add(l);
		list.sort(Comparator.comparing(l -> l.optString("Name")));
		return list;
	}

	private String nameOf(int id) {
		JSONObject l = locations.get(id);
		return l == null ? "" : l.optString("Name");
	}

	private JSONArray sortOptions(int type) {
		JSONArray a = s.data.optJSONObject("TypeSortOptions").optJSONArray(String.valueOf(type));
		return a == null ? new JSONArray() : a;
	}

	private static boolean inPark(int id, int park) {
		return park == 0 || park == 9 || id == park;
	}

	private static void add(Map<Integer, JSONObject> groups, int id, String header, JSONObject item) {
		JSONObject g = groups.get(id);
		if (g == null)
			groups.put(id, g = o("Id", id, "Description", header, "Attractions", new JSONArray()));
		g.optJSONArray("Attractions").put(item);
	}

	/** GET /attractions/list: type 8 without a land lists the lands by park; otherwise the locations, grouped as the sort option says. */
	private Object list(Req r) {
		int type = r.qi("type"), park = r.qi("park"), land = r.qi("land");
		Map<Integer, JSONObject> groups = new TreeMap<>();
		if (type == 8 && land == 0) {
			for (JSONObject p : each(s.data.optJSONArray("Parks")))
				if (inPark(p.optInt("Id"), park))
					for (JSONObject l : each(p.optJSONArray("Lands")))
						add(groups, p.optInt("Id"), p.optString("Name"),
								o("Id", l.optInt("Id"), "Description", l.optString("Name"), "Type", 8, "PhysicalLocations", l.optJSONArray("PhysicalLocations")));
			return new JSONArray(groups.values());
		}
		JSONObject sort = new JSONObject();
		for (JSONObject option : each(sortOptions(type)))
			if (sort.length() == 0 || option.optInt("Id") == r.qi("sort"))
				sort = option;
		String by = type == 8 ? "type" : sort.optString("GroupBy");
		for (JSONObject l : ofType(type == 8 ? 6 : type)) {
			if (!inPark(l.optInt("Park"), park) || land != 0 && l.optInt("Land") != land)
				continue;
			int id = by.equals("land") ? l.optInt("Land") : by.equals("park") ? l.optInt("Park") : by.equals("type") ? l.optInt("Type") : 0;
			String header = by.equals("land") ? lands.get(id) : by.equals("park") ? parks.get(id) : by.equals("type") ? types.get(id) : sort.optString("Description");
			add(groups, id, header, o("Id", l.optInt("Id"), "Description", l.optString("Name"), "Type", 0, "PhysicalLocations", l.optJSONArray("PhysicalLocations")));
		}
		return new JSONArray(groups.values());
	}

	/** GET /attractions/v2 (full) and /attractions/summaryv2: the data file's location, with the caller's itinerary and visits, ratings and the current wait. */
	private Object detail(Req r, boolean full) throws JSONException {
		int id = r.qi("id");
		JSONObject l = locations.get(id);
		if (l == null)
			return new JSONObject();
		JSONObject d = full ? new JSONObject(l.toString()) : new JSONObject();
		put(d, "AttractionId", id);
		for (String k : new String[] { "Name", "SubTitle", "Type", "PhysicalLocations", "SiteUrl" })
			put(d, k, l.opt(k));
		put(d, "ImageFullUrl", l.has("Image") ? s.storageUrl(l.optString("Image")) : "");
		if (!full)
			return d;
		for (String k : new String[] { "SectionNames", "RowKeys" })
			put(d, k, l.has(k) ? l.opt(k) : new JSONArray());
		for (String k : FLAGS)
			put(d, k, l.optBoolean(k));
		double sum = 0;
		int count = 0;
		for (JSONObject x : s.ratings)
			if (x.optInt("AttractionId") == id) {
				sum += x.optDouble("Rating");
				count++;
			}
		put(d, "GuestRating", count == 0 ? 0 : sum / count);
		put(d, "GuestRatingCount", count);
		String key = key(r);
		put(d, "IsOnItinerary", entry(of(s.itineraries, key, false), id) != null);
		put(d, "IsCheckedIn", checkedIn(key, id));
		put(d, "HasVisited", hasVisited(key, id));
		if (l.optBoolean("WaitTime")) {
			JSONObject w = wait(id);
			put(d, "CurrentWait", w.getString("WaitTimeAsString") + (w.getInt("WaitTimeRounded") > 0 ? " min" : ""));
		}
		return d;
	}

	/** GET /locations/listv2: a pin per physical location of the map type. */
	private Object map(Req r) {
		String key = key(r);
		JSONArray a = new JSONArray();
		for (JSONObject l : ofType(r.qi("type")))
			for (JSONObject p : each(l.optJSONArray("PhysicalLocations")))
				a.put(o("AttractionId", l.optInt("Id"), "AttractionName", l.optString("Name"), "Latitude", p.opt("Latitude"), "Longitude", p.opt("Longitude"),
						"HasVisited", hasVisited(key, l.optInt("Id"))));
		return a;
	}

	// ---- wait times and ratings

	private static JSONObject stamp(JSONObject body, String key) {
		put(body, "User", key);
		put(body, "DateSubmitted", RestServer.now());
		return body;
	}

	/** The current wait: the latest report, rounded to 5 minutes; -2 and "--" when nobody reported. */
	private JSONObject wait(int id) {
		JSONObject last = null;
		for (JSONObject w : s.waitTimes)
			if (w.optInt("AttractionId") == id)
				last = w;
		int minutes = last == null ? -2 : last.optInt("WaitTimeInMinutes");
		int rounded = minutes > 0 ? Math.max(5, Math.round(minutes / 5f) * 5) : minutes;
		String text = rounded > 0 ? String.valueOf(rounded) : rounded == 0 ? "No Wait" : rounded == -1 ? "Closed" : "--";
		return o("AttractionId", id, "WaitTimeInMinutes", minutes, "WaitTimeAsString", text, "WaitTimeRounded", rounded,
				"DateSubmitted", last == null ? "" : last.optString("DateSubmitted"),
				"DisplayName", last == null ? "" : RestServer.name(s.users.get(last.optString("User"))));
	}

	private Object postWait(Req r) {
		JSONObject b = r.obj, u = s.user(r);
		if (u.optBoolean("IsRestricted"))
			return new JSONObject();
		s.waitTimes.add(stamp(b, key(r)));
		RestServer.credit(u, "WaitTimeSubmittedCount");
		if (b.optBoolean("CheckIn"))
			checkIn(b, u, key(r));
		return new JSONObject();
	}

	/** GET /attractionrating/*: an attraction's ratings, newest first. */
	private Object ratings(Req r) {
		int id = Integer.parseInt(r.tail);
		JSONArray a = new JSONArray();
		for (int i = s.ratings.size() - 1; i >= 0; i--) {
			JSONObject x = s.ratings.get(i);
			if (x.optInt("AttractionId") == id)
				a.put(o("AttractionId", id, "CommentId", x.optInt("CommentId"), "Rating", x.optDouble("Rating"), "Comments", x.optString("Comments"),
						"DisplayName", x.optString("DisplayName"), "DateSubmitted", x.optString("DateSubmitted")));
		}
		return a;
	}

	private Object postRating(Req r) {
		JSONObject b = r.obj, u = s.user(r);
		if (b.optString("DisplayName").trim().isEmpty())
			put(b, "DisplayName", RestServer.name(u));
		put(b, "CommentId", s.nextId());
		put(b, "Votes", new JSONObject());
		s.ratings.add(stamp(b, key(r)));
		RestServer.credit(u, "RatingAndReviewCount");
		return new JSONObject();
	}

	/** POST /attractionrating/thumbsup: one vote per comment and caller; a later vote replaces it. */
	private Object thumbs(Req r) {
		JSONObject b = r.obj;
		for (JSONObject x : s.ratings)
			if (x.optInt("CommentId") == b.optInt("CommentId"))
				put(x.optJSONObject("Votes"), key(r), b.optBoolean("IsThumbsUp"));
		return new JSONObject();
	}

	// ---- schedule, news, startup

	/** GET /calendar/*: the day's schedule from the data file: the date, its month and day, its weekday, else the default day. */
	private Object calendar(Req r) throws JSONException {
		String[] mdy = r.tail.split("-");
		LocalDate day = LocalDate.of(Integer.parseInt(mdy[2]), Integer.parseInt(mdy[0]), Integer.parseInt(mdy[1]));
		JSONObject cal = s.data.getJSONObject("Calendar");
		for (String k : new String[] { r.tail, mdy[0] + "-" + mdy[1], day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), "Default" })
			if (cal.has(k))
				return cal.getJSONArray(k);
		return new JSONArray();
	}

	private List<JSONObject> newestNews() {
		List<JSONObject> list = each(s.data.optJSONArray("News"));
		list.sort(Comparator.comparing((JSONObject n) -> n.optString("Date")).reversed());
		return list;
	}

	private Object news() {
		JSONArray a = new JSONArray();
		for (JSONObject n : newestNews())
			a.put(o("Id", n.optInt("Id"), "Headline", n.optString("Headline"), "Summary", n.optString("Summary"), "ImageLocation", n.optString("Image"),
					"ImageFullUrl", s.storageUrl(n.optString("Image")), "ByLine", n.optString("ByLine")));
		return a;
	}

	/** GET /startup: registers the device and install; the newest news item and the newest forum post. */
	private Object startup(Req r) {
		put(s.user(r), "InstallUid", r.uid("Install"));
		List<JSONObject> news = newestNews();
		String talk = null;
		for (JSONObject p : s.posts)
			if (!p.optBoolean("Removed") && (talk == null || p.optString("CreatedDateTime").compareTo(talk) > 0))
				talk = p.optString("CreatedDateTime");
		return o("NewsLastUpdated", news.isEmpty() ? null : news.get(0).optString("Date"), "DiscussionLastUpdated", talk);
	}

	// ---- itinerary and visits

	/** The caller's list in m, made on the first write. */
	private static List<JSONObject> of(Map<String, List<JSONObject>> m, String key, boolean write) {
		return write ? m.computeIfAbsent(key, k -> new ArrayList<>()) : m.getOrDefault(key, new ArrayList<>());
	}

	private static JSONObject entry(List<JSONObject> list, int id) {
		for (JSONObject e : list)
			if (e.optInt("AttractionId") == id)
				return e;
		return null;
	}

	private boolean checkedIn(String key, int id) {
		return entry(of(s.visits, key, false), id) != null;
	}

	private boolean hasVisited(String key, int id) {
		JSONObject e = entry(of(s.itineraries, key, false), id);
		return checkedIn(key, id) || e != null && e.optBoolean("HasVisited");
	}

	private Object itinerary(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject e : of(s.itineraries, key(r), false))
			a.put(o("AttractionId", e.optInt("AttractionId"), "AttractionName", nameOf(e.optInt("AttractionId")), "HasVisited", e.optBoolean("HasVisited")));
		return a;
	}

	/** POST /myitinerary: the posted array replaces the caller's itinerary, in its order; an empty one names nobody and changes nothing. */
	private Object saveItinerary(Req r) throws JSONException {
		String text = new String(r.body, StandardCharsets.UTF_8).trim();
		JSONArray a = new JSONArray(text.isEmpty() ? "[]" : text);
		if (a.length() == 0)
			return new JSONObject();
		r.obj = a.getJSONObject(0);
		if (s.user(r).optBoolean("IsRestricted"))
			return new JSONObject();
		List<JSONObject> list = of(s.itineraries, key(r), true);
		list.clear();
		for (JSONObject e : each(a))
			list.add(o("AttractionId", e.optInt("AttractionId"), "HasVisited", e.optBoolean("HasVisited")));
		return new JSONObject();
	}

	private Object addToItinerary(Req r) {
		JSONObject b = r.obj;
		if (s.user(r).optBoolean("IsRestricted"))
			return new JSONObject();
		List<JSONObject> list = of(s.itineraries, key(r), true);
		JSONObject e = entry(list, b.optInt("AttractionId"));
		if (e == null)
			list.add(o("AttractionId", b.optInt("AttractionId"), "HasVisited", b.optBoolean("HasVisited")));
		else
			put(e, "HasVisited", b.optBoolean("HasVisited"));
		return new JSONObject();
	}

	private void checkIn(JSONObject b, JSONObject u, String key) {
		of(s.visits, key, true).add(o("AttractionId", b.optInt("AttractionId"), "Date", RestServer.now(), "ApplyToReputation", true));
		RestServer.credit(u, null);
	}

	/** GET /myitinerary/myvisits: the caller's check-ins, newest first. */
	private Object myVisits(Req r) {
		JSONArray a = new JSONArray();
		List<JSONObject> list = of(s.visits, key(r), false);
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject v = list.get(i);
			a.put(o("AttractionId", v.optInt("AttractionId"), "AttractionName", nameOf(v.optInt("AttractionId")), "Date", v.optString("Date"),
					"ApplyToReputation", v.optBoolean("ApplyToReputation")));
		}
		return a;
	}
}
