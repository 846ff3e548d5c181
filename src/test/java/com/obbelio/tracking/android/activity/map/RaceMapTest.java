/*
 * Checks the race map screen built by RaceTestSupport for a race two days old: boat markers per
 * class rotated by heading, the tapped boat's balloon and track, and start and finish markers
 * opening their sites. It also covers timeline playback, centering on the fleet, and the periodic
 * refresh merging new positions. Expected values are read back from RaceService entities, so the
 * map is compared with the data instead of fixed numbers.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.boatinfo.BoatInfoActivity;
import com.obbelio.tracking.android.activity.race.RaceTestSupport;
import com.obbelio.tracking.android.activity.site.SiteActivity;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RaceMapTest extends RaceTestSupport {

	@Test
	public void boatsShowByClassTurnedByHeadingAndTheTappedOneShowsItsTrackAndInfo() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		BoatItemizedOverlay boats = overlay(mapView, BoatItemizedOverlay.class);
		// Nine boats, all shown under the default options.
		assertEquals(9, boats.size());
		for (int i = 0; i < boats.size(); i++) {
			BoatOverlayItem item = boats.getItem(i);
			Entity boat = new RaceService().getEntity(item.getId());
			// Index 48 is the newest position of a race two days old, one per hour from index 0 at
			// the start.
			Status status = boat.getStatuses().get(48);
			// The item holds degrees times 1E6 as an int, so the float latitude is scaled and
			// truncated the same way.
			assertEquals((int) (status.getY() * 1E6F), item.getPoint().getLatitudeE6());
			Bitmap marker = ((BitmapDrawable) item.getMarker(0)).getBitmap();
			// Marker resources are named img_marker_, then the lower-case class code, then
			// _ship_on for the selected boat or _ship_off for all others.
			String state = boat.getId() == BoatItemizedOverlay.selectedId ? "_ship_on" : "_ship_off";
			assertEquals("img_marker_" + boat.getCategory().getCode().toLowerCase() + state,
					map.getResources().getResourceEntryName(shadowOf(shadowOf(marker).getCreatedFromBitmap()).getCreatedFromResId()));
			// The marker's matrix must rotate by the heading; the trailing space stops rotate=12
			// from matching rotate=121.
			assertTrue(shadowOf(shadowOf(marker).getCreatedFromMatrix()).getDescription().contains("rotate=" + status.getDirection() + " "));
		}
		BoatOverlayItem boat = boats.getItem(8);
		// Offset 0: the tap lands on the boat's own point.
		tap(mapView, boat.getPoint(), 0);
		assertEquals(boat.getName(), text(mapView, R.id.map_entity_name));
		assertEquals(boat.getLeader(), text(mapView, R.id.map_entity_navigator));
		// one track, the selected boat's, which ends at the boat
		Canvas drawn = drawn(mapView);
		// A single painted path means tracks of unselected boats are not drawn.
		assertEquals(1, shadowOf(drawn).getPathPaintHistoryCount());
		List<ShadowPath.Point> track = shadowOf(shadowOf(drawn).getDrawnPath(0)).getPoints();
		Point at = mapView.getProjection().toPixels(boat.getPoint(), null);
		// The last path point is a LINE_TO at the boat's pixel position.
		assertEquals(new ShadowPath.Point(at.x, at.y, ShadowPath.Point.Type.LINE_TO), track.get(track.size() - 1));
		mapView.findViewById(R.id.balloon_show_detail).performClick();
		assertEquals(boat.getName(), text(next(map, BoatInfoActivity.class), R.id.txtInfoHeader));
	}

	@Test
	public void startAndFinishMarkersOpenTheirSites() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		StartFinishItemizedOverlay sites = overlay(mapView, StartFinishItemizedOverlay.class);
		String[] cities = {"quebec", "malo"};
		for (int i = 0; i < 2; i++) {
			// Centering first brings the marker on screen so the tap reaches it.
			mapView.getController().setCenter(sites.getItem(i).getPoint());
			// Quebec's marker lies left of its point, Saint-Malo's right
			tap(mapView, sites.getItem(i).getPoint(), i == 0 ? -8 : 8);
			// Each tap must start SiteActivity with that site's city.
			Intent site = shadowOf(map).getNextStartedActivity();
			assertEquals(SiteActivity.class.getName(), site.getComponent().getClassName());
			assertEquals(cities[i], site.getStringExtra("city"));
		}
	}

	@Test
	public void timelinePlaysThePositionsFromTheStartToTheNewest() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		SeekBar timeline = timeline(map);
		View container = map.findViewById(R.id.timelineContainer);
		// The timeline button shows the container, with the slider at the newest position, 48.
		map.findViewById(R.id.race_map_timeline).performClick();
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(48, timeline.getProgress());
		map.findViewById(R.id.startTimelinePlayback).performClick();
		// Playback restarts from position 0.
		assertEquals(0, timeline.getProgress());
		// After 250 ms the slider is at 3, and the header date and the first boat's longitude both
		// match position 3, three hours after the begin date.
		shadowOf(map.getMainLooper()).idleFor(Duration.ofMillis(250));
		// ticDefault / ticMin positions a step, the boats and the date follow
		assertEquals(3, timeline.getProgress());
		assertEquals(date(event().getDateBeginMillis() + 3 * 3600000), header());
		Entity first = event().getEntities().get(0);
		GeoPoint at = overlay(mapView(map), BoatItemizedOverlay.class).getItem(0).getPoint();
		assertEquals((int) (first.getStatuses().get(3).getX() * 1E6F), at.getLongitudeE6());
		// Five more seconds play to the end, where playback stops by itself and unchecks its
		// toggle.
		shadowOf(map.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(48, timeline.getProgress());
		assertFalse(((ToggleButton) map.findViewById(R.id.startTimelinePlayback)).isChecked());
		map.findViewById(R.id.timelineContainerHide).performClick();
		assertEquals(View.INVISIBLE, container.getVisibility());
	}

	@Test
	public void centerOnFleetBringsEveryBoatIntoView() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		// Zoom 10 centered on 0,0 moves the view away from the fleet before the button is pressed.
		mapView.getController().setZoom(10);
		mapView.getController().setCenter(new GeoPoint(0, 0));
		map.findViewById(R.id.race_map_flotte).performClick();
		BoatItemizedOverlay boats = overlay(mapView, BoatItemizedOverlay.class);
		for (int i = 0; i < boats.size(); i++) {
			Point at = mapView.getProjection().toPixels(boats.getItem(i).getPoint(), null);
			// Strict bounds: every boat must fall inside the view's pixel area, not on its edge.
			assertTrue(at.x > 0 && at.x < mapView.getWidth() && at.y > 0 && at.y < mapView.getHeight());
		}
	}

	@Test
	public void newPositionsAreMergedEveryMinute() throws Exception {
		// the next position comes 8 s after the backend starts, after the first load
		MapViewActivity map = raceMap(2 * DAY + 3600000 - 8000);
		// max is the last timeline index before the refresh.
		SeekBar timeline = timeline(map);
		int max = timeline.getMax();
		// Each check advances the looper's scheduler by a minute, which fires the periodic
		// refresh, while real time lets the backend reach its next position.
		waitFor(map, () -> {
			shadowOf(map.getMainLooper()).idleFor(Duration.ofSeconds(60));
			return timeline.getMax() > max;
		});
		// Exactly one step is added, and the slider moves to it.
		assertEquals(max + 1, timeline.getMax());
		assertEquals(max + 1, timeline.getProgress());
		assertEquals(date(event().getLastUpdateDateMillis()), header());
		for (Entity boat : event().getEntities()) {
			// Positions run from 0 to max + 1, hence max + 2 statuses per boat.
			assertEquals(max + 2, boat.getStatuses().size());
		}
	}
}
