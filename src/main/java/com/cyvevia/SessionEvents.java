/*
 * A static, process-wide registry of auth and logout listeners. Login success and error go to the
 * AuthListeners, and logout begin and finish go to the LogoutListeners. Each on method calls the
 * matching callback on every listener in its list.
 */
package com.cyvevia;

import java.util.ArrayList;

/**
 * Tells the registered listeners when the Facebook login or logout happens. Listeners are called
 * in the order they were added.
 */
public class SessionEvents {

	/**
	 * Static and never cleared here, so a listener stays referenced until it is removed.
	 */
	private static ArrayList<AuthListener> mAuthListeners = new ArrayList<AuthListener>();
	private static ArrayList<LogoutListener> mLogoutListeners = new ArrayList<LogoutListener>();

	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		// The same listener added twice is called twice, and one remove drops only one copy.
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// Listeners must not add or remove listeners from inside a callback, because the list
		// would change during the for-each loop and throw ConcurrentModificationException.
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutFinish();
		}
	}
}
