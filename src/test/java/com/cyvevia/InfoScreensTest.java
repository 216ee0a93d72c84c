/*
 * Unlike the forum tests, rows here are read from the laid-out list: list() measures and lays it
 * out at a fixed size so getChildAt returns real rows, and tap() clicks by item identity. Badge
 * tests build home through an ActivityController so they can pause and resume it and see the tiles
 * recomputed. Schedule checks rebuild the expected rows from the same server answer the screen
 * reads, and feedback tests read what send() posted from the server's feedback records.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvevia.data.CalendarItem;
import com.cyvevia.data.JsonClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home badges, schedule, news, resort guide, web pages, about and feedback. */
public class InfoScreensTest extends AppTestBase {
	/**
	 * Full weekday name, full month name, two-digit day and four-digit year, matching the
	 * schedule's first row.
	 */
	static final String HEADER = "EEEE, MMMM dd, yyyy";

	/**
	 * The grid's items are the tiles' drawable ids, so a badge is checked by which drawable
	 * variant the list contains.
	 */
	static List<Object> tiles(Activity home) {
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			list.add(grid.getAdapter().getItem(i));
		return list;
	}

	/** The list's rows, laid out, as the screen shows them. */
	static ListView list(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// The 4000-pixel height is meant to lay out every row as a child, so getChildAt(i) matches
		// position i while the list sits at its top.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	/** Clicks the row whose item is the one given. */
	static void tap(ListView lv, Object item) {
		// Compares with ==, so the item must be the very object the adapter returned; an item not
		// in the list clicks nothing, and the position is passed as the id too.
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) == item)
				lv.performItemClick(lv.getChildAt(i), i, i);
	}

	static void back(Activity a) {
		// Sends a full Back press, down then up, through the activity's key dispatch, so a web
		// screen's own key handling sees it as from a user.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static String loaded(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void newBadgesClearOnceTheTileIsVisited() throws Exception {
		// setup() runs create, start and resume; settle() then lets the badge check finish before
		// the tiles are read.
		ActivityController<DIOActivity> c = Robolectric.buildActivity(DIOActivity.class, new Intent()).setup();
		settle();
		DIOActivity home = c.get();
		assertTrue(tiles(home).contains(R.drawable.news_with_new_icon));
		assertTrue(tiles(home).contains(R.drawable.discussions_with_new_icon));
		tile(home, R.drawable.news_with_new_icon, NewsActivity.class);
		// After news is visited, resuming home clears only the news badge; the discussions badge
		// stays.
		c.pause().resume();
		settle();
		assertTrue(tiles(home).contains(R.drawable.news));
		assertTrue(tiles(home).contains(R.drawable.discussions_with_new_icon));
	}

	@Test
	public void badgesFollowTheNewestNewsItemAndForumPost() throws Exception {
		// Newest news item: 2024-05-10; newest forum post: 2024-05-05 (data file).
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Written to the same preferences file the app reads, in month/day/year time form, both
		// earlier than the newest items; commit() writes at once so the activity built next sees
		// them.
		app.getSharedPreferences("dio-session", Context.MODE_PRIVATE).edit().putString("newslastupdated", "05/08/2024 12:00:00")
				.putString("discussionslastupdated", "05/04/2024 12:00:00").commit();
		ActivityController<DIOActivity> c = Robolectric.buildActivity(DIOActivity.class, new Intent()).setup();
		settle();
		assertTrue(tiles(c.get()).contains(R.drawable.news_with_new_icon));
		assertTrue(tiles(c.get()).contains(R.drawable.discussions_with_new_icon));
		// Both stamps now lie after the newest items, so resuming clears both badges.
		app.getSharedPreferences("dio-session", Context.MODE_PRIVATE).edit().putString("newslastupdated", "05/11/2024 12:00:00")
				.putString("discussionslastupdated", "05/06/2024 12:00:00").commit();
		c.pause().resume();
		settle();
		assertTrue(tiles(c.get()).contains(R.drawable.news));
		assertTrue(tiles(c.get()).contains(R.drawable.discussions));
	}

	@Test
	public void noNewsAndNoPostsShowNoBadgesAndAnEmptyNewsListCloses() throws Exception {
		// With no News data and no posts nothing is newer than the stamps, so plain tiles show;
		// the news screen then finds nothing to list, shows the connection toast and finishes.
		server.data.remove("News");
		server.posts.clear();
		DIOActivity home = start(DIOActivity.class, new Intent());
		assertTrue(tiles(home).contains(R.drawable.news));
		assertTrue(tiles(home).contains(R.drawable.discussions));
		NewsActivity news = tile(home, R.drawable.news, NewsActivity.class);
		assertEquals("Oops, it looks like you may not have a good data connection.", ShadowToast.getTextOfLatestToast());
		assertTrue(news.isFinishing());
	}

	@Test
	public void scheduleShowsTodayTitledWithTheDate() throws Exception {
		CalendarActivity cal = tile(R.drawable.hours_and_schedule, CalendarActivity.class);
		Date today = new Date();
		// Fetches the same answer the screen used, by today's month-day-year path, to build the
		// expected rows.
		JSONArray answer = JsonClient.connect(server.baseUrl() + "/Calendar/" + new SimpleDateFormat("M-d-yyyy").format(today));
		ListView lv = list(cal, R.id.CalendarListView);
		assertEquals(new SimpleDateFormat(HEADER).format(today), lv.getItemAtPosition(0));
		int row = 0;
		// The date header stands in for the first section's title; later sections add a title row.
		// For sections of 2 and 3 items: header 0, items 1 and 2, title 3, items 4 to 6, so row
		// ends at 7, the list's count.
		for (int s = 0; s < answer.length(); s++) {
			if (s > 0)
				assertEquals(answer.getJSONObject(s).getString("Description"), lv.getItemAtPosition(row));
			JSONArray items = answer.getJSONObject(s).getJSONArray("Items");
			for (int i = 0; i < items.length(); i++)
				assertEquals(items.getJSONObject(i).getString("Description"), text(lv.getChildAt(row + 1 + i), R.id.description));
			row += items.length() + 1;
		}
		assertEquals(row, lv.getCount());
		assertEquals(View.GONE, cal.findViewById(R.id.WaitLayout).getVisibility());
	}

	@Test
	public void pickingAnotherDateReloadsTheSchedule() throws Exception {
		CalendarActivity cal = tile(R.drawable.hours_and_schedule, CalendarActivity.class);
		((Button) cal.findViewById(R.id.DateButton)).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 11 is December.
		picker.updateDate(2030, 11, 25);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		ListView lv = list(cal, R.id.CalendarListView);
		assertEquals("Wednesday, December 25, 2030", lv.getItemAtPosition(0));
		// Row 3 is the second section's title, so the first section holds the two items in rows 1
		// and 2.
		assertEquals("Holiday Events", lv.getItemAtPosition(3));
		View tree = lv.getChildAt(4);
		assertEquals("Holiday tree lighting", text(tree, R.id.description));
		assertEquals("Gateway Street", text(tree, R.id.LocationTextView));
		assertEquals("6:00 PM\nCarols before and after", text(tree, R.id.hours));
		assertEquals(View.INVISIBLE, tree.findViewById(R.id.DisclosureImageView).getVisibility());
		// Row 1 hides its location line, while row 5 shows the disclosure arrow that row 4 hides.
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.LocationTextView).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(5).findViewById(R.id.DisclosureImageView).getVisibility());
	}

	@Test
	public void aScheduleItemLinkedToAnAttractionOpensItsDetail() throws Exception {
		JSONObject days = server.data.getJSONObject("Calendar");
		for (Iterator<String> day = days.keys(); day.hasNext();)	// the second hours item's id comes as the text "null"
			days.getJSONArray(day.next()).getJSONObject(0).getJSONArray("Items").getJSONObject(1).put("AttractionId", "null");
		CalendarActivity cal = tile(R.drawable.hours_and_schedule, CalendarActivity.class);
		ListView lv = list(cal, R.id.CalendarListView);
		// Position 1 is the first item under the date header; the loop keeps the last item whose
		// id is not the text null.
		CalendarItem hours = (CalendarItem) lv.getItemAtPosition(1), linked = null;
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof CalendarItem && !"null".equals(((CalendarItem) lv.getItemAtPosition(i)).attractionId))
				linked = (CalendarItem) lv.getItemAtPosition(i);
		tap(lv, hours);
		// Position 2 is the item whose id was just set to the text null; neither tap starts a
		// screen.
		tap(lv, lv.getItemAtPosition(2));
		assertNull(shadowOf(cal).getNextStartedActivity());
		tap(lv, linked);
		AttractionDetailActivity detail = next(cal, AttractionDetailActivity.class);
		// The id text is parsed to an int and passed as the AttractionId extra.
		assertEquals(Integer.parseInt(linked.attractionId), detail.getIntent().getIntExtra("AttractionId", 0));
		assertEquals("Starport Band", text(detail, R.id.NameTextView));
	}

	@Test
	public void newsListsItemsWithThumbnailsAndOpensTheArticle() throws Exception {
		NewsActivity news = tile(R.drawable.news_with_new_icon, NewsActivity.class);
		ListView lv = list(news, R.id.NewsListView);
		// The list is laid out first, then settle() lets the thumbnails load into those row views.
		settle();
		assertEquals(3, lv.getCount());
		View first = lv.getChildAt(0);
		assertEquals("Comet Coaster reopens", text(first, R.id.textViewHeadline));
		assertEquals("The coaster is back with a new soundtrack and brighter stars.", text(first, R.id.textViewSummary));
		assertNotNull(((ImageView) first.findViewById(R.id.imageView)).getDrawable());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		WebViewActivity page = next(news, WebViewActivity.class);
		// Position 1 opens its article by its newsId.
		assertEquals("http://parkguide.example/api/NewsContent.aspx?newsId=2", loaded(page, R.id.webView));
	}

	@Test
	public void resortGuideListsGroupsAndOpensAnItemsPage() throws Exception {
		ResortGuideActivity guide = tile(R.drawable.resort_guide, ResortGuideActivity.class);
		ListView lv = list(guide, R.id.ResortGuideListView);
		// Headers and items share one list: rows 0 and 4 are headers, so the first group holds the
		// three items in rows 1 to 3.
		assertEquals("Planning", text(lv.getChildAt(0), R.id.TextViewSectionHeader));
		assertEquals("Tickets and passes", text(lv.getChildAt(1), R.id.description));
		assertEquals("At the resort", text(lv.getChildAt(4), R.id.TextViewSectionHeader));
		assertEquals("Guests with disabilities", text(lv.getChildAt(6), R.id.description));
		lv.performItemClick(lv.getChildAt(6), 6, 6);
		WebViewActivity page = next(guide, WebViewActivity.class);
		assertEquals("http://resortguide.example/api/DnnContent.aspx?tabId=202", loaded(page, R.id.webView));
	}

	@Test
	public void socialAndAgencyPagesOpenAndBackWalksTheirHistory() throws Exception {
		// Each entry: tile drawable, the screen it opens and the first URL that screen loads.
		Object[][] pages = { { R.drawable.facebook_launcher, FacebookWebViewActivity.class, "https://m.facebook.com/examplepage?v=wall" },
				{ R.drawable.twitter_launcher, TwitterWebViewActivity.class, "https://mobile.twitter.com/resortguide" },
				{ R.drawable.mpt, MptWebViewActivity.class, "http://agency.example/" } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = tile((Integer) p[0], (Class<Activity>) p[1]);
			WebView web = (WebView) a.findViewById(R.id.webView);
			assertEquals(p[2], shadowOf(web).getLastLoadedUrl());
			// The page was shown, then a link on it followed.
			shadowOf(web).pushEntryToHistory((String) p[2]);
			shadowOf(web).pushEntryToHistory("http://link.example/");
			// The first Back steps the page back to the first URL and keeps the screen; the
			// second, with no history left, finishes it.
			back(a);
			assertEquals(p[2], web.getUrl());
			assertFalse(a.isFinishing());
			back(a);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void aboutOpensFeedbackTheBrowserAndTheLikeBox() throws Exception {
		AboutActivity about = tile(R.drawable.about_and_feedback, AboutActivity.class);
		assertEquals("file:///android_asset/facebook_like.html", loaded(about, R.id.fbLikeWebView));
		// Opening the asset shows the like-box page that the screen loads is really packaged with
		// the app.
		about.getAssets().open("facebook_like.html").close();
		// buttons and urls line up by index; each button must start an ACTION_VIEW intent for its
		// URL.
		int[] buttons = { R.id.FaqButton, R.id.DioImageButton, R.id.cyveviaImageButton };
		String[] urls = { "http://parkguide.example/mobile/frequently-asked-questions/", "http://parkguide.example", "http://devstudio.example" };
		for (int i = 0; i < buttons.length; i++) {
			about.findViewById(buttons[i]).performClick();
			Intent browser = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(urls[i], browser.getDataString());
		}
		about.findViewById(R.id.SubmitFeedbackButton).performClick();
		next(about, FeedbackActivity.class);
	}

	/**
	 * Sets both fields, taps Send and waits, so callers can check the toast or the server right
	 * after.
	 */
	static void send(Activity a, String email, String text) throws Exception {
		((EditText) a.findViewById(R.id.EmailAddressEditText)).setText(email);
		((EditText) a.findViewById(R.id.FeedbackEditText)).setText(text);
		a.findViewById(R.id.SendFeedbackButton).performClick();
		settle();
	}

	@Test
	public void feedbackIsPostedAndTheScreenCloses() throws Exception {
		AboutActivity about = tile(R.drawable.about_and_feedback, AboutActivity.class);
		about.findViewById(R.id.SubmitFeedbackButton).performClick();
		FeedbackActivity form = next(about, FeedbackActivity.class);
		send(form, "guest@mail.example", "Love the wait times.");
		assertEquals(1, server.feedback.size());
		assertEquals("guest@mail.example", server.feedback.get(0).getString("EmailAddress"));
		// The typed text comes last, after three CRLF breaks that follow whatever else the app
		// adds.
		assertTrue(server.feedback.get(0).getString("Comments").endsWith("\r\n\r\n\r\nLove the wait times."));
		assertEquals("Android 1.0", server.feedback.get(0).getString("VersionString"));
		assertFalse(server.feedback.get(0).getString("DeviceUid").isEmpty());
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void feedbackNeedsAnEmailAndText() throws Exception {
		AboutActivity about = tile(R.drawable.about_and_feedback, AboutActivity.class);
		about.findViewById(R.id.SubmitFeedbackButton).performClick();
		FeedbackActivity form = next(about, FeedbackActivity.class);
		// A blank e-mail is refused first, then whitespace-only feedback; nothing is posted and
		// the form stays open.
		send(form, "  ", "Hello");
		assertEquals("Please enter your e-mail address so we can get back to you.", ShadowToast.getTextOfLatestToast());
		send(form, "guest@mail.example", " ");
		assertEquals("Please provide feedback, we'd love to hear what you have to say.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.feedback.size());
		assertFalse(form.isFinishing());
	}
}
