package com.obbelio.tracking.android.activity.map;

import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.race.RaceTestSupport;
import com.obbelio.tracking.android.service.MapOptionsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapLayersTest extends RaceTestSupport {

	/** What a tile from the servers leaves on the map. */
	private static final String TILE = "Bitmap scaled to 256 x 256";

	@Test
	public void dayNightWindAndSwellLayersDrawTheirTilesButNotDuringPlayback() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		assertFalse(shadowOf(drawn(mapView)).getDescription().contains(TILE));
		MapOptionsService options = MapOptionsService.getInstance();
		for (int layer = 0; layer < 3; layer++) {
			// as the options screen sets them, one at a time
			options.setDayNight(layer == 0);
			options.setWind(layer == 1);
			options.setSwell(layer == 2);
			waitFor(map, () -> shadowOf(drawn(mapView)).getDescription().contains(TILE));
		}
		map.findViewById(R.id.startTimelinePlayback).performClick();
		assertFalse(shadowOf(drawn(mapView)).getDescription().contains(TILE));
	}
}
