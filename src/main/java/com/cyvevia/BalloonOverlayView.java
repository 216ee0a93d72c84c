/*
 * A FrameLayout inflated from the balloon_overlay layout. setData fills its title and snippet text
 * views from an OverlayItem, and each text view is hidden or shown on every call.
 */
package com.cyvevia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * The balloon over a map item: the item's title and snippet beside a close button. An empty title
 * or snippet is hidden.
 */
public class BalloonOverlayView extends FrameLayout {
	private TextView title;
	private TextView snippet;

	/**
	 * bottomOffset lifts the balloon's point above the item's marker.
	 */
	public BalloonOverlayView(Context context, int bottomOffset) {
		super(context);
		// Bottom padding equal to the marker's height keeps the content clear of the marker when
		// the view sits bottom-centre on the item's point.
		setPadding(0, 0, 0, bottomOffset);
		LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this);
		title = (TextView) findViewById(R.id.balloon_item_title);
		snippet = (TextView) findViewById(R.id.balloon_item_snippet);
	}

	public void setData(OverlayItem item) {
		setText(title, item.getTitle());
		setText(snippet, item.getSnippet());
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		// Example: a null snippet gives GONE, so the title alone sets the balloon's height.
		view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
