/*
 * These tests cover the park map. Pins are read from the map's second overlay, and each title is
 * marked "+" when its marker bitmap came from the checkbox drawable. tapPin offers a point to the
 * overlays, checks that the balloon shows, and taps it through to Detail. The filter test picks a
 * location type in LocationTypeActivity and hands its result back to the map.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Spinner;

import com.cyvevia.data.Constants;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ParkMapTest extends ParkTestBase {
	static ItemizedOverlay<?> pins(DioMapActivity map) {
		return (ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.mapview)).getOverlays().get(1);
	}

	/** The pins' titles, each with "+" when its marker is the visited checkbox. */
	static String titles(DioMapActivity map) {
		String s = "";
		for (int i = 0; i < pins(map).size(); i++) {
			// Reads the item's marker field by reflection, then checks which resource its bitmap
			// was made from.
			BitmapDrawable marker = ReflectionHelpers.getField(pins(map).getItem(i), "marker");
			s += pins(map).getItem(i).getTitle() + (shadowOf(marker.getBitmap()).getCreatedFromResId() == R.drawable.checkbox ? "+" : "") + "|";
		}
		return s;
	}

	/** Taps the map at the point, then the balloon that opens; returns the Detail it starts. */
	static AttractionDetailActivity tapPin(DioMapActivity map, double latitude, double longitude, String title) throws Exception {
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// GeoPoint takes microdegrees, and the cast truncates the product.
		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		// Overlays get the tap in order until one takes it.
		for (Overlay o : mapView.getOverlays())
			if (o.onTap(point, mapView))
				break;
		shadowOf(Looper.getMainLooper()).idle();
		// Only the balloon's title shows among the map's visible texts.
		assertEquals(title + "|", texts(mapView));
		map.findViewById(R.id.balloon_main_layout).performClick();
		return next(map, AttractionDetailActivity.class);
	}

	@Test
	public void mapPinsOpenDetailThroughTheirBalloons() throws Exception {
		DIOActivity home = start(DIOActivity.class, new Intent());
		List<JSONObject> visits = new ArrayList<JSONObject>();
		visits.add(new JSONObject().put("AttractionId", 101).put("Date", "2024-05-10T16:00:00Z"));
		// Seeds the visit for every device caller the server already knows, which is why home is
		// started first.
		for (String caller : server.users.keySet())
			if (caller.startsWith("device:"))
				server.visits.put(caller, visits);
		DioMapActivity map = tile(home, R.drawable.map, DioMapActivity.class);
		// Only Comet Coaster (101, visited) gets the checkbox marker.
		assertEquals("Canyon Drop|Comet Coaster+|Lighthouse Carousel|River Raft Run|Sky Wheel|Treetop Trail|", titles(map));
		AttractionDetailActivity detail = tapPin(map, 39.9487, -104.978, "Comet Coaster");
		assertEquals(101, detail.getIntent().getIntExtra("AttractionId", 0));
	}

	@Test
	public void filterShowsThePinsOfTheChosenType() throws Exception {
		DioMapActivity map = tile(R.drawable.map, DioMapActivity.class);
		map.findViewById(R.id.FilterButton).performClick();
		LocationTypeActivity filter = next(map, LocationTypeActivity.class);
		((Spinner) filter.findViewById(R.id.LocationTypeSpinner)).setSelection(1);
		settle();
		filter.findViewById(R.id.FilterButton).performClick();
		result(filter, map);
		assertEquals("Chuckwagon Cafe|Harbor Grill|Lantern Noodle House|", titles(map));
		AttractionDetailActivity detail = tapPin(map, 39.9497, -104.9802, "Harbor Grill");
		assertEquals(201, detail.getIntent().getIntExtra("AttractionId", 0));

		// Back from Detail the pins reload; with the connection lost, no pin is left to tap.
		Constants.REST_URL += "/offline";
		detail.finish();
		result(detail, map);
		assertEquals("", titles(map));
		assertFalse(pins(map).onTap(new GeoPoint(39949700, -104980200), (MapView) map.findViewById(R.id.mapview)));
	}
}
