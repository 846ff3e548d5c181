/*
 * Exercises MapUtil's fleet bounds, zoom choice and centring, the out-of-range check, and the
 * corrections that keep the view within ±180° and at zoom 3 or closer, on a 512 by 512 MapView.
 * setUp clears the MapOptionsService singleton so each test starts with no class filter. show()
 * sets the classes shown, and boat() builds an entity in a given category with one status.
 */
package com.obbelio.tracking.android.util;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.model.Category;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

	private MapView map;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(MapOptionsService.class, "instance", null);
		map = new MapView(RuntimeEnvironment.getApplication(), null);
		// The 512 px width is what the zoom and half-span numbers below are worked from.
		map.layout(0, 0, 512, 512);
	}

	private static Entity boat(int categoryId, float x, float y, int status) {
		Category c = new Category();
		ReflectionHelpers.setField(c, "id", categoryId);
		Status s = new Status();
		s.setX(x);
		s.setY(y);
		s.setStatus(status);
		Entity e = new Entity();
		e.setCategory(c);
		e.setStatuses(new ArrayList<Status>(Arrays.asList(s)));
		return e;
	}

	private static void show(Integer... classes) {
		// A null array clears the filter; the tests then expect boats of every class to count.
		MapOptionsService.getInstance().setActiveClasses(classes == null ? null : new ArrayList<Integer>(Arrays.asList(classes)));
	}

	@Test
	public void fleetBoundsCountVisibleBoatsOfShownClasses() {
		// An arrived boat counts, an abandoned one (-1) does not
		List<Entity> fleet = Arrays.asList(boat(1, -60, 45, 0), boat(1, -30, 50, 1), boat(1, -10, 40, -1), boat(2, 0, 60, 0));
		// Minimum and maximum x and y over the counted boats: x from -60 to 0, y from 45 to 60.
		// The abandoned boat's y of 40 would have lowered the minimum.
		assertArrayEquals(new float[] {-60, 45, 0, 60}, MapUtil.getFleetBounds(fleet, 0), 0);
		show(1);
		// With only class 1 shown, the class 2 boat at (0, 60) drops out.
		assertArrayEquals(new float[] {-60, 45, -30, 50}, MapUtil.getFleetBounds(fleet, 0), 0);
	}

	@Test
	public void centersOnTheFleetAtTheClosestZoom() {
		List<Entity> fleet = Arrays.asList(boat(1, -60, 45, 0), boat(1, -30, 50, 0), boat(2, 0, 60, 0));
		MapUtil.setFleetZoomLevel(map, fleet, 0);
		// The centre is the middle of the bounds: latitude (45 + 60) / 2 = 52.5°, longitude (-60 +
		// 0) / 2 = -30°, in E6 units.
		assertEquals(52500000, map.getMapCenter().getLatitudeE6());
		assertEquals(-30000000, map.getMapCenter().getLongitudeE6());
		// 7347 km wide with the margin: 2 tiles of 40075016 / 2^4 m is the closest span
		assertEquals(4, map.getZoomLevel());
		assertFalse(MapUtil.isFleetOutOfRange(map, fleet, 0));
		// Closest span, not the first that holds the distance
		assertEquals(2, MapUtil.getZoomLevel(30000000, 512));
		assertEquals(1, MapUtil.getZoomLevel(31000000, 512));

		map.getController().setCenter(new GeoPoint(0, 120000000));
		// Centred at longitude 120°, the whole fleet is off screen.
		assertTrue(MapUtil.isFleetOutOfRange(map, fleet, 0));
		// Only the class 2 boat in view
		map.getController().setCenter(new GeoPoint(60000000, 0));
		map.getController().setZoom(10);
		assertFalse(MapUtil.isFleetOutOfRange(map, fleet, 0));
		show(1);
		// With only class 1 shown, no counted boat is in view.
		assertTrue(MapUtil.isFleetOutOfRange(map, fleet, 0));
		show((Integer[]) null);
		fleet.get(2).getStatuses().get(0).setStatus(-1);
		// The filter is cleared, but the class 2 boat is now abandoned, so again nothing counted
		// is in view.
		assertTrue(MapUtil.isFleetOutOfRange(map, fleet, 0));
	}

	private boolean correct(int fromLon, int toLon) {
		map.getController().setCenter(new GeoPoint(10000000, fromLon));
		// prepare records the view before the move; make then corrects the moved view and reports
		// whether it changed anything.
		MapUtil.prepareLonLatCorrections(map);
		map.getController().setCenter(new GeoPoint(10000000, toLon));
		return MapUtil.makeLonLatCorrections(map);
	}

	@Test
	public void keepsTheViewWithinTheDateLine() {
		// Zoom 5 at 512 px: 45° wide, half-span 22.5°
		map.getController().setZoom(5);
		// Centred at 0°, the edges at ±22.5° stay inside ±180°, so nothing moves.
		assertFalse(correct(-10000000, 0));
		assertEquals(0, map.getMapCenter().getLongitudeE6());
		// Left edge past -180°: moved back so it sits at -180°
		assertTrue(correct(-150000000, -170000000));
		// -170° minus the 22.5° half-span puts the left edge at -192.5°; a centre of -180 + 22.5 =
		// -157.5° brings it back, and the latitude is kept.
		assertEquals(-157500000, map.getMapCenter().getLongitudeE6());
		assertEquals(10000000, map.getMapCenter().getLatitudeE6());
		// Right edge past +180°
		assertTrue(correct(150000000, 170000000));
		assertEquals(157500000, map.getMapCenter().getLongitudeE6());
		// Jumped across the line from the east: stays on the +180° side
		assertTrue(correct(150000000, -170000000));
		// The earlier centre of 150° decides the side, giving a centre of 180 - 22.5 = 157.5°, not
		// -157.5°.
		assertEquals(157500000, map.getMapCenter().getLongitudeE6());
		assertTrue(correct(-150000000, 170000000));
		assertEquals(-157500000, map.getMapCenter().getLongitudeE6());

		// Zoom 3 is the floor
		map.getController().setZoom(2);
		assertTrue(MapUtil.makeZoomCorrections(map));
		assertEquals(3, map.getZoomLevel());
		// Already at zoom 3, a second call changes nothing and returns false.
		assertFalse(MapUtil.makeZoomCorrections(map));
	}
}
