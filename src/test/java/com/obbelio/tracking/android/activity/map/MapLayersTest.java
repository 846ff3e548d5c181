/*
 * Checks the tile layers drawn over the race map. Each of the day/night, wind and swell options
 * makes server tiles appear, and playback hides them. A new day brings that day's tiles, and one
 * failing request does not stop the rest of its batch from drawing. A tile's presence is read from
 * the canvas description, where Robolectric records scaled bitmaps. drawAndWaitForTheTiles relies
 * on the map being invalidated when the last tile arrives.
 */
package com.obbelio.tracking.android.activity.map;

import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.map.tiles.Tile;
import com.obbelio.tracking.android.activity.map.tiles.TiledItemizedOverlay;
import com.obbelio.tracking.android.activity.race.RaceTestSupport;
import com.obbelio.tracking.android.service.MapOptionsService;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapLayersTest extends RaceTestSupport {

	/** What a tile from the servers leaves on the map. */
	private static final String TILE = "Bitmap scaled to 256 x 256";

	@Test
	public void dayNightWindAndSwellLayersDrawTheirTilesButNotDuringPlayback() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		// Before any layer option is set, no tile is drawn.
		assertFalse(shadowOf(drawn(mapView)).getDescription().contains(TILE));
		MapOptionsService options = MapOptionsService.getInstance();
		for (int layer = 0; layer < 3; layer++) {
			// as the options screen sets them, one at a time
			options.setDayNight(layer == 0);
			options.setWind(layer == 1);
			options.setSwell(layer == 2);
			// Each round turns on exactly one layer and waits for its tiles; the condition draws
			// the map again on every check.
			waitFor(map, () -> shadowOf(drawn(mapView)).getDescription().contains(TILE));
		}
		map.findViewById(R.id.startTimelinePlayback).performClick();
		// Starting playback removes the tiles at once, with no wait.
		assertFalse(shadowOf(drawn(mapView)).getDescription().contains(TILE));
	}

	@Test
	public void theSameHourOfAnotherDayShowsThatDaysTiles() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		// Hour 24 is one day before the newest hour, 48.
		timeline(map).setProgress(24);
		MapOptionsService.getInstance().setWind(true);
		drawAndWaitForTheTiles(map);
		// a day later: the wind of the day before is not shown, that day's comes
		timeline(map).setProgress(48);
		// Right after the move, hour 24's tiles must be gone, before hour 48's have loaded.
		assertFalse(shadowOf(drawn(mapView)).getDescription().contains(TILE));
		waitFor(map, () -> shadowOf(drawn(mapView)).getDescription().contains(TILE));
	}

	@Test
	public void theTilesThatArriveAreDrawnWhenOneOfTheirBatchFails() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		AtomicInteger requests = new AtomicInteger();
		// canShow is forced true, so the layer draws whatever the options say.
		TiledItemizedOverlay layer = new TiledItemizedOverlay(null, map, map) {
			protected boolean canShow(MapViewActivity activity) {
				return true;
			}

			// The first URL requested points to a missing path, so only that request fails and
			// every later one succeeds.
			protected String getUrl(Tile tile) {
				// the server has no first tile
				return "http://tracking.example/daynight" + (requests.getAndIncrement() == 0 ? "/none" : "")
						+ "?time=" + tile.getTime() + "&z=" + tile.getZ() + "&x=" + tile.getX() + "&y=" + tile.getY();
			}
		};
		mapView.getOverlays().add(layer);
		layer.setDate(new Date());
		drawAndWaitForTheTiles(map);
		assertTrue(shadowOf(drawn(mapView)).getDescription().contains(TILE));
	}

	/** Draws the map and waits for the last of the tiles it asked for, which redraws the map. */
	private static void drawAndWaitForTheTiles(MapViewActivity map) throws Exception {
		MapView mapView = mapView(map);
		// Pending looper work runs first, so the draw below is the one that asks for tiles. The
		// flag is cleared after that draw, so only a later invalidation, from arriving tiles, ends
		// the wait.
		shadowOf(map.getMainLooper()).idle();
		drawn(mapView);
		shadowOf(mapView).clearWasInvalidated();
		waitFor(map, () -> shadowOf(mapView).wasInvalidated());
	}
}
