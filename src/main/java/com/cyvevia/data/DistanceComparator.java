/*
 * Orders attractions by MetersAway ascending, truncating to whole meters before subtracting.
 */
package com.cyvevia.data;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Attraction> {

	@Override
	public int compare(Attraction object1, Attraction object2) {
		return ((int) object1.MetersAway) - ((int) object2.MetersAway);
	}

}
