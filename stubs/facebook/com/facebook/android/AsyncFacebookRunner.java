// Stand-in for the Facebook Android SDK (sign-in service), with only the members the app calls.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs a Facebook call on a background thread and hands its answer to the listener on the main
 * thread.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	private interface Call {
		String run() throws IOException;
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, RequestListener listener) {
		run(new Call() {
			public String run() throws IOException {
				return mFacebook.request(graphPath);
			}
		}, listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			RequestListener listener, Object state) {
		run(new Call() {
			public String run() throws IOException {
				return mFacebook.request(graphPath, parameters, httpMethod);
			}
		}, listener, state);
	}

	public void logout(final Context context, RequestListener listener) {
		run(new Call() {
			public String run() throws IOException {
				return mFacebook.logout(context);
			}
		}, listener, null);
	}

	/**
	 * Unlike the Facebook SDK, which calls the listener on its background thread and routes
	 * FileNotFoundException and MalformedURLException to their own callbacks, this stub posts to
	 * the main thread and sends every IOException to onIOException.
	 */
	private void run(final Call call, final RequestListener listener, final Object state) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					final String response = call.run();
					main.post(new Runnable() {
						public void run() {
							listener.onComplete(response, state);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							listener.onIOException(e, state);
						}
					});
				}
			}
		}.start();
	}
}
