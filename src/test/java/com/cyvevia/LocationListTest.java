/*
 * Each test opens GenericLocationActivity from a home tile, seeds wait reports on the test server
 * or feeds GPS fixes, and then compares the list flattened by rows(). In that flattened form,
 * every visible text in a row ends in "|" and every row ends in a newline. Header rows carry one
 * text, and place rows carry a name, a distance and, for rides, a wait box. The sort helper drives
 * SortPickerActivity and hands its result back by hand, and action() taps an entry in the wait
 * box's popup.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvevia.data.SharedData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

public class LocationListTest extends ParkTestBase {
	/**
	 * Builds one wait report in the form the test server keeps. A report seeded this way is the
	 * first entry of server.waitTimes, so reports the screen posts land at index 1 onward.
	 */
	JSONObject report(int id, int minutes) throws Exception {
		return new JSONObject().put("AttractionId", id).put("WaitTimeInMinutes", minutes).put("DateSubmitted", "2024-05-10T16:00:00Z");
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.GenericLocationListView);
	}

	/** Picks the park and sort at the spinners' positions and hands the choice back to the list. */
	static void sort(GenericLocationActivity list, int park, int sort) throws Exception {
		list.findViewById(R.id.SortButton).performClick();
		SortPickerActivity picker = next(list, SortPickerActivity.class);
		((Spinner) picker.findViewById(R.id.ParkSpinner)).setSelection(park);
		((Spinner) picker.findViewById(R.id.TypeSpinner)).setSelection(sort);
		// Settling between the spinner choices and the click lets work queued by the selections
		// run before Sort reads them.
		settle();
		picker.findViewById(R.id.SortButton).performClick();
		// The picker has finished itself; result() delivers its answer to the list, which then
		// reloads.
		result(picker, list);
	}

	@Test
	public void categoryListShowsGroupsDistancesAndWaits() throws Exception {
		server.waitTimes.add(report(101, 23));
		GenericLocationActivity list = tile(R.drawable.attractions, GenericLocationActivity.class);
		// A fix at 39.95, -104.98 with accuracy 50 gives the rows their distances and compass
		// words, such as 111 feet Northeast.
		fix(39.95, -104.98, 50);
		String rows = rows(list(list));
		// Lighthouse Carousel has no report, so its box shows "--" with "wait time" on the next
		// line. Comet Coaster (101) shows 25 for the seeded 23 minutes.
		assertTrue(rows, rows.startsWith("Gateway Street|\nLighthouse Carousel|111 feet Northeast|--\nwait time|\nFrontier Ridge|\n"));
		assertTrue(rows, rows.contains("Starport|\nComet Coaster|260 yards Southeast|25\n"));
		assertTrue(rows, rows.endsWith("Redwood Hollow|\nTreetop Trail|866 yards Southwest|\n"));
	}

	@Test
	public void sortPickerReloadsTheListForTheChosenParkAndSort() throws Exception {
		GenericLocationActivity list = tile(R.drawable.dining, GenericLocationActivity.class);
		// Park position 3 with sort position 1 (A to Z) leaves a single dining row. With no fix
		// yet its distance text is empty, hence the double bar.
		sort(list, 3, 1);
		assertEquals("A to Z|\nLantern Noodle House||\n", rows(list(list)));
	}

	@Test
	public void sortBeforeTheChoicesLoadReturnsNothing() throws Exception {
		// An empty ParkOptions leaves the picker's spinners with nothing to choose. Its Sort
		// button then cancels instead of returning a choice, and the list keeps its default
		// grouping by land.
		server.data.put("ParkOptions", new JSONArray());
		GenericLocationActivity list = tile(R.drawable.dining, GenericLocationActivity.class);
		list.findViewById(R.id.SortButton).performClick();
		SortPickerActivity picker = next(list, SortPickerActivity.class);
		picker.findViewById(R.id.SortButton).performClick();
		result(picker, list);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertTrue(rows(list(list)).startsWith("Gateway Street|\nHarbor Grill|"));
	}

	@Test
	public void nearbySortReordersRowsAsFixesArrive() throws Exception {
		GenericLocationActivity list = tile(R.drawable.attractions, GenericLocationActivity.class);
		// Sort position 3 is Nearby, so each fix placed on a ride moves that ride to the top at 1
		// feet.
		sort(list, 0, 3);
		fix(39.9462, -104.9843, 200);
		assertTrue(rows(list(list)).startsWith("Nearby|\nCanyon Drop|1 feet "));
		fix(39.9486, -104.9779, 200);
		assertTrue(rows(list(list)).startsWith("Nearby|\nComet Coaster|1 feet "));
	}

	@Test
	public void otherSortsKeepTheirOrderAsFixesArrive() throws Exception {
		GenericLocationActivity dining = tile(R.drawable.dining, GenericLocationActivity.class);
		// A to Z keeps alphabetical order even though the fix sits next to Lantern Noodle House.
		sort(dining, 0, 1);
		fix(39.9476, -104.9808, 200);
		assertEquals("A to Z|\nChuckwagon Cafe|414 yards North|\nHarbor Grill|261 yards North|\nLantern Noodle House|1 feet Northeast|\n", rows(list(dining)));
	}

	@Test
	public void dataThatArrivesWhileAwayWaitsForTheReturnToTrackLocation() throws Exception {
		DIOActivity home = start(DIOActivity.class, new Intent());
		tapTile(home, R.drawable.attractions);
		// The list is built from the intent that home started, so the test holds the activity
		// itself and can pause it directly.
		GenericLocationActivity list = Robolectric.buildActivity(GenericLocationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(list);
		settle();
		LocationManager lm = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
		// While paused, the screen holds no location listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		// After resume a listener is back, so this fix reaches the rows.
		fix(39.95, -104.98, 50);
		assertTrue(rows(list(list)).startsWith("Gateway Street|\nLighthouse Carousel|111 feet Northeast|"));
	}

	@Test
	public void allLandsOpensALandsOwnList() throws Exception {
		GenericLocationActivity lands = tile(R.drawable.all_locations, GenericLocationActivity.class);
		// The lands list hides Sort but keeps its space (INVISIBLE, not GONE), and lists each
		// park's lands under it.
		assertEquals(View.INVISIBLE, lands.findViewById(R.id.SortButton).getVisibility());
		assertTrue(rows(list(lands)).startsWith("Harbor Park|\nGateway Street||\nFrontier Ridge||\nStarport||\nCanyon Park|\n"));
		tap(list(lands), "Starport");
		GenericLocationActivity land = next(lands, GenericLocationActivity.class);
		// A land's own list groups its places by category. The shop Starport Supply opens Detail
		// with its id in the same AttractionId extra.
		assertEquals("Attractions|\nComet Coaster||--\nwait time|\nShopping|\nStarport Supply||\nEntertainment|\nStarport Band||\n", rows(list(land)));
		tap(list(land), "Starport Supply");
		assertEquals(302, next(land, AttractionDetailActivity.class).getIntent().getIntExtra("AttractionId", 0));
	}

	@Test
	public void waitBoxConfirmsTheWaitOrOpensTheWaitForm() throws Exception {
		server.waitTimes.add(report(101, 23));
		GenericLocationActivity list = tile(R.drawable.attractions, GenericLocationActivity.class);
		// This first tap comes before any fix, so the confirmed wait is posted with latitude 0.
		row(list(list), "Comet Coaster").findViewById(R.id.WaitTimeLinearLayout).performClick();
		action(0);
		settle();
		assertEquals(0, server.waitTimes.get(1).getDouble("Latitude"), 0);	// no fix yet
		fix(39.95, -104.98, 50);
		View box = row(list(list), "Comet Coaster").findViewById(R.id.WaitTimeLinearLayout);
		box.performClick();
		action(0);
		settle();
		// Index 2 holds the second confirm: the seeded report is index 0 and the fix-less confirm
		// is index 1. It posts the 25 the box shows, not as a check-in, with the fix's latitude.
		JSONObject posted = server.waitTimes.get(2);
		assertEquals(101, posted.getInt("AttractionId"));
		assertEquals(25, posted.getInt("WaitTimeInMinutes"));
		assertFalse(posted.getBoolean("CheckIn"));
		assertEquals(39.95, posted.getDouble("Latitude"), 1e-9);
		box.performClick();
		// The second popup entry opens the wait form instead and hands the attraction over through
		// SharedData.UpdateableDistanceData.
		action(1);
		Intent form = shadowOf(list).getNextStartedActivity();
		assertEquals(WaitTimeActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("Comet Coaster", form.getStringExtra("AttractionName"));
		assertEquals(101, ((com.cyvevia.data.Attraction) SharedData.UpdateableDistanceData).AttractionId);
	}

	/**
	 * Taps the child at index in the tracks container of the latest popup: 0 confirms the shown
	 * wait, 1 opens the form.
	 */
	static void action(int index) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.findViewById(R.id.tracks)).getChildAt(index).performClick();
	}

	@Test
	public void waitBoxShowsEachKindOfReport() throws Exception {
		// There is one report per case: 23 minutes is shown as 25, 0 as No Wait and -1 as Closed.
		// Canyon Drop has no report and shows the placeholder.
		server.waitTimes.add(report(101, 23));
		server.waitTimes.add(report(102, 0));
		server.waitTimes.add(report(103, -1));
		GenericLocationActivity list = tile(R.drawable.wait_times, GenericLocationActivity.class);
		String rows = rows(list(list));
		assertTrue(rows, rows.contains("Comet Coaster||25\n"));
		assertTrue(rows, rows.contains("River Raft Run||No Wait\n"));
		assertTrue(rows, rows.contains("Lighthouse Carousel||Closed\n"));
		assertTrue(rows, rows.contains("Canyon Drop||--\nwait time|"));
	}
}
