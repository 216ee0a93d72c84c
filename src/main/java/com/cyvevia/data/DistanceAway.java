/*
 * Converts the distance from a device location to the nearest of several physical locations into
 * display strings in feet, yards or miles, plain and HTML, plus a compass direction. All work runs
 * once in the constructor. If no closest location is found, every field stays null or zero.
 */
package com.cyvevia.data;

import android.location.Location;

import java.text.DecimalFormat;
import java.util.List;

public class DistanceAway {
	public String DistanceAway;
	public float MetersAway;
	public String DistanceAwayAsHtmlString;
	public String DistanceAwayAsShortHtmlString;
	public String DistanceAwayWithBearing;

	private List<PhysicalLocation> mPhysicalLocations;
	private Location mLocation;


	public DistanceAway(List<PhysicalLocation> physicalLocations, Location location) {
		mPhysicalLocations = physicalLocations;
		mLocation = location;

		updateDistanceAway();
	}

	private void updateDistanceAway() {
		Location loc = PhysicalLocation.GetClosestLocation(mPhysicalLocations, mLocation);

		if (loc != null) {

			MetersAway = mLocation.distanceTo(loc);
			float bearing = mLocation.bearingTo(loc);

			// The unit is chosen by feet: above 5280 shows miles, above 300 yards, otherwise feet.
			// E.g. 2000 m is about 6561.7 ft or 1.24 mi, shown as "1.2 miles"; 150 m is about 492
			// ft, shown as "164 yards".
			float feetAway = 3.28084F * MetersAway;
			DecimalFormat df;
			float toShow;
			if (feetAway > 5280) {
				// miles
				toShow = (feetAway / 5280);
				// Past 5 miles the decimals are dropped, so 7.6 mi shows as "8 miles", since
				// DecimalFormat rounds half-even.
				if (toShow > 5) {
					df = new DecimalFormat();
					df.applyPattern("0");
					DistanceAway = df.format(toShow) + " miles";
					DistanceAwayAsHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> miles</small>";
					DistanceAwayAsShortHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> mi</small>";

				} else {
					df = new DecimalFormat();
					df.applyPattern("0.0");
					DistanceAway = df.format(toShow) + " miles";
					DistanceAwayAsHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> miles</small>";
					DistanceAwayAsShortHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> mi</small>";
				}
			} else if (feetAway > 300) {
				// feet to yards
				toShow = feetAway * .33333F;
				df = new DecimalFormat();
				df.applyPattern("0");
				DistanceAway = df.format(toShow) + " yards";
				DistanceAwayAsHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> yards</small>";
				DistanceAwayAsShortHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> yd</small>";
			} else {
				// feet
				toShow = feetAway;
				df = new DecimalFormat();
				df.applyPattern("0");
				DistanceAway = df.format(toShow) + " feet";
				DistanceAwayAsHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> feet</small>";
				DistanceAwayAsShortHtmlString = "<b><big>" + df.format(toShow) + "</big></b><small> ft</small>";
			}

			DistanceAwayWithBearing = DistanceAway + " " + GetBearing(bearing);
		}
	}

	private String GetBearing(float bearing) {
		
		String cardinalDirection = "";
		float tempBearing = bearing;

		// bearingTo gives degrees from -180 to 180. Non-positive values are shifted into the 0 to
		// 360 range, so 0 becomes 360 and -90 becomes 270 (West).
		if (tempBearing <= 0) {
			tempBearing = 360 + bearing;
		}
		
		// Eight 45-degree sectors are centred on the compass points, and North covers both ends of
		// the range. E.g. 100 degrees is above 67.5 and gives East.
		if (tempBearing > 337.5)
			cardinalDirection = "North";
		else if (tempBearing > 292.5)
			cardinalDirection = "Northwest";
		else if (tempBearing > 247.5)
			cardinalDirection = "West";
		else if (tempBearing > 202.5)
			cardinalDirection = "Southwest";
		else if (tempBearing > 157.5)
			cardinalDirection = "South";
		else if (tempBearing > 112.5)
			cardinalDirection = "Southeast";
		else if (tempBearing > 67.5)
			cardinalDirection = "East";
		else if (tempBearing > 22.5)
			cardinalDirection = "Northeast";
		else if (tempBearing > 0)
			cardinalDirection = "North";

		return cardinalDirection;
	}
}
