/*
 * Base for the app's Robolectric tests. Before each test it starts a RestServer, points the app at
 * it, grants the permissions the screens check and routes every AsyncTask through a counting
 * executor; after each test it stops the server. Helpers drive screens the way a user would:
 * launch, tap a home tile, type and click. Each action ends in settle, which runs the main looper
 * until no task is counted and the looper is idle. next pops the latest started Intent and start
 * opens it, so chained calls walk from screen to screen.
 */
package com.cyvevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import restserver.RestServer;

/**
 * Runs each test against the REST server replacement on loopback, as the app's start would, and
 * lets the app's AsyncTasks finish before the test looks at the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * A new server for each test; subclasses seed and inspect its data directly.
	 */
	protected RestServer server;
	/** AsyncTasks handed to the executor and not yet finished. */
	private static final AtomicInteger busy = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		server = RestServer.start();
		server.pointApp();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The counter is static, so it is reset before each test so that nothing left from an
		// earlier test counts as busy.
		busy.set(0);
		// Every task runs on the serial executor's thread. The count goes up before handover and
		// down in finally, so a queued task already counts as busy and a task that throws still
		// counts down.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			busy.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					busy.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits for the background work the screens started and runs what it posts to the main thread. */
	public static void settle() throws InterruptedException {
		// After 20 seconds it stops waiting without failing, and later asserts then show what
		// never finished.
		long end = System.currentTimeMillis() + 20000;
		do {
			// idle runs the work posted to the main thread, including results from background
			// tasks. That work can start new tasks, so the loop checks again.
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to run.
			Thread.sleep(5);
		} while ((busy.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** Builds the activity, shows it and lets its first requests finish. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		// setup takes the activity through create, start and resume and makes it visible; settle
		// then waits for the requests it started.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Taps the home tile that shows the drawable and returns the screen it opens. */
	public static <T extends Activity> T tile(int drawable, Class<T> type) throws Exception {
		// Starts a new home screen for every tap.
		return tile(start(DIOActivity.class, new Intent()), drawable, type);
	}

	public static <T extends Activity> T tile(Activity home, int drawable, Class<T> type) throws Exception {
		tapTile(home, drawable);
		return next(home, type);
	}

	/**
	 * Matches tiles by the drawable id each adapter item holds and clicks every match. When
	 * nothing matches, nothing is started and the later call to next fails.
	 */
	public static void tapTile(Activity home, int drawable) {
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i).equals(drawable))
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events and no IME action.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and lets what it started finish. */
	public static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	/** Starts the screen that the activity asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		// Robolectric removes the intent from its queue when it is read, so each call takes the
		// next intent that has not been handled.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("no screen was started", intent);
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The same intent starts the new screen, so its extras arrive there.
		return start(expected, intent);
	}

	/** The drawable resource an image view shows. */
	static int image(View v, int id) {
		// Compares images by the resource the drawable was created from, not by its pixels.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
