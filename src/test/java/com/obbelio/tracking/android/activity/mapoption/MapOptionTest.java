/*
 * Checks the map options screen. Unchecking a class hides its boats, and choosing satellite
 * changes the background once the map resumes. The choices are shown again when the screen
 * reopens, the layer boxes exclude one another, and an old race enables only day/night. The
 * choices live in the MapOptionsService singleton, which carries them between the options screen
 * and the map.
 */
package com.obbelio.tracking.android.activity.mapoption;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.map.BoatItemizedOverlay;
import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.activity.race.RaceTestSupport;
import com.obbelio.tracking.android.model.CategoryInfo;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.RaceService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapOptionTest extends RaceTestSupport {

	@Test
	public void optionsListTheClassesAndTheMapShowsTheChoice() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		map.findViewById(R.id.race_map_options).performClick();
		MapOptionActivity options = next(map, MapOptionActivity.class);
		LinearLayout classes = (LinearLayout) options.findViewById(R.id.entitiesClassesLayout);
		// One checkbox per class, in the race's order; index 1 is Multihull.
		assertEquals(3, classes.getChildCount());
		CheckBox multi = (CheckBox) classes.getChildAt(1);
		assertEquals("Multihull", multi.getText().toString());
		assertTrue(multi.isChecked());
		multi.performClick();
		options.findViewById(R.id.mapOptionMapTypeSatellite).performClick();
		// back on the map
		options.finish();
		// The map applies the new options when it resumes; with Multihull hidden, 6 of the 9 boats
		// remain.
		controller.pause().resume();
		MapView mapView = mapView(map);
		BoatItemizedOverlay boats = overlay(mapView, BoatItemizedOverlay.class);
		assertEquals(6, boats.size());
		for (int i = 0; i < boats.size(); i++) {
			// Multi is the code of the class labelled Multihull.
			assertNotEquals("Multi", new RaceService().getEntity(boats.getItem(i).getId()).getCategory().getCode());
		}
		// the satellite background
		assertTrue(shadowOf(drawn(mapView)).getDescription().contains("draw color " + 0xFF2E4B3C));
		// the options show the choice again
		map.findViewById(R.id.race_map_options).performClick();
		options = next(map, MapOptionActivity.class);
		assertFalse(((CheckBox) ((LinearLayout) options.findViewById(R.id.entitiesClassesLayout)).getChildAt(1)).isChecked());
		assertTrue(((CompoundButton) options.findViewById(R.id.mapOptionMapTypeSatellite)).isChecked());
	}

	@Test
	public void oneLayerAtATimeAndOnlyDayNightForAnOldRace() {
		MapOptionsService service = MapOptionsService.getInstance();
		// reset and setOldRace(false) clear whatever earlier tests left in the singleton.
		service.reset();
		service.setOldRace(false);
		MapOptionActivity options = options();
		CheckBox dayNight = (CheckBox) options.findViewById(R.id.mapOptionDayNight);
		CheckBox wind = (CheckBox) options.findViewById(R.id.mapOptionWind);
		CheckBox media = (CheckBox) options.findViewById(R.id.mapOptionMultimedia);
		// Checking wind after day/night unchecks day/night, and multimedia does the same to wind.
		// Unchecking multimedia then leaves every layer off.
		dayNight.performClick();
		wind.performClick();
		assertFalse(dayNight.isChecked());
		assertFalse(service.isDayNight());
		assertTrue(service.isWind());
		media.performClick();
		assertFalse(wind.isChecked());
		assertFalse(service.isWind());
		assertTrue(service.isMultimedia());
		media.performClick();
		assertFalse(service.isMultimedia() || service.isWind() || service.isSwell() || service.isDayNight());
		// The old-race flag is read when the screen is built, so a new screen is needed.
		service.setOldRace(true);
		options = options();
		assertTrue(options.findViewById(R.id.mapOptionDayNight).isEnabled());
		for (int id : new int[] {R.id.mapOptionWind, R.id.mapOptionSwell, R.id.mapOptionMultimedia}) {
			assertFalse(options.findViewById(id).isEnabled());
		}
	}

	private static MapOptionActivity options() {
		// A one-class category list is enough, since this test looks only at the layer boxes.
		Intent intent = new Intent().putExtra("categories", new ArrayList<CategoryInfo>(Arrays.asList(new CategoryInfo("Class40", 1))));
		return Robolectric.buildActivity(MapOptionActivity.class, intent).setup().get();
	}
}
