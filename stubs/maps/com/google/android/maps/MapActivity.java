// Stand-in for the Google Maps v1 add-on (a map renderer no registry serves): only the members the app calls; no tiles are drawn.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/**
	 * Unlike the add-on's MapActivity, no map lifecycle is handled here; this abstract method is
	 * all it adds to Activity.
	 */
	protected abstract boolean isRouteDisplayed();
}
