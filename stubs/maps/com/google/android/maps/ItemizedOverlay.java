// Stand-in for the Google Maps v1 add-on (a map renderer no registry serves): only the members the app calls; no tiles are drawn.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of pins. populate() takes the items from the subclass (size() and createItem(i)) and
 * keeps them until the next populate(); a tap goes to the nearest of them.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	// Markers are not drawn, so the default marker is not kept.
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Sets the marker's bounds so that its centre sits on the item's point.
	 */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected final void populate() {
		items.clear();
		int count = size();
		for (int i = 0; i < count; i++)
			items.add(createItem(i));
	}

	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	public final Item getItem(int index) {
		return items.get(index);
	}

	/**
	 * The middle of the box that holds every item's point, or null when there are no items.
	 */
	public GeoPoint getCenter() {
		if (items.isEmpty())
			return null;
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (Item item : items) {
			GeoPoint p = item.getPoint();
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLon = Math.min(minLon, p.getLongitudeE6());
			maxLon = Math.max(maxLon, p.getLongitudeE6());
		}
		return new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLon + maxLon) / 2));
	}

	/**
	 * Hands a tap at p to onTap(index) for the item nearest to p (on the map, where a degree of
	 * longitude is cos(latitude) as wide as one of latitude).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		double scale = Math.cos(Math.toRadians(p.getLatitudeE6() / 1E6));
		int nearest = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			GeoPoint q = items.get(i).getPoint();
			double dx = (q.getLongitudeE6() - (double) p.getLongitudeE6()) * scale;
			double dy = q.getLatitudeE6() - (double) p.getLatitudeE6();
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = i;
			}
		}
		// The add-on passes a tap on only when it lands on an item's marker; here the nearest item
		// is always chosen, however far away, so only an empty overlay returns false.
		if (nearest < 0)
			return false;
		setLastFocusedIndex(nearest);
		return onTap(nearest);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
