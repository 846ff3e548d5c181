/*
 * Drives the app the way a user reaches a race: start the test backend, run the splash screen,
 * take the main menu it opens, click the race button that is shown, and build RaceActivity from
 * the intent that click fired. openRace stores the controller and activity in shared fields, so
 * header() and the tests read whatever screen was opened last. raceMap adds acknowledging the
 * old-race notice and waiting for data. The static helpers find views and overlays, format dates
 * the way the header does, tap the map at a geographic point and draw it.
 */
package com.obbelio.tracking.android.activity.race;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obbelio.tracking.android.BackendTestSupport;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.main.MainActivity;
import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.activity.splash.SplashActivity;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.model.Event;

import java.text.DateFormat;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Opens the race screen as a user does (splash, main menu, race button) and reads what it shows. */
public abstract class RaceTestSupport extends BackendTestSupport {

	/**
	 * Set by openRace; tests use it to drive later lifecycle steps of the same race screen.
	 */
	protected ActivityController<RaceActivity> controller;
	protected RaceActivity race;

	/** The main menu of a race started this long ago, in a fresh process. */
	protected MainActivity main(long raceAgoMillis) throws Exception {
		// The backend must run before the splash is built, since the splash starts fetching when
		// it is created.
		startBackend(raceAgoMillis);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash moves on by starting another activity, so polling for that intent tells when
		// it is done.
		waitFor(splash, () -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash, MainActivity.class);
	}

	/** Taps the race button of the main menu and opens the race screen. */
	protected RaceActivity openRace(MainActivity main) {
		// Which button is shown depends on whether the race is before, during or after; each
		// visible one is clicked, and getNextStartedActivity below takes the first intent started.
		for (int id : new int[] {R.id.btnRaceMapBefore, R.id.btnRaceMapLive, R.id.btnRaceMapAfter}) {
			if (main.findViewById(id).getVisibility() == View.VISIBLE) main.findViewById(id).performClick();
		}
		// setup() takes the race screen through create, start, postCreate, resume and visible in
		// one call.
		controller = Robolectric.buildActivity(RaceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return race = controller.get();
	}

	/** The race map once the data arrived (the old-race notice acknowledged). */
	protected MapViewActivity raceMap(long raceAgoMillis) throws Exception {
		openRace(main(raceAgoMillis));
		// For an old race, loading waits for the notice, so its positive button must be clicked
		// before the wait below can end.
		if (MapOptionsService.getInstance().isOldRace()) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		MapViewActivity map = (MapViewActivity) race.getCurrentActivity();
		// A timeline maximum above zero is the sign that race positions have arrived.
		waitFor(race, () -> timeline(map).getMax() > 0);
		return map;
	}

	protected static SeekBar timeline(Activity map) {
		return (SeekBar) map.findViewById(R.id.timeline);
	}

	protected static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.map_view);
	}

	/** The race as the app read it (one event, shared by every RaceService). */
	protected static Event event() {
		return new RaceService().getEvent();
	}

	protected String header() {
		return text(race, R.id.headerTitle);
	}

	protected static String date(long millis) {
		// Medium date with short time must match the header's format, or the string comparisons in
		// the tests fail.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
	}

	protected static String text(Object parent, int id) {
		// The parent may be an Activity or a View; any other type fails the cast.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	protected static <T extends Overlay> T overlay(MapView map, Class<T> type) {
		for (Overlay overlay : map.getOverlays()) {
			// Returns the first overlay of the type in drawing order, or null when the map has
			// none.
			if (type.isInstance(overlay)) return type.cast(overlay);
		}
		return null;
	}

	/** A finger tap on the map, dx pixels right of the point. */
	protected static void tap(MapView map, GeoPoint point, int dx) {
		// The projection maps the point to pixels for the map's current center and zoom, so
		// callers center the map first to keep the tap on screen.
		Point at = map.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x + dx, at.y, 0));
		// A down and an up 50 ms apart at the same pixel form a single tap for the map's gesture
		// handling.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x + dx, at.y, 0));
	}

	/** Draws the map; the canvas records what was drawn. */
	protected static Canvas drawn(MapView map) {
		// The bitmap takes the map's current size; Bitmap.createBitmap throws if the map has not
		// been laid out and its width or height is zero.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		return canvas;
	}
}
