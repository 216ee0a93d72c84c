/*
 * Robolectric tests of the account screen, SocialSettingsActivity, reached from the home grid's
 * settings tile and run against the RestServer the base class starts. JUnit runs the base class's
 * @Before first, so the server is up before freshApp wipes stored identity and Facebook session
 * state. Each test seeds identity through DIOPreferences keys such as user_uid, dio_uid and
 * fb_uid. It then opens the screen, acts on its views and checks toasts, dialogs, preferences and
 * the server's users, visits and images. Facebook taps go through the facebook helper, which waits
 * for fb_uid to change because the answer arrives on another thread.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.User;
import com.facebook.android.Facebook;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * Application context, set again in freshApp for each test and used for every preference read
	 * and write.
	 */
	Context app;

	@Before
	public void freshApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Preferences and the stored session are cleared so that no uid or login from an earlier
		// test decides which view the screen opens on.
		DIOPreferences.clear(app);
		SessionStore.clear(app);
		// SessionEvents holds its listener lists in static fields, so screens from earlier tests
		// would stay registered and react to this test's sign-in unless the lists are emptied.
		for (String name : new String[] { "mAuthListeners", "mLogoutListeners" }) {
			Field f = SessionEvents.class.getDeclaredField(name);
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		}
		// Removes any identity an earlier test gave the Facebook class; tests that sign in set
		// their own before tapping.
		Facebook.setIdentity(null, null);
	}

	/** The Me & My Settings tile of the home grid opens the settings. */
	static SocialSettingsActivity settings() throws Exception {
		// Each call starts a new home screen and taps the tile, so the settings screen reads the
		// preferences as they are at that moment.
		return tile(R.drawable.me_my_settings, SocialSettingsActivity.class);
	}

	static boolean shown(Activity a, int id) {
		// True only for VISIBLE, so GONE and INVISIBLE both count as hidden. An id missing from
		// the layout makes findViewById return null and this throws.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Switches the TabHost by index without a tap. In these tests index 1 holds the visits list, 2
	 * the login form and 3 the Facebook button.
	 */
	static void tab(Activity a, int index) {
		((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(index);
	}

	/** Settles until done holds (or a few seconds pass): the Facebook stand-in answers on a plain thread. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// The bound is 50 settle rounds, not a time, and each round may itself wait. When the
		// condition never holds it returns quietly and leaves the caller's asserts to fail.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
			settle();
	}

	static String toast() {
		// Only the latest toast is read, so a test checks the last message of each step and no
		// earlier one.
		return ShadowToast.getTextOfLatestToast();
	}

	static void toastStarts(String start) {
		String t = toast();
		// The actual text is the failure message, so a mismatch shows what appeared; used where
		// only the opening of a longer message is fixed.
		assertTrue(t, t.startsWith(start));
	}

	JSONObject user(String uid) {
		// Server users are keyed by "user:" plus the uid.
		return server.users.get("user:" + uid);
	}

	@Test
	public void profileShowsTheAccountAndARestrictedOneGetsItsDialog() throws Exception {
		// Setting user_uid alone is enough for the screen to load that server user's profile; no
		// login step is needed.
		DIOPreferences.saveString("user_uid", "guide-uid-0001", app);
		SocialSettingsActivity s = settings();
		assertEquals("Park Guide", text(s, R.id.DisplayNameEditText));
		assertEquals("25", text(s, R.id.ReputationextView));
		assertEquals("0", text(s, R.id.ForumTopicsTextView));
		assertEquals("0", text(s, R.id.WaitTimesTextView));
		ImageView avatar = (ImageView) s.findViewById(R.id.AvatarImageButton);
		// The avatar must come from a loaded image rather than the default profile resource.
		assertNotEquals(R.drawable.default_profile_photo, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// An unrestricted account raises no dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// After the uid changes, a new screen loads a restricted account, and that account brings
		// up the "Yikes!" dialog.
		DIOPreferences.saveString("user_uid", "restricted-uid-0002", app);
		s = settings();
		assertEquals("Restricted Guest", text(s, R.id.DisplayNameEditText));
		assertEquals("Yikes!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void editTheDisplayNameWithDone() throws Exception {
		DIOPreferences.saveString("user_uid", "guide-uid-0001", app);
		SocialSettingsActivity s = settings();
		EditText name = (EditText) s.findViewById(R.id.DisplayNameEditText);
		name.setText("Guide Ann");
		// The IME Done action saves the name, with no button involved; settle lets the request
		// reach the server before the toast and the stored name are checked.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals("Your name was updated successfully.", toast());
		assertEquals("Guide Ann", user("guide-uid-0001").getString("DisplayName"));
	}

	@Test
	public void changeTheAvatarAndTheProfileShowsItNext() throws Exception {
		DIOPreferences.saveString("user_uid", "guide-uid-0001", app);
		SocialSettingsActivity s = settings();
		// Tapping the avatar starts PhotoSelectorActivity, and pickPhoto answers it and forwards
		// the result to this screen.
		click(s, R.id.AvatarImageButton);
		pickPhoto(s);
		assertEquals("Avatar Uploaded Successfully", toast());
		// The wait overlay must be hidden again once the upload ends.
		assertFalse(shown(s, R.id.UserWaitLayout));
		String path = user("guide-uid-0001").getString("AvatarUrl");
		assertNotNull(server.images.get(path));
		// A new screen builds the full URL from the server base, "/storage/users/" and the stored
		// AvatarUrl path.
		assertEquals(server.baseUrl() + "/storage/users/" + path, settings().UserProfile.AvatarFullUrl);
	}

	@Test
	public void checkInsListMyVisitsAndATapOpensDetail() throws Exception {
		DIOPreferences.saveString("user_uid", "guide-uid-0001", app);
		// One visit is seeded for attraction 101. The list shows it below a header row, so the
		// count is 2 and the visit sits at position 1.
		server.visits.put("user:guide-uid-0001", new ArrayList<>(List.of(
				new JSONObject().put("AttractionId", 101).put("Date", "2024-05-01T12:00:00Z").put("ApplyToReputation", true))));
		SocialSettingsActivity s = settings();
		tab(s, 1);
		ListView list = (ListView) s.findViewById(R.id.MyVisitsListView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Comet Coaster", ((TextView) row.findViewById(R.id.VisitNameTextView)).getText().toString());
		// The ISO timestamp is shown as a month-name date.
		assertTrue(((TextView) row.findViewById(R.id.VisitDateTextView)).getText().toString().contains("May 01, 2024"));
		assertFalse("a tap on the header is no item", list.getAdapter().isEnabled(0));
		// Clicking position 1 with id 1 opens the detail of the visited attraction.
		list.performItemClick(row, 1, 1);
		assertEquals("Comet Coaster", text(next(s, AttractionDetailActivity.class), R.id.NameTextView));
	}

	@Test
	public void facebookSignInLinksTheAccountAndSignOutClearsIt() throws Exception {
		Facebook.setIdentity("fb-777", "Fiona");
		// A first screen is opened and then destroyed, so the test can later check that it no
		// longer reacts to the sign-in.
		SocialSettingsActivity gone = settings();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(gone);	// as on a rotation
		SocialSettingsActivity s = settings();
		tab(s, 3);
		LoginButton fb = (LoginButton) s.findViewById(R.id.FacebookLoginButton);
		assertEquals(R.drawable.login_button, shadowOf(fb.getDrawable()).getCreatedFromResId());
		// Sign-in swaps the button to the logout drawable, sets user_uid to the Facebook uid,
		// turns on fb_wait_times and records the Facebook uid on a new server user.
		facebook(s);
		assertEquals(R.drawable.logout_button, shadowOf(fb.getDrawable()).getCreatedFromResId());
		assertEquals("fb-777", DIOPreferences.restoreString("user_uid", app));
		assertTrue(DIOPreferences.restoreBool("fb_wait_times", app));
		assertEquals("fb-777", user("fb-777").getString("FacebookUid"));
		assertEquals("We had a problem while uploading your avatar", toast());	// the Facebook picture is out of reach here
		assertEquals("Fiona", text(s, R.id.DisplayNameEditText));
		assertFalse("a destroyed screen no longer hears the sign-in", ((CheckBox) gone.findViewById(R.id.WaitTimesCheckBox)).isChecked());

		// The second tap signs out. It clears fb_uid and user_uid and unchecks the wait-times box
		// on the live screen.
		facebook(s);
		assertEquals(R.drawable.login_button, shadowOf(fb.getDrawable()).getCreatedFromResId());
		assertEquals("", DIOPreferences.restoreString("fb_uid", app));
		assertEquals("", DIOPreferences.restoreString("user_uid", app));
		assertFalse(((CheckBox) s.findViewById(R.id.WaitTimesCheckBox)).isChecked());
	}

	@Test
	public void sharingOptionsAreSavedWithDone() throws Exception {
		// No identity is needed to save the sharing options.
		SocialSettingsActivity s = settings();
		((CheckBox) s.findViewById(R.id.ReviewsCheckBox)).setChecked(true);
		// Done stores each checkbox in its own preference: fb_ratings is true from the checked
		// reviews box and fb_wait_times stays false.
		click(s, R.id.DoneButton);
		assertEquals("Saved", toast());
		assertTrue(DIOPreferences.restoreBool("fb_ratings", app));
		assertFalse(DIOPreferences.restoreBool("fb_wait_times", app));
		// A new screen reads the saved option back into its checkbox.
		assertTrue(((CheckBox) settings().findViewById(R.id.ReviewsCheckBox)).isChecked());
	}

	@Test
	public void logInAndAWrongPasswordGetsItsMessage() throws Exception {
		// The showLogin extra makes the screen open on tab 2.
		SocialSettingsActivity forumLogin = start(SocialSettingsActivity.class, new Intent().putExtra("showLogin", 1));
		assertEquals(2, ((TabHost) forumLogin.findViewById(R.id.tabhost)).getCurrentTab());
		SocialSettingsActivity s = settings();
		tab(s, 2);
		type(s, R.id.UsernameEditText, "guide@parkguide.example");
		type(s, R.id.PasswordEditText, "welcome2");
		click(s, R.id.LoginButton);
		// A wrong password keeps the login form visible and never sets dio_uid.
		toastStarts("It looks like you entered an invalid username or password.");
		assertTrue(shown(s, R.id.loginScrollView));
		assertEquals("", DIOPreferences.restoreString("dio_uid", app));

		// Only the password is retyped; the username field keeps its text.
		type(s, R.id.PasswordEditText, "welcome1");
		click(s, R.id.LoginButton);
		assertEquals("Login successful.", toast());
		// Success swaps the login form for the change-password view and loads the server account
		// into user_uid and the profile.
		assertTrue(shown(s, R.id.changePasswordScrollView));
		assertEquals("guide@parkguide.example", text(s, R.id.UsernameTextView));
		assertEquals("guide-uid-0001", DIOPreferences.restoreString("user_uid", app));
		assertEquals("Park Guide", text(s, R.id.DisplayNameEditText));
	}

	@Test
	public void forgotPasswordAsksFirstAndAnEmptyUsernameGetsItsToast() throws Exception {
		SocialSettingsActivity s = settings();
		// An empty username is caught before any dialog is shown.
		click(s, R.id.ForgotPasswordButton);
		assertEquals("Please enter the username for your account.", toast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		type(s, R.id.UsernameEditText, "guide@parkguide.example");
		click(s, R.id.ForgotPasswordButton);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Forgot Password", shadowOf(confirm).getTitle());
		// The positive button of the confirmation starts the reset; settle waits for the request
		// and the toast it posts.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Your password has been reset. A new password has been e-mailed to guide@parkguide.example.", toast());
		// The server replaced the stored password, so the seeded one no longer matches.
		assertNotEquals("welcome1", user("guide-uid-0001").getString("Password"));
	}

	@Test
	public void changePasswordAndNewPasswordsThatDifferGetTheirToast() throws Exception {
		// These three keys make the screen treat the account as logged in, so it opens on the
		// change-password view.
		signedInAsGuide();
		SocialSettingsActivity s = settings();
		assertTrue(shown(s, R.id.changePasswordScrollView));
		type(s, R.id.CurrentPasswordEditText, "welcome1");
		type(s, R.id.NewPasswordEditText, "sunny123");
		type(s, R.id.NewPasswordConfirmEditText, "sunny124");
		// The mismatch of the two new passwords is reported first, whatever the current password
		// is.
		click(s, R.id.ChangePasswordButton);
		assertEquals("Please make sure your new passwords match.", toast());
		type(s, R.id.NewPasswordConfirmEditText, "sunny123");
		type(s, R.id.CurrentPasswordEditText, "welcome2");
		// With matching new passwords, a wrong current password is refused and the stored password
		// stays the same.
		click(s, R.id.ChangePasswordButton);
		assertEquals("Your current password is incorrect.", toast());
		assertEquals("welcome1", user("guide-uid-0001").getString("Password"));
		type(s, R.id.CurrentPasswordEditText, "welcome1");
		click(s, R.id.ChangePasswordButton);
		assertEquals("Your password was changed.", toast());
		assertEquals("sunny123", user("guide-uid-0001").getString("Password"));
	}

	@Test
	public void createAnAccountThenPickAnAvatarAndFinish() throws Exception {
		SocialSettingsActivity s = settings();
		tab(s, 2);
		// The create button starts CreateAccountActivity, and next opens it as the system would.
		click(s, R.id.CreateAccountButton);
		CreateAccountActivity c = next(s, CreateAccountActivity.class);
		// Checks run in this order: empty username, then passwords that differ or are blank, then
		// the server's refusal of a username that already has an account.
		click(c, R.id.CreateButton);
		assertEquals("Please enter a username.", toast());
		type(c, R.id.UsernameEditText, "guide@parkguide.example");
		type(c, R.id.PasswordEditText, "secret99");
		type(c, R.id.ConfirmPasswordEditText, "secret98");
		click(c, R.id.CreateButton);
		assertEquals("Please make sure you passwords match and are not blank.", toast());
		type(c, R.id.ConfirmPasswordEditText, "secret99");
		type(c, R.id.CreateDisplayNameEditText, "Ann");
		click(c, R.id.CreateButton);
		toastStarts("It looks like you've already got an account");
		// A refused request keeps the create form on screen.
		assertTrue(shown(c, R.id.createAccountScrollView));

		type(c, R.id.UsernameEditText, "ann@parkguide.example");
		click(c, R.id.CreateButton);
		// Success moves the form to its avatar step and stores the new account's uid under
		// user_uid.
		assertEquals("Account created successfully. Yay!", toast());
		assertTrue(shown(c, R.id.avatarScrollView));
		JSONObject ann = user(DIOPreferences.restoreString("user_uid", app));
		assertEquals("ann@parkguide.example", ann.getString("Username"));

		// imageButton1 starts the photo picker. Finish uploads the picked image and closes the
		// screen.
		click(c, R.id.imageButton1);
		pickPhoto(c);
		click(c, R.id.FinishButton);
		assertEquals("Avatar Uploaded Successfully", toast());
		assertTrue(c.isFinishing());
		byte[] stored = server.images.get(ann.getString("AvatarUrl"));
		// ImageIO must decode the stored bytes into an image, which shows the upload holds a real
		// picture.
		assertNotNull(ImageIO.read(new ByteArrayInputStream(stored)));
	}

	@Test
	public void createRejectsBadInputWithItsStatusMessageAndSkipKeepsTheNewAccount() throws Exception {
		SocialSettingsActivity s = settings();
		click(s, R.id.CreateAccountButton);
		CreateAccountActivity c = next(s, CreateAccountActivity.class);
		// Here the display-name check comes first, then the e-mail format, then password strength.
		// Each refusal keeps the form up and logs no one in.
		type(c, R.id.UsernameEditText, "bob");
		type(c, R.id.PasswordEditText, "abc");
		type(c, R.id.ConfirmPasswordEditText, "abc");
		click(c, R.id.CreateButton);
		assertEquals("Please enter a display name", toast());
		type(c, R.id.CreateDisplayNameEditText, "Bob");
		click(c, R.id.CreateButton);
		toastStarts("The e-mail address you entered isn't a valid e-mail.");
		type(c, R.id.UsernameEditText, "bob@parkguide.example");
		click(c, R.id.CreateButton);
		toastStarts("The password you gave us is just a wee bit too simple.");
		assertFalse(User.IsDioLoggedIn(app));
		assertTrue(shown(c, R.id.createAccountScrollView));

		// A six-character password passes, and the account is created. Skip then closes the screen
		// without uploading, so the server holds no image.
		type(c, R.id.PasswordEditText, "abcdef");
		type(c, R.id.ConfirmPasswordEditText, "abcdef");
		click(c, R.id.CreateButton);
		click(c, R.id.SkipButton);
		assertTrue(c.isFinishing());
		assertTrue(server.images.isEmpty());
		// The new account stays logged in, and the settings screen opens on change-password with
		// its username and display name.
		s = settings();
		assertTrue(shown(s, R.id.changePasswordScrollView));
		assertEquals("bob@parkguide.example", text(s, R.id.UsernameTextView));
		assertEquals("Bob", text(s, R.id.DisplayNameEditText));
	}

	@Test
	public void aFailedLogInKeepsTheFacebookIdentityAndResetNeedsAKnownUsername() throws Exception {
		Facebook.setIdentity("fb-5", "Flo");
		SocialSettingsActivity s = settings();
		// The Facebook sign-in comes first, so fb_uid and user_uid both hold the Facebook uid
		// during the failed attempts below.
		facebook(s);
		type(s, R.id.UsernameEditText, "nobody@parkguide.example");
		click(s, R.id.ForgotPasswordButton);
		// Confirming a reset for an unknown username ends in a not-found toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("We couldn't find an account for nobody@parkguide.example.", toast());
		type(s, R.id.PasswordEditText, "welcome1");
		click(s, R.id.LoginButton);
		// A failed login leaves both Facebook keys as they were and logs no account in.
		toastStarts("It looks like you entered an invalid username or password.");
		assertEquals("fb-5", DIOPreferences.restoreString("user_uid", app));
		assertEquals("fb-5", DIOPreferences.restoreString("fb_uid", app));
		assertFalse(User.IsDioLoggedIn(app));
	}

	@Test
	public void facebookSignInWhileLoggedInLinksTheAccountAndSignOutKeepsIt() throws Exception {
		// With an account already logged in, a Facebook sign-in links to that account instead of
		// making a new one. user_uid and the display name stay the same.
		signedInAsGuide();
		Facebook.setIdentity("fb-9", "Gus");
		SocialSettingsActivity s = settings();
		facebook(s);
		assertEquals("guide-uid-0001", DIOPreferences.restoreString("user_uid", app));
		assertEquals("fb-9", user("guide-uid-0001").getString("FacebookUid"));
		assertEquals("Park Guide", user("guide-uid-0001").getString("DisplayName"));
		// Signing out clears fb_uid only and leaves the account logged in.
		facebook(s);
		assertEquals("guide-uid-0001", DIOPreferences.restoreString("user_uid", app));
		assertEquals("", DIOPreferences.restoreString("fb_uid", app));
	}

	/** Taps the Facebook button and waits for the stand-in's answer: sign-in stores fb_uid, sign-out clears it. */
	void facebook(Activity s) throws Exception {
		// The direction is read before the tap: an empty fb_uid means this tap signs in.
		boolean signIn = DIOPreferences.restoreString("fb_uid", app).isEmpty();
		click(s, R.id.FacebookLoginButton);
		// Waits until the emptiness of fb_uid flips. The following settle then runs the
		// main-thread work the answer posted.
		until(() -> DIOPreferences.restoreString("fb_uid", app).isEmpty() != signIn);
		settle();
	}

	/**
	 * The keys that together mark an account as logged in, for the seeded server user.
	 */
	void signedInAsGuide() {
		DIOPreferences.saveString("user_uid", "guide-uid-0001", app);
		DIOPreferences.saveString("dio_uid", "guide-dio-0001", app);
		DIOPreferences.saveString("username", "guide@parkguide.example", app);
	}

	/** Answers the PhotoSelectorActivity that from started with an image from the gallery. */
	static void pickPhoto(Activity from) throws Exception {
		// Takes the intent the caller started, checks its target and builds the picker by hand,
		// because Robolectric only records started activities.
		Intent pick = shadowOf(from).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
		Intent gallery = shadowOf(picker).getNextStartedActivity();
		// The picker's gallery request is answered with a content Uri, as a gallery would answer.
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		// The picker's result is passed back with the intent that started it, so the caller
		// matches it to its request; settle then lets the upload finish.
		shadowOf(from).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}
}
