/*
 * Base for Robolectric tests that run the app against a local BackendStandIn over real HTTP.
 * startBackend launches the server, routes the JVM's plain HTTP through it with the proxy system
 * properties, and resets static app state. The @After hook stops the server. waitFor and next let
 * a test drive the main looper and follow the activities the app launches.
 */
package com.obbelio.tracking.android;

import android.app.Activity;
import android.content.Intent;

import com.obbelio.tracking.android.activity.map.BoatItemizedOverlay;
import com.obbelio.tracking.android.general.GeneralNotifyers;
import com.obbelio.tracking.android.host.ImageContent;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.android.service.SiteService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port and points the app's HTTP at it, as the README does;
 * clears the app's process-wide state between tests, as a new process would.
 */
public abstract class BackendTestSupport {

	/**
	 * Milliseconds in a day; tests pass multiples of it as how long ago the race began.
	 */
	protected static final long DAY = 24L * 60 * 60 * 1000;
	private BackendStandIn backend;

	static {
		// Runs once when the class loads, ahead of every test in any subclass.
		ImageContent.install();
	}

	/** Starts the backend with a race that began this long ago (negative: starts later). */
	protected void startBackend(long raceAgoMillis) throws Exception {
		// Port 0 takes any free port; the race start is now minus the offset, so 2 * DAY gives a
		// race two days old and -3 * DAY one that starts in three days.
		backend = BackendStandIn.start(0, System.currentTimeMillis() - raceAgoMillis);
		// Every plain HTTP request the app makes goes to this host and port as its proxy, whatever
		// host the URL names, so app URLs need no change.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		newProcess();
	}

	/** Clears the app's process-wide state, as a new process would. */
	protected static void newProcess() {
		// Static singletons cached by an earlier test in the same JVM would otherwise carry that
		// test's race and options into the next one.
		ReflectionHelpers.setStaticField(RaceService.class, "event", null);
		ReflectionHelpers.setStaticField(MapOptionsService.class, "instance", null);
		ReflectionHelpers.setStaticField(SiteService.class, "instance", null);
		ReflectionHelpers.setStaticField(GeneralNotifyers.class, "instance", null);
		BoatItemizedOverlay.selectedId = -1;
		RaceService.restoreView = false;
		RaceService.showEntityDetails = false;
	}

	@After
	public void stopBackend() {
		if (backend != null) backend.stop();
	}

	/** Runs the main looper until the condition holds (network threads run meanwhile). */
	protected static void waitFor(Activity activity, java.util.function.BooleanSupplier done) throws InterruptedException {
		// Ten-second budget; each round idles the main looper, checks the condition, then sleeps
		// 50 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(activity.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Starts the activity the given one asked for, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when the last started activity is not the expected type; when nothing was started
		// the intent is null and getComponent throws instead.
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
