/*
 * Builds the site screen for a city the way the main menu does: an intent with the "city" extra,
 * then Robolectric's lifecycle steps in the order a test asks for. The site field holds the
 * controller, so map() and list() switch the tab host and return its current activity, and fix()
 * reaches the map tab's own context. Location is simulated on each separate LocationManager that
 * Robolectric gives a context, and every step that posts work ends by idling the main looper so
 * its results can be seen. reply() fetches the same test server the screens use, so tests can
 * build their own activity inputs.
 */
package com.obbelio.tracking.android.activity.site;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbelio.tracking.android.BackendTestSupport;
import com.obbelio.tracking.android.activity.sitelist.SiteListActivity;
import com.obbelio.tracking.android.activity.sitemap.SiteMapActivity;
import com.obbelio.tracking.android.util.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Opens a site screen as the main menu does, with a new process's location state. */
public abstract class SiteTestSupport extends BackendTestSupport {

	/**
	 * Set by create(); every later lifecycle step and tab switch goes through this controller.
	 */
	protected ActivityController<SiteActivity> site;

	/** Builds the site screen for the city; create() only, nothing received yet. */
	protected SiteActivity create(String city) throws Exception {
		// A race offset of 0 is enough here; site screens read site data, not race timing.
		startBackend(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteActivity.class).putExtra("city", city);
		// Only create() runs, so a test can check the state before start and resume send any
		// requests.
		site = Robolectric.buildActivity(SiteActivity.class, intent).create();
		return site.get();
	}

	/** The site screen once its list tab is there. */
	protected SiteActivity open(String city) throws Exception {
		SiteActivity a = create(city);
		site.start().postCreate(null).resume().visible();
		// The list tab is added only when the options arrive, so two tabs show the screen is
		// ready.
		waitFor(a, () -> a.getTabWidget().getTabCount() == 2);
		return a;
	}

	protected SiteMapActivity map() {
		site.get().getTabHost().setCurrentTab(0);
		return (SiteMapActivity) site.get().getCurrentActivity();
	}

	protected SiteListActivity list() {
		site.get().getTabHost().setCurrentTab(1);
		// Switching tabs posts work to the main looper; idling runs it so the list is filled
		// before it is returned.
		shadowOf(site.get().getMainLooper()).idle();
		return (SiteListActivity) site.get().getCurrentActivity();
	}

	/** Location on or off for the whole device (GPS included). */
	protected static void gps(boolean on) {
		// The setting is changed on the application's LocationManager, the one the code uses to
		// decide whether location is on.
		shadowOf(locationManager(RuntimeEnvironment.getApplication())).setLocationEnabled(on);
	}

	private static LocationManager locationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix from each location manager (Robolectric gives each context its own): the app's, the map's, the given screens'. */
	protected void fix(double lat, double lng, Context... screens) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(locationManager(RuntimeEnvironment.getApplication())).simulateLocation(l);
		// "Map" is the map tab's id in the local activity manager; its context has its own
		// LocationManager that also needs the fix.
		shadowOf(locationManager(site.get().getLocalActivityManager().getActivity("Map"))).simulateLocation(l);
		for (Context c : screens) shadowOf(locationManager(c)).simulateLocation(l);
		// Idling delivers the location callbacks, so lists and maps are sorted or moved before the
		// caller checks them.
		shadowOf(site.get().getMainLooper()).idle();
	}

	/** A reply of the site server (path after the host), parsed as the service parses it. */
	protected static <T> T reply(String path, Class<T> type) throws Exception {
		// The response is parsed with Gson into the same model types the screens get, for tests
		// that build activities by hand.
		return new Gson().fromJson(HttpUtil.executeHttpGetData("http://tracking.example/" + path), type);
	}

	protected static String text(View root, int id) {
		// The root must contain a TextView with this id; otherwise the cast or the null view
		// fails.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
