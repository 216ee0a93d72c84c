package com.cyvevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restserver.RestServer;

/**
 * Runs each test against the REST server replacement on loopback, as the app's start would, and
 * lets the app's AsyncTasks finish before the test looks at the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected RestServer server;

	@Before
	public void startServer() throws Exception {
		server = RestServer.start();
		server.pointApp();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits for the background work the screens started and runs what it posts to the main thread. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			Thread.sleep(10);
		}
	}

	/** Builds the activity, shows it and lets its first requests finish. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the screen that the activity asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("no screen was started", intent);
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}
}
