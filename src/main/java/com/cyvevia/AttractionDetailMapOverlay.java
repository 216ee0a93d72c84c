/*
 * Keeps a list of map markers for an itemized overlay on a MapView and hands them to the overlay
 * base through size and createItem each time populate runs. Adding or clearing markers resets the
 * focus index and repopulates, and Refresh and clearItems ask the map view to lay out again.
 */
package com.cyvevia;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class AttractionDetailMapOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private Drawable marker = null;
	private MapView mapView = null;
	private Context context = null;
	
	public AttractionDetailMapOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenter sets the marker's bounds so the drawable is centred on each point.
		super(boundCenter(defaultMarker), mapView);
		populate();
		this.mapView = mapView;
		this.context = mapView.getContext();
	}
	
    public void Refresh()
    { 
        mapView.requestLayout();
        mapView.invalidate();
        
    }

	
	public void clearItems()
	{
		super.hideBalloon();
		// Resetting the focus before populate keeps a stale focus index from pointing into the
		// changed list.
		setLastFocusedIndex(-1);
		items.clear();
		populate();
		mapView.requestLayout();
		
	}
	
	public void addOverlay(OverlayItem overlay) {
	    items.add(overlay);
	    setLastFocusedIndex(-1);
	    populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return items.size() >= i ? items.get(i) : null;
	}

	@Override
	public int size() {
		return items.size();
	}

}
