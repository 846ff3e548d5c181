/*
 * Checks the balloons on the race map for route waypoints and for media items, and the detail
 * screens they open. Each test gets a loaded map from raceMap, finds the overlay by type, centers
 * the map on an item so its pixel is on screen, and taps it. The tap inflates a balloon inside the
 * MapView, and its detail button starts the next screen, which next() returns. The media test also
 * checks that media balloons stay hidden until the multimedia option is turned on.
 */
package com.obbelio.tracking.android.activity.route;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.gson.Gson;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.activity.map.MultimediaItemizedOverlay;
import com.obbelio.tracking.android.activity.map.MultimediaOverlayItem;
import com.obbelio.tracking.android.activity.map.RouteItemizedOverlay;
import com.obbelio.tracking.android.activity.multimedia.MultimediaActivity;
import com.obbelio.tracking.android.activity.race.RaceTestSupport;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.model.WayPoint;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteAndMediaTest extends RaceTestSupport {

	@Test
	public void waypointBalloonOpensTheRouteScreen() throws Exception {
		// Two days in puts the race live, so the waypoint overlay is built from the current event.
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		RouteItemizedOverlay route = overlay(mapView, RouteItemizedOverlay.class);
		// Centering first keeps the waypoint's pixel within the map, so the tap hits it.
		mapView.getController().setCenter(route.getItem(0).getPoint());
		tap(mapView, route.getItem(0).getPoint(), 0);
		// The balloon is a child view of the MapView, which is why the name is read from mapView.
		assertEquals("Rimouski", text(mapView, R.id.map_route_name));
		mapView.findViewById(R.id.balloon_show_detail).performClick();
		RouteActivity screen = next(map, RouteActivity.class);
		assertEquals("Rimouski", text(screen, R.id.map_route_name));
		assertEquals("Leaving the estuary", text(screen, R.id.map_route_description));
		Spanned link = (Spanned) ((TextView) screen.findViewById(R.id.map_route_url)).getText();
		assertEquals("Website", link.toString());
		// The link text is "Website" but the target comes from the first URLSpan in the spanned
		// text.
		assertEquals("http://portal.example/en/route/2", link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
		ImageView image = (ImageView) screen.findViewById(R.id.map_route_image);
		// The picture loads in the background; waiting until the image is visible also shows the
		// progress spinner was hidden afterwards.
		waitFor(screen, () -> image.getVisibility() == View.VISIBLE);
		assertNotNull(image.getDrawable());
		assertEquals(View.GONE, screen.findViewById(android.R.id.progress).getVisibility());
	}

	@Test
	public void aWaypointWithoutDetailsHidesTheDetailButtonForItselfOnly() throws Exception {
		MapViewActivity map = raceMap(2 * DAY);
		MapView mapView = mapView(map);
		RouteItemizedOverlay route = overlay(mapView, RouteItemizedOverlay.class);
		// The waypoints are copied into a new list, so the insert below does not change the
		// event's own list.
		List<WayPoint> waypoints = new ArrayList<WayPoint>(event().getWaypoints());
		// a mark with a name only, before Rimouski
		waypoints.add(1, new Gson().fromJson("{\"x\":-62,\"y\":48.5,\"name\":\"Mark\"}", WayPoint.class));
		// The overlay is rebuilt from the edited list, so item 0 is the inserted mark and item 1
		// is Rimouski.
		route.setWaypoints(waypoints, map.getResources());
		for (int i = 0; i < 2; i++) {
			mapView.getController().setCenter(route.getItem(i).getPoint());
			tap(mapView, route.getItem(i).getPoint(), 0);
			// The loop checks that hiding the button for the mark does not carry over: Rimouski's
			// balloon shows it again.
			assertEquals(i == 0 ? "Mark" : "Rimouski", text(mapView, R.id.map_route_name));
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, mapView.findViewById(R.id.balloon_show_detail).getVisibility());
		}
	}

	@Test
	public void mediaBalloonsOpenThePictureOrPlayTheVideo() throws Exception {
		// A race nine days in has published media that the overlay shows.
		MapViewActivity map = raceMap(9 * DAY);
		MapView mapView = mapView(map);
		MapOptionsService options = MapOptionsService.getInstance();
		MultimediaItemizedOverlay medias = overlay(mapView, MultimediaItemizedOverlay.class);
		// A fixed zoom keeps the pixel positions of the media items the same from one run to the
		// next.
		mapView.getController().setZoom(8);
		// The URL scheme picks the kind: "http" for the first picture, "rtsp" for the first video.
		for (String kind : new String[] {"http", "rtsp"}) {
			// the first picture, then the first video
			MultimediaOverlayItem item = null;
			// The search has no upper bound, so the race data must contain items of both kinds.
			for (int i = 0; item == null; i++) {
				if (medias.getItem(i).getUrl().startsWith(kind)) item = medias.getItem(i);
			}
			mapView.getController().setCenter(item.getPoint());
			tap(mapView, item.getPoint(), 0);
			// On the first pass the option is off; once turned on it stays on, so the second pass
			// skips this branch.
			if (!options.isMultimedia()) {
				// hidden until the options screen turns them on
				assertNull(mapView.findViewById(R.id.map_multimedia_title));
				options.setMultimedia(true);
				// The same point is tapped again because the first tap opened no balloon while
				// media were hidden.
				tap(mapView, item.getPoint(), 0);
			}
			assertEquals(item.getTitle(), text(mapView, R.id.map_multimedia_title));
			mapView.findViewById(R.id.balloon_show_detail).performClick();
			MultimediaActivity screen = next(map, MultimediaActivity.class);
			assertEquals(kind.equals("http") ? "Day 2 on board Littoral" : "Day 4 on board Littoral", text(screen, R.id.map_multimedia_title));
			assertEquals("Littoral", text(screen, R.id.map_multimedia_published_by));
			// The detail screen shows the date with short date and time, unlike the header's
			// medium date.
			assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(item.getPublishedDate()),
					text(screen, R.id.map_multimedia_published_date));
			assertTrue(text(screen, R.id.map_multimedia_description).startsWith("Anne Roy: "));
			if (kind.equals("http")) {
				waitFor(screen, () -> screen.findViewById(R.id.multimedia_image).getVisibility() == View.VISIBLE);
			} else {
				// A video is not played in the app: the play button sends ACTION_VIEW with the
				// item's rtsp URL.
				screen.findViewById(R.id.multimedia_image_play).performClick();
				Intent play = shadowOf(screen).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, play.getAction());
				assertEquals(item.getUrl(), play.getDataString());
			}
		}
	}
}
