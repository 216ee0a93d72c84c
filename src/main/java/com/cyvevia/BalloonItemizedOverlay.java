/*
 * Map overlay base class that, when an item is tapped, shows one shared balloon view anchored at
 * that item's point. The balloon is built on the first tap and added to the MapView once; after
 * that it is only refilled and moved. currentIndex remembers which item it shows, so a tap on the
 * balloon reaches onBalloonTap with that index. Subclasses supply the items and may override
 * onBalloonTap.
 */
package com.cyvevia;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a balloon with the title and snippet of the tapped item, pointing
 * at the item on the map. A tap on the balloon goes to onBalloonTap; its close button hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private MapView mapView;
	private BalloonOverlayView balloonView;
	private int balloonBottomOffset;
	/**
	 * -1 until the first showBalloon; the balloon's click listener reads it, so it always names
	 * the last item passed to showBalloon.
	 */
	private int currentIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		// The marker's bounds reach this far above its point, so the balloon ends there.
		balloonBottomOffset = -defaultMarker.getBounds().top;
	}

	@Override
	protected boolean onTap(int index) {
		showBalloon(index);
		// Returning true marks the tap as handled by this overlay.
		return true;
	}

	/**
	 * Called when the balloon of the item at index is tapped; returns whether the tap was handled.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	public void showBalloon(int index) {
		Item item = getItem(index);
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), balloonBottomOffset);
			balloonView.findViewById(R.id.balloon_main_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentIndex);
				}
			});
			balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		}
		currentIndex = index;
		balloonView.setData(item);
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		// The view is added only once. Later calls only replace its layout params, which moves its
		// bottom centre onto the new item's point.
		if (balloonView.getParent() == null)
			mapView.addView(balloonView, params);
		else
			balloonView.setLayoutParams(params);
		// Needed because hideBalloon only sets GONE and leaves the view attached to the map.
		balloonView.setVisibility(View.VISIBLE);
	}

	public void hideBalloon() {
		if (balloonView != null)
			balloonView.setVisibility(View.GONE);
	}
}
