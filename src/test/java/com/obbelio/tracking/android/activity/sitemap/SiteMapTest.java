/*
 * Checks the site map tab: its markers and balloons, the geolocate and initial view buttons, and
 * the location listeners it holds. Taps are sent to the MapView as down and up events at marker
 * pixels from the projection, then the looper is idled so the balloon shows as the map view's
 * first child. One test reads the geolocate notifier's private list by reflection and checks the
 * map is in it exactly once. Another checks that location updates are registered only while the
 * map tab is shown and removed when the screen closes.
 */
package com.obbelio.tracking.android.activity.sitemap;

import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.site.SiteTestSupport;
import com.obbelio.tracking.android.general.GeneralNotifyers;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteMapTest extends SiteTestSupport {

	/**
	 * Microdegrees for 46.817742, -71.207070, the center the initial view must come back to.
	 */
	private static final GeoPoint QUEBEC = new GeoPoint(46817742, -71207070);

	@Test
	public void markerTapOpensBalloonWhoseDetailOpensInfo() throws Exception {
		open("quebec");
		SiteMapActivity m = map();
		MapView mv = m.getMapView();
		// Overlay 0 holds the event markers, four of them for Quebec.
		SitePointOverlay<?> events = (SitePointOverlay<?>) mv.getOverlays().get(0);
		assertEquals(4, events.size());
		// The tap is 10 pixels above the marker's point, inside the marker image drawn over it.
		tap(mv, mv.getProjection().toPixels(events.getItem(0).getPoint(), null), -10);
		View balloon = mv.getChildAt(0);
		assertEquals("Race village", text(balloon, R.id.balloon_item_title));
		balloon.findViewById(R.id.balloon_show_detail).performClick();
		assertEquals("Race village", text(next(m, InfoDetailActivity.class).getWindow().getDecorView(), R.id.txtSiteInfoTitle));
		// a tap beside the markers closes the balloon
		tap(mv, new Point(mv.getWidth() - 1, mv.getHeight() - 1), 0);
		assertEquals(0, mv.getChildCount());
	}

	@Test
	public void geolocateAndInitialViewButtons() throws Exception {
		open("quebec");
		SiteMapActivity m = map();
		MapView mv = m.getMapView();
		gps(false);
		m.findViewById(R.id.btn_site_geolocation).performClick();
		assertEquals(m.getString(R.string.gps_message_to_enable_it), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		gps(true);
		// Location turned back on with a fix far enough from the city to make the map zoom out.
		fix(46.95, -71.5);
		m.findViewById(R.id.btn_site_geolocation).performClick();
		assertTrue(mv.getOverlays().get(mv.getOverlays().size() - 1) instanceof MyLocationOverlay);
		// Both the fix and the city must be on screen, so the zoom must drop below the initial 17.
		assertInView(mv, new GeoPoint(46950000, -71500000));
		assertInView(mv, QUEBEC);
		assertTrue(mv.getZoomLevel() < 17);
		m.findViewById(R.id.btn_site_initial_view).performClick();
		// The initial view button resets the zoom to 17 and centers the map exactly on the city.
		assertEquals(17, mv.getZoomLevel());
		assertEquals(QUEBEC.getLatitudeE6(), mv.getMapCenter().getLatitudeE6());
		assertEquals(QUEBEC.getLongitudeE6(), mv.getMapCenter().getLongitudeE6());
	}

	@Test
	public void clearedOverlayNoLongerTapsItsOldMarkers() throws Exception {
		open("quebec");
		MapView mv = map().getMapView();
		SitePointOverlay<?> events = (SitePointOverlay<?>) mv.getOverlays().get(0);
		// The pixel is taken before clearing, so the tap lands where the first marker used to be.
		Point at = mv.getProjection().toPixels(events.getItem(0).getPoint(), null);
		events.clear();
		tap(mv, at, -10);
		assertEquals(0, mv.getChildCount());
	}

	@Test
	public void mapListensForItsPlaceWhileShownAndLetsGoWhenClosed() throws Exception {
		open("quebec");
		SiteMapActivity m = map();
		LocationManager app = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		LocationManager own = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
		// The private list is read by reflection; the map must be in it once, with no double
		// registration.
		List<?> notified = ReflectionHelpers.getField(GeneralNotifyers.getInstance(), "notifiablesGeolocate");
		assertEquals(1, Collections.frequency(notified, m));
		assertFalse(shadowOf(app).getLocationUpdateListeners().isEmpty());
		// Switching to the list tab must remove the map's updates from the application's manager,
		// and going back must add them again.
		list();
		assertTrue(shadowOf(app).getLocationUpdateListeners().isEmpty());
		map();
		assertFalse(shadowOf(app).getLocationUpdateListeners().isEmpty());
		site.pause().stop().destroy();
		// After the screen is destroyed, the map's own LocationManager must have no listeners
		// left.
		assertTrue(shadowOf(own).getLocationUpdateListeners().isEmpty());
	}

	private static void tap(MapView mv, Point at, int dy) {
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y + dy, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y + dy, 0));
		// Down and up share one time, and idling runs the balloon work the tap posted.
		shadowOf(mv.getContext().getMainLooper()).idle();
	}

	private static void assertInView(MapView mv, GeoPoint p) {
		Point at = mv.getProjection().toPixels(p, null);
		// The point's pixel must fall inside the map's width and height, edges included at zero.
		assertTrue(at.x >= 0 && at.x < mv.getWidth() && at.y >= 0 && at.y < mv.getHeight());
	}
}
