/*
 * fix() feeds GPS fixes through the shadow LocationManager and then settles. texts(), rows() and
 * row() flatten visible views into strings to compare, and result() stands in for the system's
 * delivery of a result. The tall screen qualifier gives lists room to lay out their rows as
 * children, which are all that rows() reads.
 */
package com.cyvevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevia.data.SharedData;
import com.facebook.android.Facebook;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

/** Opens the park screens from the app's start, gives location fixes and reads what lists show. */
@Config(qualifiers = "w400dp-h2000dp")
public abstract class ParkTestBase extends AppTestBase {
	/**
	 * Starts at the wall clock when the test is constructed and advances a minute with each fix.
	 */
	private long time = System.currentTimeMillis();

	@Before
	public void resetStatics() {
		Facebook.setIdentity(null, null);
		Facebook.getFeedPosts().clear();
		SharedData.UpdateableDistanceData = null;
	}

	/** A GPS fix, a minute after the one before (so no update interval holds it back). */
	void fix(double latitude, double longitude, float accuracy) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(accuracy);
		l.setTime(time += 60000);
		// Elapsed realtime in nanoseconds mirrors the millisecond time, so the second fix lands
		// 120000 ms, or 1.2e11 ns, past the start.
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		settle();
	}

	/** The texts a view shows, in order, joined by "|". */
	static String texts(View v) {
		// A hidden view contributes nothing, including its children. Each visible TextView adds
		// its text and a bar even when empty, so "Comet Coaster||25" has an empty distance in the
		// middle.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		// Views that are neither text nor groups add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Each row of the list as texts(row), one a line. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			b.append(texts(list.getChildAt(i))).append('\n');
		return b.toString();
	}

	/** The list's row whose texts start with the text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).startsWith(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in\n" + rows(list));
	}

	static void tap(ListView list, String text) {
		View v = row(list, text);
		list.performItemClick(v, list.getPositionForView(v), 0);
	}

	/** Leaves the screen for another and comes back to it, as the system would. */
	static void pauseAndResume(Activity a) throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		settle();
	}

	/** Hands the result of the finished screen to the screen that started it, as the system would. */
	static void result(Activity child, Activity parent) throws Exception {
		// Fails unless the child has finished. The child's own intent stands in as the request
		// intent.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}
}
