/*
 * Robolectric tests of the attraction detail screen and the screens it opens: the wait-time form,
 * the ratings list and the rating form. Each test reaches a detail through a home tile, its
 * category list and a tap on the name. It seeds or reads the RestServer's waitTimes, ratings,
 * visits and itineraries and gives GPS fixes through fix. Returns from child screens go through
 * result. Facebook sharing is checked through the feed posts the Facebook class keeps, after
 * signInToFacebook has set the sharing option.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.cyvevia.data.SharedData;
import com.facebook.android.Facebook;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AttractionDetailTest extends ParkTestBase {
	/** Opens the location's Detail from its category list. */
	static AttractionDetailActivity detail(int tile, String name) throws Exception {
		// The category tile opens a GenericLocationActivity; tapping the name there starts the
		// detail.
		GenericLocationActivity list = tile(tile, GenericLocationActivity.class);
		tap(LocationListTest.list(list), name);
		return next(list, AttractionDetailActivity.class);
	}

	/** The stars of a ratings view: 2 full, 1 half, 0 empty each. */
	static String stars(View root) {
		// Builds one digit per star in star1 to star5 order. For example, an average of 4.5 gives
		// four full stars and one half star, "22221".
		String s = "";
		for (int id : new int[] { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 }) {
			int res = image(root, id);
			s += res == R.drawable.star_selected_small ? 2 : res == R.drawable.star_half_selected_small ? 1 : 0;
		}
		return s;
	}

	JSONObject rating(int id, int stars, String name, String comments) throws Exception {
		// The CommentId is 900 plus the current list size, so ratings seeded one after another get
		// distinct ids; Votes starts empty.
		JSONObject r = new JSONObject().put("AttractionId", id).put("Rating", stars).put("DisplayName", name).put("Comments", comments)
				.put("CommentId", 900 + server.ratings.size()).put("Votes", new JSONObject()).put("DateSubmitted", "2024-05-10T16:00:00Z");
		server.ratings.add(r);
		return r;
	}

	static String header(AttractionDetailActivity detail) {
		// The header is the first child of the details list.
		return texts(((ListView) detail.findViewById(R.id.DetailsListView)).getChildAt(0));
	}

	@Test
	public void detailShowsHeaderSectionsAndMapPin() throws Exception {
		server.waitTimes.add(new JSONObject().put("AttractionId", 101).put("WaitTimeInMinutes", 23));
		// The two ratings, 4 and 5, average 4.5, which gives the "22221" stars and "(2) ratings
		// submitted" in the header.
		rating(101, 4, "Ann", "");
		rating(101, 5, "Bo", "");
		AttractionDetailActivity detail = detail(R.drawable.attractions, "Comet Coaster");
		assertEquals("Single rider line open every evening.|Comet Coaster|A dark ride through the stars|25 min|Submit Wait Time|"
				+ "(2) ratings submitted|Add to my Itinerary|", header(detail));
		View d = detail.getWindow().getDecorView();
		assertNotNull(((ImageView) d.findViewById(R.id.AttractionImageView)).getDrawable());
		assertEquals("22221", stars(d));
		// An attraction shows age-group icons, on or transparent, and hides the meals row.
		assertEquals(R.drawable.ag_teen_on, image(d, R.id.TeensImageView));
		assertEquals(R.drawable.ag_kids_trans, image(d, R.id.KidsImageView));
		assertEquals(View.GONE, detail.findViewById(R.id.MealsLinearLayout).getVisibility());
		String rows = rows((ListView) detail.findViewById(R.id.DetailsListView));
		assertTrue(rows, rows.endsWith("About|\nAn indoor coaster that races through a starfield in near darkness.|\n25 min|\n"
				+ "Good to know|\n48 in (122 cm) or taller|\n3 minutes|\nFirst hour after opening or after the evening show|\n"
				+ "Transfer from wheelchair required|\n"));

		((TabHost) detail.findViewById(R.id.tabhost)).setCurrentTab(1);
		MapView map = (MapView) detail.findViewById(R.id.mapview);
		// The pins sit in overlay 1 and the one pin is at the attraction's latitude, held in
		// microdegrees.
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(1, pins.size());
		assertEquals(39948600, pins.getItem(0).getPoint().getLatitudeE6());
		assertEquals("Comet Coaster|", texts(map));
		// Java serialization throws NotSerializableException if the detail object or anything it
		// holds cannot be written.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(detail.attractionDetail);
	}

	@Test
	public void restaurantShowsMealsAndChecksIn() throws Exception {
		AttractionDetailActivity detail = detail(R.drawable.dining, "Harbor Grill");
		// The fix comes after the screen opens, and the header then shows a distance instead of a
		// wait time.
		fix(39.95, -104.98, 50);
		// A restaurant hides the age groups and shows its meal icons.
		assertEquals(View.GONE, detail.findViewById(R.id.AgeGroupsLinearLayout).getVisibility());
		View d = detail.getWindow().getDecorView();
		assertEquals(R.drawable.ms_lunch_on, image(d, R.id.LunchImageView));
		assertEquals(R.drawable.ms_snacks, image(d, R.id.SnacksImageView));
		assertEquals("Harbor Grill|Table service by the water|123 feet|Check-In Here|Ratings and reviews|Add to my Itinerary|", header(detail));
		// After a pause and resume, a second fix close to the restaurant brings the shown distance
		// down to 1 foot.
		pauseAndResume(detail);
		fix(39.9497, -104.9802, 50);
		assertEquals("1 feet", text(detail, R.id.WaitTimeTextView));
		// For a restaurant the wait-time row checks in, which records a visit for 201 on the
		// server.
		detail.findViewById(R.id.SubmitWaitTimeLinearLayout).performClick();
		settle();
		assertEquals("Checked In", text(detail, R.id.SubmitWaitTimeTextView));
		List<JSONObject> visits = server.visits.values().iterator().next();
		assertEquals(201, visits.get(0).getInt("AttractionId"));

		// A newly opened detail already shows "Checked In", and tapping it again adds no second
		// visit.
		AttractionDetailActivity again = detail(R.drawable.dining, "Harbor Grill");
		assertEquals("Checked In", text(again, R.id.SubmitWaitTimeTextView));
		again.findViewById(R.id.SubmitWaitTimeLinearLayout).performClick();
		settle();
		assertEquals(1, visits.size());
	}

	@Test
	public void itineraryButtonAddsAndRemoves() throws Exception {
		AttractionDetailActivity detail = detail(R.drawable.attractions, "Comet Coaster");
		// Each tap toggles the button between add and remove, and the server's itinerary list
		// follows.
		detail.findViewById(R.id.ItineraryButton).performClick();
		settle();
		assertEquals("Remove from my Itinerary", text(detail, R.id.ItineraryButton));
		List<JSONObject> itinerary = server.itineraries.values().iterator().next();
		assertEquals(101, itinerary.get(0).getInt("AttractionId"));
		detail.findViewById(R.id.ItineraryButton).performClick();
		settle();
		assertEquals("Add to my Itinerary", text(detail, R.id.ItineraryButton));
		assertTrue(itinerary.isEmpty());
		// Each refresh hands its result to the screen once, not twice as often as the one before.
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(detail.attractionDetail, "subscribers")).size());
	}

	@Test
	public void waitFormChecksThenPostsAndDetailShowsTheNewWait() throws Exception {
		AttractionDetailActivity detail = detail(R.drawable.attractions, "Comet Coaster");
		detail.findViewById(R.id.SubmitWaitTimeLinearLayout).performClick();
		WaitTimeActivity form = next(detail, WaitTimeActivity.class);
		assertEquals("Comet Coaster", text(form, R.id.AttractionNameTextView));
		// With nothing selected in the spinner, the form refuses to submit.
		form.findViewById(R.id.SubmitWaitTimeButton).performClick();
		assertEquals("Please select a wait time or tap the Back button to cancel.", ShadowToast.getTextOfLatestToast());
		((Spinner) form.findViewById(R.id.WaitTimeSpinner)).setSelection(7);
		((CheckBox) form.findViewById(R.id.CheckInCheckBox)).setChecked(true);
		settle();
		// Check-in needs a GPS fix, and none has come yet.
		form.findViewById(R.id.SubmitWaitTimeButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot submit wait time without GPS coordinates."));
		pauseAndResume(form);
		// After the pause and resume, the fix reaches the form and shows the distance away.
		fix(39.9486, -104.9779, 20);
		assertEquals("1 ft", text(form, R.id.DistanceAwayTextView));
		form.findViewById(R.id.SubmitWaitTimeButton).performClick();
		settle();
		JSONObject posted = server.waitTimes.get(0);
		// Spinner position 7 posts 25 minutes; in the sharing test below, position 5 posts 15.
		assertEquals(25, posted.getInt("WaitTimeInMinutes"));
		assertTrue(posted.getBoolean("CheckIn"));
		// Nobody is signed in to Facebook, so the post is not marked as shared.
		assertFalse(posted.getBoolean("SubmittedToFacebook"));
		// The detail picks up the wait just submitted.
		result(form, detail);
		assertEquals("25 min", text(detail, R.id.WaitTimeTextView));
	}

	@Test
	public void waitFormPostsWithoutDistanceData() throws Exception {
		AttractionDetailActivity detail = detail(R.drawable.attractions, "Comet Coaster");
		detail.findViewById(R.id.SubmitWaitTimeLinearLayout).performClick();
		SharedData.UpdateableDistanceData = null;	// as when the system restarts the app on the form
		WaitTimeActivity form = next(detail, WaitTimeActivity.class);
		fix(39.9486, -104.9779, 20);
		((Spinner) form.findViewById(R.id.WaitTimeSpinner)).setSelection(7);
		settle();
		form.findViewById(R.id.SubmitWaitTimeButton).performClick();
		settle();
		// With the shared distance data missing, the form still posts, with a DistanceAway of 0,
		// and closes.
		assertEquals(0, server.waitTimes.get(0).getDouble("DistanceAway"), 0);
		assertTrue(form.isFinishing());
	}

	@Test
	public void ratingsListVotesAndANewRatingUpdatesListAndDetail() throws Exception {
		JSONObject first = rating(101, 2, "Ann", "Too dark");
		AttractionDetailActivity detail = detail(R.drawable.attractions, "Comet Coaster");
		detail.findViewById(R.id.ViewRatingsLinearLayout).performClick();
		AttractionRatingActivity ratings = next(detail, AttractionRatingActivity.class);
		ListView list = (ListView) ratings.findViewById(R.id.RatingsListView);
		// A rating of 2 shows two full stars and three empty ones.
		View row = row(list, "Ann on 05-10-2024|Too dark|");
		assertEquals("22000", stars(row));
		// A vote up records one vote, true, on the seeded rating and shows a thanks text on the
		// row.
		row.findViewById(R.id.RateUpImageButton).performClick();
		assertEquals("Ann on 05-10-2024|Too dark|Thank you, saved|", texts(row));
		assertEquals(1, first.getJSONObject("Votes").length());
		assertTrue(first.getJSONObject("Votes").getBoolean(first.getJSONObject("Votes").keys().next()));

		// The submit button sits in the list's header row, child 0.
		list.getChildAt(0).findViewById(R.id.SubmitRatingButton).performClick();
		AttractionSubmitRatingActivity form = next(ratings, AttractionSubmitRatingActivity.class);
		// Without a chosen star the form refuses; name and comments may be left empty.
		form.findViewById(R.id.SubmitRatingButton).performClick();
		assertEquals("Please select a rating.  Name and comments are optional.", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.star5).performClick();
		((EditText) form.findViewById(R.id.NameEditText)).setText("Cy");
		((EditText) form.findViewById(R.id.CommentsEditText)).setText("Loved it");
		form.findViewById(R.id.SubmitRatingButton).performClick();
		settle();
		// The new rating is appended after the seeded one on the server.
		assertEquals(5, server.ratings.get(1).getInt("Rating"));
		result(form, ratings);
		// In the refreshed list the newest rating comes first, just below the header.
		assertTrue(texts(list.getChildAt(1)).startsWith("Cy on "));
		assertEquals("Ann on 05-10-2024|Too dark|", texts(list.getChildAt(2)));
		ratings.onBackPressed();
		result(ratings, detail);
		// Back on the detail, ratings of 2 and 5 average 3.5, so the stars read "22210".
		assertTrue(header(detail), header(detail).contains("|(2) ratings submitted|"));
		assertEquals("22210", stars(detail.getWindow().getDecorView()));
	}

	/** Signs in to Facebook (the stand-in) on the account screen and keeps the reviews option or turns it off with Done. */
	static void signInToFacebook(boolean reviews) throws Exception {
		// Static session listeners from earlier screens are cleared first, as in the account
		// tests.
		for (String name : new String[] { "mAuthListeners", "mLogoutListeners" })
			((List<?>) ReflectionHelpers.getStaticField(SessionEvents.class, name)).clear();
		Facebook.setIdentity("4242", "Ann");
		SocialSettingsActivity account = tile(R.drawable.me_my_settings, SocialSettingsActivity.class);
		((TabHost) account.findViewById(R.id.tabhost)).setCurrentTab(3);
		// Only settle is used here, no wait on fb_uid. Done then saves the reviews option without
		// a settle afterwards.
		account.findViewById(R.id.FacebookLoginButton).performClick();
		settle();
		((CheckBox) account.findViewById(R.id.ReviewsCheckBox)).setChecked(reviews);
		account.findViewById(R.id.DoneButton).performClick();
	}

	/** Waits for the Facebook stand-in to hold n feed posts. */
	static List<Bundle> feed(int n) throws Exception {
		// Polls up to 200 times at 10 ms, about 2 seconds, because posts arrive on another thread.
		// It returns the list even when it is short, so the caller's get then fails; with n of 0
		// it returns at once.
		for (int i = 0; i < 200 && Facebook.getFeedPosts().size() < n; i++)
			Thread.sleep(10);
		settle();
		return Facebook.getFeedPosts();
	}

	static AttractionSubmitRatingActivity rate(AttractionDetailActivity detail, int star, String comments) throws Exception {
		// Opens the ratings list, then the form from its header button, picks the star, fills the
		// comments and submits.
		detail.findViewById(R.id.ViewRatingsLinearLayout).performClick();
		AttractionRatingActivity ratings = next(detail, AttractionRatingActivity.class);
		((ListView) ratings.findViewById(R.id.RatingsListView)).getChildAt(0).findViewById(R.id.SubmitRatingButton).performClick();
		AttractionSubmitRatingActivity form = next(ratings, AttractionSubmitRatingActivity.class);
		form.findViewById(star).performClick();
		((EditText) form.findViewById(R.id.CommentsEditText)).setText(comments);
		form.findViewById(R.id.SubmitRatingButton).performClick();
		settle();
		return form;
	}

	@Test
	public void signedInAndOptedInSharesWaitsAndRatingsOnFacebook() throws Exception {
		// Signed in with the reviews option on, both the wait and the rating are posted to the
		// feed.
		signInToFacebook(true);
		AttractionDetailActivity detail = detail(R.drawable.attractions, "Comet Coaster");
		detail.findViewById(R.id.SubmitWaitTimeLinearLayout).performClick();
		WaitTimeActivity form = next(detail, WaitTimeActivity.class);
		fix(39.9486, -104.9779, 20);
		((Spinner) form.findViewById(R.id.WaitTimeSpinner)).setSelection(5);
		settle();
		form.findViewById(R.id.SubmitWaitTimeButton).performClick();
		Bundle post = feed(1).get(0);
		// The wait post's message combines the minutes and the attraction name, and its
		// description is the attraction's description.
		assertEquals("There is currently a 15 minute wait for Comet Coaster", post.getString("message"));
		assertEquals("A dark ride through the stars", post.getString("description"));
		assertTrue(server.waitTimes.get(0).getBoolean("SubmittedToFacebook"));
		result(form, detail);

		// The rating post carries the comments as its message and the attraction as its name, and
		// the server marks the rating as shared.
		assertTrue(rate(detail, R.id.star4, "Loved it").isFinishing());
		post = feed(2).get(1);
		assertEquals("Loved it", post.getString("message"));
		assertEquals("Comet Coaster", post.getString("name"));
		assertTrue(server.ratings.get(0).getBoolean("SubmittedToFacebook"));
	}

	@Test
	public void ratingIsSharedOnlyWithTheReviewsOption() throws Exception {
		// With the reviews option off, the rating is saved but not shared, and the feed stays
		// empty.
		signInToFacebook(false);
		assertTrue(rate(detail(R.drawable.attractions, "Comet Coaster"), R.id.star3, "Fine").isFinishing());
		assertFalse(server.ratings.get(0).getBoolean("SubmittedToFacebook"));
		assertEquals(0, feed(0).size());
	}
}
