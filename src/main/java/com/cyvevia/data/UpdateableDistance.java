/*
 * Contract for objects that keep a user location and report their distance from it, in meters or
 * as short HTML.
 */
package com.cyvevia.data;

import android.location.Location;

public interface UpdateableDistance {
	void setUserCurrentLocation(Location userCurrentLocation);
	Location getUserCurrentLocation();
	double getMetersAway();
	void UpdateDistanceAway(Location userCurrentLocation);
	String getDistanceAwayAsShortHtmlString();
}
