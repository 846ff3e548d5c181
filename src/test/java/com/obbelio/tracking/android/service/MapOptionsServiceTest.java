/*
 * Checks MapOptionsService.reset() on a fresh singleton, cleared by reflection so no earlier
 * test's options remain. Three classes are set with only class 2 shown, and every layer and the
 * old-race flag are on. After reset the list passed in holds all three classes, the layers are
 * off, the change flag is set, and the old-race flag is kept.
 */
package com.obbelio.tracking.android.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

public class MapOptionsServiceTest {

	@Test
	public void resetShowsEveryClassAndNoLayerButKeepsTheOldRace() {
		ReflectionHelpers.setStaticField(MapOptionsService.class, "instance", null);
		MapOptionsService o = MapOptionsService.getInstance();
		o.setAllClasses(new ArrayList<Integer>(Arrays.asList(1, 2, 3)));
		List<Integer> shown = new ArrayList<Integer>(Arrays.asList(2));
		o.setActiveClasses(shown);
		o.setSatellite(true);
		o.setWind(true);
		o.setSwell(true);
		o.setDayNight(true);
		o.setMultimedia(true);
		o.setOldRace(true);
		o.reset();
		// Refilled in place: holders of the list see every class
		assertEquals(Arrays.asList(1, 2, 3), shown);
		assertSame(shown, o.getActiveClasses());
		assertFalse(o.isSatellite() || o.isWind() || o.isSwell() || o.isDayNight() || o.isMultimedia());
		assertTrue(o.isConfigChanged());
		assertTrue(o.isOldRace());
	}
}
