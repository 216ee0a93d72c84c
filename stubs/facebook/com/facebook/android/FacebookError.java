// Stand-in for the Facebook Android SDK (sign-in service), with only the members the app calls.
package com.facebook.android;

/**
 * An error answered by the sign-in service, such as a request made without a valid session.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
