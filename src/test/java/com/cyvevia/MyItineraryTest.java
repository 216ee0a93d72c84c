/*
 * These tests drive the itinerary screen against itineraries seeded on the test server under this
 * device's key. rows() reduces each list row to its headline plus "+" or "-", depending on which
 * drawable the visited box shows. stored() does the same for what the server holds, so the screen
 * and the saved state can be compared as strings. Reordering and removal go through real touch
 * events on the list, and marking goes through the box and the long-press menu. Each helper idles
 * the main looper so the list is updated before it is read.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevia.data.Constants;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.MyItinerary;
import com.cyvevia.data.Uids;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyItineraryTest extends AppTestBase {
	@Before
	public void resetNotice() {
		DIOPreferences.saveBool("ItineraryNoticeDisplayed", false, RuntimeEnvironment.getApplication());
		ShadowAlertDialog.reset();
	}

	/** Puts entries (AttractionId, HasVisited, ...) on this device's itinerary in the server. */
	private void seed(Object... idVisited) throws Exception {
		// Arguments come as id and visited flag in pairs; an odd count throws at idVisited[i + 1].
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < idVisited.length; i += 2)
			list.add(new JSONObject().put("AttractionId", idVisited[i]).put("HasVisited", idVisited[i + 1]));
		server.itineraries.put("device:" + new Uids(RuntimeEnvironment.getApplication()).deviceUid, list);
	}

	/** Opens My Itinerary through its home tile. */
	private MyItineraryActivity open() throws Exception {
		return tile(R.drawable.my_itinerary, MyItineraryActivity.class);
	}

	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// Starts at child 1 because child 0 is the list header, as the drop-on-header case shows.
		// Only rows laid out as children are read.
		for (int i = 1; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ImageButton box = (ImageButton) row.findViewById(R.id.VisitedImageButton);
			b.append(((TextView) row.findViewById(R.id.textViewHeadline)).getText())
					.append(shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.checkbox ? "+" : "-").append(";");
		}
		return b.toString();
	}

	/** Sends a gesture from the middle of the handle of child row `from` to (dx, y) to the real list. */
	private static void drag(ListView list, int from, float dx, float y) {
		View row = list.getChildAt(from);
		// x is the middle of the row's icon, where the gesture must start; y0 is the middle of the
		// row.
		float x = row.findViewById(R.id.icon).getWidth() / 2f, y0 = row.getTop() + row.getHeight() / 2f;
		// Down, move and up at 0, 10 and 20 ms form one gesture. A dx of 0 drags the row to height
		// y, while a dx of three quarters of the width swipes it away.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Idling lets the list apply the drop or removal before rows() reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float middle(ListView list, int child) {
		return list.getChildAt(child).getTop() + list.getChildAt(child).getHeight() / 2f;
	}

	/** Long-presses child row `child` and picks menu item `item` (0 the visited toggle, 1 Remove). */
	private static String menu(ListView list, int child, int item) {
		// The context menu shows as an AlertDialog. The label is read before the click because the
		// toggle's label names the action for the row's current state.
		list.showContextMenuForChild(list.getChildAt(child));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String label = d.getListView().getAdapter().getItem(item).toString();
		shadowOf(d).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return label;
	}

	private static void tapBox(ListView list, int child) {
		list.getChildAt(child).findViewById(R.id.VisitedImageButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String stored() {
		StringBuilder b = new StringBuilder();
		// Joins every stored itinerary. The tests store under the device key only, so this is that
		// one list in saved order.
		for (List<JSONObject> list : server.itineraries.values())
			for (JSONObject e : list)
				b.append(e.optInt("AttractionId")).append(e.optBoolean("HasVisited") ? "+" : "-").append(";");
		return b.toString();
	}

	@Test
	public void listsItemsAddedFromDetailWithTheNoticeTheFirstTime() throws Exception {
		// Items saved as Detail would save them, 103 then 101, appear in that order.
		for (int id : new int[] { 103, 101 }) {
			MyItinerary add = new MyItinerary();
			add.AttractionId = id;
			add.Save(RuntimeEnvironment.getApplication());
			settle();
		}
		MyItineraryActivity it = open();
		assertEquals("Lighthouse Carousel-;Comet Coaster-;", rows(it.getListView()));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Use the handles on the left"));
		// Showing the notice with entries present sets the preference, so it won't show again.
		assertTrue(DIOPreferences.restoreBool("ItineraryNoticeDisplayed", it));
	}

	@Test
	public void noticeShowsOnceAndAnEmptyItineraryGetsTheHowTo() throws Exception {
		MyItineraryActivity it = open();
		assertEquals("", rows(it.getListView()));
		// An empty itinerary gets the how-to dialog instead and leaves the preference false, so
		// the notice is still due.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("It looks like you don't have anything"));
		assertFalse(DIOPreferences.restoreBool("ItineraryNoticeDisplayed", it));

		seed(101, false);
		// This open shows the notice and sets the preference. The reset then clears the record, so
		// the third open can show that no dialog appears.
		open();
		ShadowAlertDialog.reset();
		it = open();
		assertEquals("Comet Coaster-;", rows(it.getListView()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void marksVisitedByTheBoxAndTheMenu() throws Exception {
		seed(101, true, 102, false, 103, false);
		ListView list = open().getListView();
		// Box taps flip the flag: 101 goes from visited to not, and 102 goes to visited.
		tapBox(list, 1);
		tapBox(list, 2);
		assertEquals("Comet Coaster-;River Raft Run+;Lighthouse Carousel-;", rows(list));
		// Menu item 0 names the flip: a row not yet visited offers I Visited This Location!, and a
		// visited row offers I Haven't Visited Yet.
		assertEquals("I Visited This Location!", menu(list, 3, 0));
		assertEquals("I Haven't Visited Yet", menu(list, 2, 0));
		assertEquals("Comet Coaster-;River Raft Run-;Lighthouse Carousel+;", rows(list));
	}

	@Test
	public void reordersByDraggingAndRemovesByGestureAndMenu() throws Exception {
		seed(101, false, 102, false, 103, false, 104, false);
		ListView list = open().getListView();
		// Comet Coaster dropped on the middle of the third row takes that place, so 101 moves from
		// first to third.
		drag(list, 1, 0, middle(list, 3));
		assertEquals("River Raft Run-;Lighthouse Carousel-;Comet Coaster-;Canyon Drop-;", rows(list));
		// Dropped on the header, a row goes first.
		drag(list, 4, 0, middle(list, 0));
		assertEquals("Canyon Drop-;River Raft Run-;Lighthouse Carousel-;Comet Coaster-;", rows(list));
		// A swipe of three quarters of the width removes River Raft Run, the second row.
		drag(list, 2, list.getWidth() * 3 / 4f, middle(list, 2));
		assertEquals("Canyon Drop-;Lighthouse Carousel-;Comet Coaster-;", rows(list));
		// Remove from the menu takes Canyon Drop off.
		assertEquals("Remove from My Itinerary", menu(list, 1, 1));
		assertEquals("Lighthouse Carousel-;Comet Coaster-;", rows(list));
	}

	@Test
	public void savesOrderAndFlagsAndARowOpensDetail() throws Exception {
		seed(101, false, 102, false, 103, true);
		MyItineraryActivity it = open();
		ListView list = it.getListView();
		// Trace: dragging 103 to the top gives 103, 101, 102; the box marks 101 visited; the swipe
		// removes 102; the save stores 103+;101+.
		drag(list, 3, 0, middle(list, 1));
		tapBox(list, 2);
		drag(list, 3, list.getWidth() * 3 / 4f, middle(list, 3));
		it.findViewById(R.id.SaveButton).performClick();
		settle();
		assertEquals("Your itinerary has been saved.", ShadowToast.getTextOfLatestToast());
		// Save stays visible after a successful save.
		assertEquals(View.VISIBLE, it.findViewById(R.id.SaveButton).getVisibility());
		assertEquals("103+;101+;", stored());

		// Unsaved changes give way to the saved list when Detail returns.
		drag(list, 2, 0, middle(list, 1));
		// With the header at child 0 and no scrolling, child 2 is also adapter position 2.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent detail = shadowOf(it).getNextStartedActivityForResult().intent;
		assertEquals(AttractionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(103, detail.getIntExtra("AttractionId", 0));
		shadowOf(it).receiveResult(detail, Activity.RESULT_OK, null);
		settle();
		assertEquals("Lighthouse Carousel+;Comet Coaster+;", rows(list));

		// A save that the server refuses leaves Save to try again.
		Constants.REST_URL += "/offline";
		it.findViewById(R.id.SaveButton).performClick();
		settle();
		assertEquals("Aw snap. There was a problem saving your itinerary.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, it.findViewById(R.id.SaveButton).getVisibility());
		assertEquals(View.GONE, it.findViewById(R.id.ProgressBar).getVisibility());
	}
}
