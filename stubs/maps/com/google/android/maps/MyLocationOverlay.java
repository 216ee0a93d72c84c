// Stand-in for the Google Maps v1 add-on (a map renderer no registry serves): only the members the app calls; no tiles are drawn.
package com.google.android.maps;

import android.content.Context;

/**
 * The user's position and compass on the map. Without a renderer there is no dot or compass to
 * draw, so enabling and disabling them do nothing.
 */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * The add-on's enableCompass and enableMyLocation return whether they could be turned on;
	 * these return nothing.
	 */
	public void enableCompass() {
	}

	public void enableMyLocation() {
	}

	public void disableCompass() {
	}

	public void disableMyLocation() {
	}
}
