/*
 * Drives the forum screens end to end by tapping rows: from the home grid into a forum, then its
 * topics, then a topic's posts, checking what rows and panels show and what the server's records
 * hold afterwards. The static helpers chain: forum() clicks the discussions tile, harbor() and
 * welcome() go one level deeper through tap(), and tap() locates a row by its headline with find()
 * and row(). signIn() passes through the account screen and then resumes the calling screen with
 * back(), so that screen redraws for the signed-in user. Tests edit the server's records in place
 * through stored() to set up locks and flags.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.JsonClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends AppTestBase {
	/**
	 * The sign-in name and the two headlines must equal the server's text exactly, since find()
	 * and stored() compare with equals.
	 */
	static final String GUIDE = "guide@parkguide.example", WELCOME = "Welcome to the Harbor Park forum", TIP = "Tip: the carousel has no line during the parade.";

	@Before
	public void signedOut() {
		// Runs before every test so preferences saved by an earlier sign-in do not carry over;
		// every visibility check on the Login and New Topic buttons assumes a signed-out start.
		DIOPreferences.clear(RuntimeEnvironment.getApplication());
	}

	/** The Discussions tile on the home grid opens the forum list. */
	static ForumActivity forum() throws Exception {
		DIOActivity home = start(DIOActivity.class, new Intent());
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// The tile shows either drawable depending on whether new posts exist, so both are
		// matched; the loop does not stop at the match, and next() then returns the screen the
		// click started.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object tile = grid.getAdapter().getItem(i);
			if (tile.equals(R.drawable.discussions) || tile.equals(R.drawable.discussions_with_new_icon))
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
		}
		return next(home, ForumActivity.class);
	}

	/**
	 * Each call starts a fresh home screen through forum(), so screens from earlier calls are
	 * never reused.
	 */
	static ForumTopicActivity harbor() throws Exception {
		return tap(forum(), R.id.ForumListView, "Harbor Park", ForumTopicActivity.class);
	}

	static ForumPostActivity welcome() throws Exception {
		return tap(harbor(), R.id.ForumTopicListView, WELCOME, ForumPostActivity.class);
	}

	/** Taps the list row whose headline reads name, and returns the screen it opens. */
	static <T extends Activity> T tap(Activity from, int listId, String name, Class<T> type) throws Exception {
		ListView lv = (ListView) from.findViewById(listId);
		int at = find(lv, name);
		// The clicked view comes from the adapter rather than from the list's children, so the
		// click works whether or not the list has laid out its rows.
		lv.performItemClick(row(lv, at), at, lv.getAdapter().getItemId(at));
		return next(from, type);
	}

	/**
	 * Matches the whole headline exactly and returns the first hit; rows whose layout has no
	 * headline view are skipped, and a missing name fails the test instead of returning -1.
	 */
	static int find(ListView lv, String headline) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView tv = row(lv, i).findViewById(R.id.textViewHeadline);
			if (tv != null && headline.equals(tv.getText().toString()))
				return i;
		}
		throw new AssertionError("no row " + headline);
	}

	/** The row view the list's adapter shows at position i. */
	static View row(ListView lv, int i) {
		// Inflates a new view each call, with no recycled view, so it shows the adapter's current
		// state; a view got earlier only reflects changes made directly to it, which is why tests
		// call row() again after an action.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Signs in on the account screen that the Login button opens, then returns to the screen. */
	static void signIn(Activity screen, String username, String password) throws Exception {
		click(screen, R.id.buttonLogin);
		SocialSettingsActivity account = next(screen, SocialSettingsActivity.class);
		type(account, R.id.UsernameEditText, username);
		type(account, R.id.PasswordEditText, password);
		click(account, R.id.LoginButton);
		// Checking the toast makes a failed sign-in stop the test here rather than at a later
		// visibility check.
		assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
		// The account screen is finished by hand and the calling screen resumed, because the tests
		// never run a real back navigation between them.
		account.finish();
		back(screen);
	}

	/** The screen shows again, as after Back on the one above it. */
	static void back(Activity screen) throws Exception {
		// Calls onResume directly through the instrumentation instead of driving the full
		// lifecycle; settle() then lets any work started on resume finish before the caller reads
		// the screen.
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnResume(screen);
		settle();
	}

	/** Taps a row's button and answers Yes in its dialog. */
	static void confirm(View row, int button) throws Exception {
		row.findViewById(button).performClick();
		// Takes the most recent dialog, so the button must show its dialog synchronously; settle()
		// then waits for the work the Yes answer starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The server's record in list whose key holds value. */
	static JSONObject stored(java.util.List<JSONObject> list, String key, String value) {
		// Returns the record object held in the list itself, so a test can change it in place and
		// the server sees the change on its next request; records lacking the key never match a
		// non-empty value.
		for (JSONObject o : list)
			if (o.optString(key).equals(value))
				return o;
		throw new AssertionError("not stored: " + value);
	}

	@Test
	public void forumGroupsShowThumbnailsAndNewMarksAndOpenTheirTopics() throws Exception {
		ForumActivity forum = forum();
		ListView lv = (ListView) forum.findViewById(R.id.ForumListView);
		// Position 0 holds a plain section title string, not a forum.
		assertEquals("The parks", lv.getAdapter().getItem(0));
		View harbor = row(lv, find(lv, "Harbor Park"));
		assertEquals("Rides, shows and food in Harbor Park", text(harbor, R.id.textViewSummary));
		assertEquals(R.drawable.forum_thumbnail_generic, image(harbor, R.id.imageView));
		assertEquals(View.VISIBLE, harbor.findViewById(R.id.NewForumPostNotificationImageView).getVisibility());
		// A forum without posts has no mark
		assertEquals(View.GONE, row(lv, find(lv, "Canyon Park")).findViewById(R.id.NewForumPostNotificationImageView).getVisibility());

		ForumTopicActivity topics = tap(forum, R.id.ForumListView, "Harbor Park", ForumTopicActivity.class);
		// A freshly built row shows the mark gone once the forum has been opened, so opening it
		// records the posts as seen.
		assertEquals(View.GONE, row(lv, find(lv, "Harbor Park")).findViewById(R.id.NewForumPostNotificationImageView).getVisibility());
		ListView tl = (ListView) topics.findViewById(R.id.ForumTopicListView);
		assertEquals(R.drawable.forum_header_generic, image(row(tl, 0), R.id.HeaderImageView));
		// Header views are subtracted so only topic rows are counted, here two.
		assertEquals(2, tl.getAdapter().getCount() - tl.getHeaderViewsCount());
	}

	@Test
	public void topicsShowPinAndNewMarkAndTheButtonsBySignInAndArea() throws Exception {
		ForumTopicActivity topics = harbor();
		ListView tl = (ListView) topics.findViewById(R.id.ForumTopicListView);
		View welcome = row(tl, find(tl, WELCOME));
		assertEquals(R.drawable.pushpin, image(welcome, R.id.IndicatorImageButton));
		View rules = row(tl, find(tl, "Forum rules"));
		assertEquals(R.drawable.forum_topic_new, image(rules, R.id.IndicatorImageButton));
		assertEquals("Latest post by Park Guide on " + JsonClient.deserializeDate("2024-04-30T08:00:00Z").toLocaleString(),
				text(rules, R.id.textViewSummary));
		// Tapping the new mark hides it both on this view and on a newly built row, so the seen
		// state outlives the single view.
		rules.findViewById(R.id.IndicatorImageButton).performClick();
		assertEquals(View.INVISIBLE, rules.findViewById(R.id.IndicatorImageButton).getVisibility());
		assertEquals(View.INVISIBLE, row(tl, find(tl, "Forum rules")).findViewById(R.id.IndicatorImageButton).getVisibility());

		// Signed out on a normal forum: no New Topic button, a Login button instead.
		assertEquals(View.GONE, topics.findViewById(R.id.buttonNewTopic).getVisibility());
		assertEquals(View.VISIBLE, topics.findViewById(R.id.buttonLogin).getVisibility());
		// This area offers neither button, even though the user is signed out.
		ForumTopicActivity area = tap(forum(), R.id.ForumListView, "Threads With No Replies", ForumTopicActivity.class);
		assertEquals(View.GONE, area.findViewById(R.id.buttonNewTopic).getVisibility());
		assertEquals(View.GONE, area.findViewById(R.id.buttonLogin).getVisibility());
		ListView al = (ListView) area.findViewById(R.id.ForumTopicListView);
		assertEquals(2, al.getAdapter().getCount() - al.getHeaderViewsCount());
	}

	@Test
	public void postsShowAuthorReputationAvatarAndDateWithTheLoginOrLockedPanel() throws Exception {
		ForumTopicActivity topics = harbor();
		ForumPostActivity posts = tap(topics, R.id.ForumTopicListView, WELCOME, ForumPostActivity.class);
		ListView pl = (ListView) posts.findViewById(R.id.ForumPostListView);
		// The welcome topic holds two posts: the opening post and the tip reply flagged and
		// deleted in later tests.
		assertEquals(2, pl.getAdapter().getCount());
		View first = row(pl, 0);
		assertEquals(WELCOME, text(first, R.id.textViewTopic));
		assertEquals("Park Guide", text(first, R.id.textViewHeadline));
		assertEquals("25", text(first, R.id.textViewReputation));
		assertEquals(JsonClient.deserializeDate("2024-05-01T09:00:00Z").toLocaleString(), text(first, R.id.textViewDate));
		// The avatar is set after background work, so settle() runs before its drawable is
		// checked.
		settle();
		assertNotNull(((ImageView) first.findViewById(R.id.imageView)).getDrawable());
		assertEquals(View.GONE, first.findViewById(R.id.postImageView).getVisibility());
		// Only the first post shows the topic title; later rows hide it.
		assertEquals(View.GONE, row(pl, 1).findViewById(R.id.textViewTopic).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.deleteImageButton).getVisibility());
		// Signed out, the login panel takes the place of the reply box.
		assertEquals(View.VISIBLE, posts.findViewById(R.id.loginLinearLayout).getVisibility());
		assertEquals(View.GONE, posts.findViewById(R.id.postLinearLayout).getVisibility());

		ForumPostActivity locked = tap(topics, R.id.ForumTopicListView, "Forum rules", ForumPostActivity.class);
		// The locked panel replaces the login panel even when signed out.
		assertEquals(View.VISIBLE, locked.findViewById(R.id.lockedTopicLinearLayout).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.loginLinearLayout).getVisibility());
	}


	@Test
	public void replyNeedsTextAndShowsInTheList() throws Exception {
		ForumPostActivity posts = welcome();
		signIn(posts, GUIDE, "welcome1");
		assertEquals(View.VISIBLE, posts.findViewById(R.id.postLinearLayout).getVisibility());
		assertEquals(View.GONE, posts.findViewById(R.id.loginLinearLayout).getVisibility());
		// An empty reply box is refused with a toast and the reply is not added.
		click(posts, R.id.buttonPost);
		assertEquals("Please enter in a reply to post to this topic.", ShadowToast.getTextOfLatestToast());

		type(posts, R.id.editTextPost, "See you at the parade!");
		click(posts, R.id.buttonPost);
		assertEquals("Your post was submitted successfully.", ShadowToast.getTextOfLatestToast());
		// A successful post clears the reply box.
		assertEquals("", ((EditText) posts.findViewById(R.id.editTextPost)).getText().toString());
		ListView pl = (ListView) posts.findViewById(R.id.ForumPostListView);
		// Position 2 is the new third row, appended after the two posts that were there.
		View last = row(pl, 2);
		assertEquals("See you at the parade!", text(last, R.id.textViewSummary));
		assertEquals("Park Guide", text(last, R.id.textViewHeadline));
		// The stored post carries the signed-in user's key as its author, and that user's post
		// count now reads one.
		assertEquals("user:guide-uid-0001", stored(server.posts, "Post", "See you at the parade!").optString("Author"));
		assertEquals(1, server.users.get("user:guide-uid-0001").optInt("ForumPostCount"));
	}

	@Test
	public void aReplyToATopicLockedMeanwhileGetsTheLockedToast() throws Exception {
		ForumPostActivity posts = welcome();
		signIn(posts, GUIDE, "welcome1");
		// The lock is set only in the server's record after the screen loaded, so the app learns
		// of it when posting.
		stored(server.topics, "Name", WELCOME).put("IsLocked", true);
		type(posts, R.id.editTextPost, "Too late?");
		click(posts, R.id.buttonPost);
		assertEquals("The topic you're trying to post to is unfortunately locked.", ShadowToast.getTextOfLatestToast());
		// The refused text stays in the box and no row is added, still two.
		assertEquals("Too late?", ((EditText) posts.findViewById(R.id.editTextPost)).getText().toString());
		assertEquals(2, ((ListView) posts.findViewById(R.id.ForumPostListView)).getAdapter().getCount());
	}

	@Test
	public void flagsCountOncePerGuestAndEnoughTakeThePostAndTheTopicDown() throws Exception {
		ForumPostActivity posts = welcome();
		ListView pl = (ListView) posts.findViewById(R.id.ForumPostListView);
		// Flagging the first post twice as the same guest leaves one flag, so a repeat from one
		// device is not counted again.
		confirm(row(pl, 0), R.id.flagImageButton);
		confirm(row(pl, 0), R.id.flagImageButton);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Post reported."));
		// flags is the live array inside the stored record, so the puts further down change what
		// the server counts.
		JSONArray flags = stored(server.posts, "Post", "Share your tips and questions about Harbor Park here. Please be kind.").getJSONArray("Flags");
		assertEquals(1, flags.length());

		// Two other guests flagged the tip already: this third flag takes it offline
		stored(server.posts, "Post", TIP).getJSONArray("Flags").put("device:a").put("device:b");
		confirm(row(pl, 1), R.id.flagImageButton);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This post has been flagged"));
		// The tip reaches three flags and its row is dropped, leaving one row.
		assertEquals(1, pl.getAdapter().getCount());

		// Enough flags on the first post take the whole topic down, and the screen closes
		flags.put("device:a").put("device:b");
		// The first post now also reaches three flags: the server marks the topic Removed and the
		// posts screen finishes.
		confirm(row(pl, 0), R.id.flagImageButton);
		assertTrue(stored(server.topics, "Name", WELCOME).getBoolean("Removed"));
		assertTrue(posts.isFinishing());
	}

	@Test
	public void theAuthorDeletesAReplyThenTheThread() throws Exception {
		ForumTopicActivity topics = harbor();
		// Signing in on the topic list before opening the posts means the posts screen starts
		// signed in and shows delete buttons on the user's own posts.
		signIn(topics, GUIDE, "welcome1");
		ForumPostActivity posts = tap(topics, R.id.ForumTopicListView, WELCOME, ForumPostActivity.class);
		ListView pl = (ListView) posts.findViewById(R.id.ForumPostListView);
		confirm(row(pl, 1), R.id.deleteImageButton);
		assertEquals("Your post has been deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pl.getAdapter().getCount());
		// The reply is marked Removed rather than dropped from the server's list, so stored()
		// still finds it.
		assertTrue(stored(server.posts, "Post", TIP).getBoolean("Removed"));

		// Deleting the first post deletes the whole thread and closes the screen.
		confirm(row(pl, 0), R.id.deleteImageButton);
		assertEquals("Your thread and all related posts have been deleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(posts.isFinishing());
		assertTrue(stored(server.topics, "Name", WELCOME).getBoolean("Removed"));
	}

	@Test
	public void newTopicsWithAndWithoutAPhotoShowInTheForum() throws Exception {
		ForumTopicActivity topics = harbor();
		signIn(topics, GUIDE, "welcome1");
		assertEquals(View.VISIBLE, topics.findViewById(R.id.buttonNewTopic).getVisibility());
		assertEquals(View.GONE, topics.findViewById(R.id.buttonLogin).getVisibility());

		click(topics, R.id.buttonNewTopic);
		ForumNewTopicActivity plain = next(topics, ForumNewTopicActivity.class);
		type(plain, R.id.TopicEditText, "Parking");
		// Whitespace-only content counts as empty, so the topic is refused.
		type(plain, R.id.PostEditText, "   ");
		click(plain, R.id.SubmitForumTopicButton);
		assertEquals("Please provide both a topic description and content for your post", ShadowToast.getTextOfLatestToast());
		type(plain, R.id.PostEditText, "Which lot opens first?");
		click(plain, R.id.SubmitForumTopicButton);
		assertEquals("Your new topic was created successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(plain.isFinishing());

		click(topics, R.id.buttonNewTopic);
		ForumNewTopicActivity photo = next(topics, ForumNewTopicActivity.class);
		type(photo, R.id.TopicEditText, "Sunset view");
		type(photo, R.id.PostEditText, "From the pier.");
		// The photo button opens the selector, which starts a content pick; the test then plays
		// the roles of the picker and of the selector finishing.
		click(photo, R.id.imageButtonAddPhoto);
		PhotoSelectorActivity selector = next(photo, PhotoSelectorActivity.class);
		Intent pick = shadowOf(selector).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real PNG of an 8 by 8 bitmap is registered under the picked Uri so the app can read
		// and decode it from the content resolver.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(photo.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Forwards the selector's own result code and intent to the new-topic screen, as if the
		// selector had finished.
		shadowOf(photo).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		click(photo, R.id.SubmitForumTopicButton);
		assertEquals("Photo uploaded successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.isFinishing());
		JSONObject first = stored(server.posts, "Post", "From the pier.");
		// The post's first photo URL must be a key in the server's image store, so the image
		// itself was uploaded.
		assertTrue(server.images.containsKey(first.getJSONArray("PhotoUrls").getString(0)));

		// Resuming reloads the topic list; find() fails the test if the plain topic is missing.
		back(topics);
		find((ListView) topics.findViewById(R.id.ForumTopicListView), "Parking");
		ForumPostActivity posts = tap(topics, R.id.ForumTopicListView, "Sunset view", ForumPostActivity.class);
		View row = row((ListView) posts.findViewById(R.id.ForumPostListView), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.postImageView).getVisibility());
		// The post image is set after background work, so settle() runs before its drawable is
		// checked.
		settle();
		assertNotNull(((ImageView) row.findViewById(R.id.postImageView)).getDrawable());

		// My Threads lists the caller's topics, and offers no buttons
		ForumTopicActivity mine = tap(forum(), R.id.ForumListView, "My Threads", ForumTopicActivity.class);
		ListView ml = (ListView) mine.findViewById(R.id.ForumTopicListView);
		// Five matches the three topics the server holds at the start, as counted in the
		// restricted test, plus the two made above, all by this user.
		assertEquals(5, ml.getAdapter().getCount() - ml.getHeaderViewsCount());
		assertEquals(View.GONE, mine.findViewById(R.id.buttonNewTopic).getVisibility());
	}

	@Test
	public void aRestrictedAccountCannotPostDeleteOthersOrAddAPhoto() throws Exception {
		ForumTopicActivity topics = harbor();
		signIn(topics, "restricted@parkguide.example", "welcome2");
		click(topics, R.id.buttonNewTopic);
		ForumNewTopicActivity topic = next(topics, ForumNewTopicActivity.class);
		click(topic, R.id.imageButtonAddPhoto);
		// The photo button checks reputation before any picker opens.
		assertEquals("You need 5 reputation before you can post a photo.", ShadowToast.getTextOfLatestToast());
		type(topic, R.id.TopicEditText, "Hello");
		type(topic, R.id.PostEditText, "Anyone here?");
		click(topic, R.id.SubmitForumTopicButton);
		// The server refuses the topic; the submit button returns and the progress bar hides so
		// the user can try again.
		assertEquals("We encountered an problem while submitting your topic.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, topic.findViewById(R.id.SubmitForumTopicButton).getVisibility());
		assertEquals(View.GONE, topic.findViewById(R.id.ProgressBar).getVisibility());

		ForumPostActivity posts = tap(topics, R.id.ForumTopicListView, WELCOME, ForumPostActivity.class);
		// The welcome post belongs to another user, so no delete button shows.
		assertEquals(View.GONE, row((ListView) posts.findViewById(R.id.ForumPostListView), 0).findViewById(R.id.deleteImageButton).getVisibility());
		type(posts, R.id.editTextPost, "Hi all");
		click(posts, R.id.buttonPost);
		assertEquals("We encountered an problem while sending your response.", ShadowToast.getTextOfLatestToast());
		// Four posts and three topics remain, so neither refused request stored a record.
		assertEquals(4, server.posts.size());
		assertEquals(3, server.topics.size());
	}
}
