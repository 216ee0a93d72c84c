/*
 * Lets callers of AsyncFacebookRunner pass an anonymous listener that implements only onComplete.
 * Every failure callback has an empty body, so a failed request reaches the subclass through no
 * callback at all.
 */
package com.cyvevia;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A request listener that ignores the error callbacks; subclasses supply onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onFacebookError(FacebookError e, Object state) {
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
	}

	public void onIOException(IOException e, Object state) {
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
	}
}
