// Stand-in for the Facebook Android SDK (sign-in service), with only the members the app calls.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in only the identity that the run gives through setIdentity; nothing goes over the
 * network. Feed posts are kept in getFeedPosts() for the run to read.
 */
public class Facebook {

	/** How long a token issued by authorize stays valid, in milliseconds. */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private static String sIdentityId;
	private static String sIdentityFirstName;
	private static int sTokenCount;
	private static final List<Bundle> sFeedPosts = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Gives the identity that authorize signs in; a null id clears it, and authorize then cancels.
	 */
	public static synchronized void setIdentity(String id, String firstName) {
		sIdentityId = id;
		sIdentityFirstName = firstName;
	}

	/** The parameters of every "me/feed" POST, in order. */
	public static List<Bundle> getFeedPosts() {
		return sFeedPosts;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String id;
		int count;
		synchronized (Facebook.class) {
			id = sIdentityId;
			count = ++sTokenCount;
		}
		if (id == null) {
			listener.onCancel();
			return;
		}
		// The token is made up here from the app id, the identity and a running count, with no
		// dialog shown, unlike the SDK's sign-in.
		mAccessToken = mAppId + "|" + id + "|" + count;
		mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
		listener.onComplete(values);
	}

	/**
	 * authorize answers at once and opens no activity, so no result is waiting here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Only the local token is cleared; the SDK also expires the session with a server call and
	 * clears cookies.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws MalformedURLException, IOException {
		String id;
		String firstName;
		synchronized (Facebook.class) {
			id = sIdentityId;
			firstName = sIdentityFirstName;
		}
		try {
			if (!isSessionValid() || id == null) {
				return error("OAuthException", "An active access token must be used.");
			}
			if (graphPath.equals("me") && httpMethod.equals("GET")) {
				JSONObject me = new JSONObject();
				me.put("id", id);
				me.put("first_name", firstName);
				me.put("name", firstName);
				return me.toString();
			}
			if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
				sFeedPosts.add(new Bundle(params));
				JSONObject post = new JSONObject();
				post.put("id", id + "_" + sFeedPosts.size());
				return post.toString();
			}
			// Any other call gets a GraphMethodException body here instead of a Graph API answer.
			return error("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String error(String type, String message) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("type", type);
		error.put("message", message);
		return new JSONObject().put("error", error).toString();
	}
}
