/*
 * Wraps one private SharedPreferences file, named by KEY, for flags, strings and last-seen
 * timestamps. The save methods commit synchronously and return the commit result, and the restore
 * methods fall back to false or the empty string for absent keys. UpdateDate stores the current
 * time under a key as formatted text. IsDateNewerThanSaved later parses that text back and
 * compares it with a server date, which is how news and discussion freshness is tracked.
 */
package com.cyvevia.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DIOPreferences {

	/**
	 * Public key names that callers pass to the save and restore methods.
	 */
	public static final String USERNAME = "username";
	public static final String DIO_UID = "dio_uid";
	public static final String USER_ID = "user_id";
	public static final String AVATAR_URL = "avatar_url";
	public static final String FILTER_NOTICE = "FilterNoticeDisplayed";
	public static final String SORT_NOTICE = "SortNoticeDisplayed";
	public static final String ITINERARY_NOTICE = "ItineraryNoticeDisplayed";
	public static final String DISPLAY_NAME = "display_name";
	public static final String INSTALL_UID = "install_uid";
	public static final String USER_UID = "user_uid";
	public static final String FB_NAME = "fb_name";
	public static final String FB_UID = "fb_uid";
	public static final String FB_WAITTIMEPOST = "fb_wait_times";
	public static final String FB_RATINGSPOST = "fb_ratings";

	/**
	 * Timestamp keys stay private; callers go through the news and discussion wrappers below.
	 */
	private static final String NEWS_DATE = "newslastupdated";
	private static final String DISCUSSION_DATE = "discussionslastupdated";


	private static final String KEY = "dio-session";
	
	

	public static boolean saveBool(String key, boolean value, Context context) {

		SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(key, value);

		// commit writes synchronously and returns false if the write failed.
		return editor.commit();
	}

	public static boolean restoreBool(String key, Context context) {

		SharedPreferences savedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// Absent keys read as false, so any opt-in stays off until saveBool stores true.
		boolean result = savedPreferences.getBoolean(key, false);

		return result;
	}

	public static boolean saveString(String key, String value, Context context) {

		SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(key, value);

		return editor.commit();
	}

	public static String restoreString(String key, Context context) {

		SharedPreferences savedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String result = savedPreferences.getString(key, "");

		return result;
	}

	public static void clear(Context context) {
		// Clearing removes every key in the file, saved dates and Facebook opt-ins included.
		SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.clear();
		editor.commit();
	}

	public static void UpdateNewsDate(Context context) {

		UpdateDate(context, NEWS_DATE);
	}

	public static void UpdateDiscussionDate(Context context) {

		UpdateDate(context, DISCUSSION_DATE);
	}

	public static void UpdateDate(Context context, String keyName) {

		Date currentDate = new Date();

		// This pattern and locale must match the ones parsed in IsDateNewerThanSaved.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);

		saveString(keyName, dateFormat.format(currentDate), context);
	}

	public static boolean IsDateNewerThanSaved(Context context, String keyName, Date lastUpdated) {
		
		boolean result = false;
		
		// A null server date is never treated as newer.
		if (lastUpdated != null) {
			
			SharedPreferences savedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
			String savedDateString = savedPreferences.getString(keyName, "");

			// if no date has been saved yet, treat the item as newer
			if (savedDateString.equals("")) {
				result = true;
			} else {

				Date savedDate = null;

				try {
					savedDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).parse(savedDateString);

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// An unparseable stored value is logged and treated like a missing one, so the
				// item counts as newer.
				if (savedDate == null) {
					result = true;
				} else {

					// The test is strictly before, so an equal timestamp returns false. The stored
					// text drops milliseconds, so a server date later in the same second still
					// counts as newer, e.g. saved 10:00:05 against 10:00:05.400.
					if (savedDate.before(lastUpdated)) {
						result = true;

					}
				}
			}
		}
		return result;
	}

	public static boolean IsNewsNewer(Context context, Date newsDate) {
		
		return IsDateNewerThanSaved(context, NEWS_DATE, newsDate);
	}
	
	public static boolean AreDiscussionsNewer(Context context, Date lastUpdated) {
		
		return IsDateNewerThanSaved(context, DISCUSSION_DATE, lastUpdated);
	}
}
