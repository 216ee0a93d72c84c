/*
 * The four public calls all go through request, which runs send on a new thread and blocks the
 * caller until it finishes; the returned text is then parsed as JSON. Any failure along the way,
 * whether network, non-2xx status or unparseable body, is printed and turned into an empty result.
 * A caller therefore cannot tell an error from an empty reply. deserializeDate stands apart and
 * parses the server's UTC timestamps.
 */
package com.cyvevia.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON over HttpURLConnection. Callers have no error path, so a failed request gives an empty
 * array or object (false for an array post) instead of null.
 */
public class JsonClient {

	/** The wire date format shared with the server: ISO-8601 in UTC. */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public static JSONArray connect(String url) {
		// An empty body cannot parse as an array, so it too gives an empty array.
		try { return new JSONArray(request("GET", null, url)); }
		catch (Exception e) { e.printStackTrace(); return new JSONArray(); }
	}

	public static JSONObject connectForJSONObject(String url) {
		try { return new JSONObject(request("GET", null, url)); }
		catch (Exception e) { e.printStackTrace(); return new JSONObject(); }
	}

	public static JSONObject PostJSONObject(JSONObject body, String url) {
		try { return new JSONObject(request("POST", body.toString(), url)); }
		catch (Exception e) { e.printStackTrace(); return new JSONObject(); }
	}

	public static Boolean PostJSONArray(JSONArray body, String url) {
		// The response body is read but not parsed; true means only that the status was 2xx.
		try { request("POST", body.toString(), url); return true; }
		catch (Exception e) { e.printStackTrace(); return false; }
	}

	/**
	 * A blank, null or unparseable string gives null.
	 */
	public static Date deserializeDate(String value) {
		if (value == null || value.trim().equals("")) return null;
		// A new formatter is made per call, since SimpleDateFormat is not thread-safe. The zone is
		// set because the quoted Z is only a literal, and without it the time would be read in the
		// device's zone.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try { return format.parse(value.trim()); }
		catch (ParseException e) { e.printStackTrace(); return null; }
	}

	/**
	 * Runs the request on its own thread and waits for it, so a call from the UI thread (ThumbsUp)
	 * does not hit NetworkOnMainThreadException.
	 */
	private static String request(final String method, final String body, final String url) throws Exception {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception { return send(method, body, url); }
		});
		new Thread(task).start();
		// get wraps a failure from send in ExecutionException, which the public callers catch as
		// Exception.
		return task.get();
	}

	/**
	 * Returns the response body; a status outside 2xx throws.
	 */
	private static String send(String method, String body, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Integer division groups statuses by hundreds: 204 gives 2 and passes, while 304 or
			// 404 throw.
			if (code / 100 != 2) throw new IOException("HTTP " + code + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies up to 4096 bytes at a time until read signals the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return bytes.toString("UTF-8");
		} finally {
			// Runs on every path, including the thrown status error.
			conn.disconnect();
		}
	}
}
