/*
 * Exercises the race screen's boat list tab and the boat info screen it opens, with races of
 * different ages served by the backend. Each test builds the race map through RaceTestSupport,
 * then switches the tab host to the list. list() must run before row, view or info, since they
 * read the list field. row flattens one adapter view to text so a whole class table compares as
 * one list; info taps a row's info icon and follows the BoatInfoActivity it launches.
 */
package com.obbelio.tracking.android.activity.boatlist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.boatinfo.BoatInfoActivity;
import com.obbelio.tracking.android.activity.map.BoatItemizedOverlay;
import com.obbelio.tracking.android.activity.race.RaceTestSupport;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.model.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoatListAndInfoTest extends RaceTestSupport {

	/**
	 * Set by list(), or directly by the test that builds the list on its own; view, row and info
	 * all read it.
	 */
	private BoatListActivity list;

	@Test
	public void listShowsEachClassByRankWithItsArrowsAndLeadsToTheMapAndTheInfo() throws Exception {
		// the list follows the time shown: a day after the start
		timeline(raceMap(2 * DAY)).setProgress(24);
		// Progress 24 is the hourly position one day after the start, not the newest at 48.
		// Headers read as bare class names and boats as rank, name and optional arrow with count:
		// "2 Île d'Orléans up_arrow1" is second, up one place.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			rows.add(row(i));
		}
		assertEquals(Arrays.asList("Class40", "1 Littoral", "2 Île d'Orléans up_arrow1", "3 Cap Diamant down_arrow1",
				"Multihull", "1 Fleuve Express", "2 Saint-Laurent", "3 Ar Mor",
				"Open", "1 Grand Large up_arrow2", "2 Corsaire", "3 Remparts down_arrow2"), rows);
		// a row selects its boat on the map and opens its balloon
		view(2).performClick();
		// Row 2 is the first class's second boat, because row 0 is the header. Idling runs the
		// click's posted work, which switches to tab 0 and opens the balloon.
		shadowOf(race.getMainLooper()).idle();
		assertEquals(0, race.getTabHost().getCurrentTab());
		assertEquals("Île d'Orléans", text(mapView(race.getCurrentActivity()), R.id.map_entity_name));
		// Rank 2 with change 1 matches the up_arrow1 the same row shows in the list.
		BoatInfoActivity info = info(2);
		assertEquals("Île d'Orléans", text(info, R.id.txtInfoHeader));
		assertEquals("2", text(info, R.id.txtRankResult));
		assertEquals("1", text(info, R.id.txtPositionChange));
	}

	@Test
	public void racingBoatInfoShowsItsRaceAndTheWeatherAtTheBoat() throws Exception {
		raceMap(2 * DAY);
		list();
		BoatInfoActivity info = info(2);
		assertEquals("Cap Diamant", text(info, R.id.txtInfoHeader));
		assertEquals("Luc Gagnon", text(info, R.id.txtInfoSkipperName));
		assertEquals("2", text(info, R.id.txtRankResult));
		// Index 2 of getCompoundDrawables is the right-hand drawable, where row() reads index 0,
		// the left one.
		assertEquals("img_list_skipper_up_arrow", drawable(info.findViewById(R.id.txtRankResult), 2));
		assertEquals("1", text(info, R.id.txtPositionChange));
		assertEquals("531.7 nm", text(info, R.id.txtDistCovResult));
		assertEquals("2366.0 nm", text(info, R.id.txtDistRemainResult));
		assertEquals("25.6 nm", text(info, R.id.txtToHeadBoatResult));
		assertEquals("11 kn", text(info, R.id.txtCurSpeedResult));
		assertEquals("121° SE", text(info, R.id.txtCapResult));
		assertEquals("122° SE", text(info, R.id.txtDirectionResult));
		TextView wind = (TextView) info.findViewById(R.id.txtWindSpeedResult);
		// Weather loads separately; waiting until the wind text is non-empty avoids reading it
		// early. Its value varies, so only its shape is checked.
		waitFor(info, () -> wind.length() > 0);
		assertEquals("Weather at the boat", text(info, R.id.txtMeteo));
		assertTrue(wind.getText().toString().matches("\\d+ kn"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.llMeteoDetail).getVisibility());
	}

	@Test
	public void arrivedBoatsComeFirstRetiredLastAndTheirInfoShowsTheOutcome() throws Exception {
		// Nine days in, some boats have finished and one has retired.
		raceMap(9 * DAY);
		list();
		// no rank for the retired boat
		assertEquals(" Île d'Orléans", row(3));
		// The retired row has an empty rank, hence the leading space. Row 5, first of Multihull,
		// shows the trophee drawable with an empty count.
		assertEquals("1 Fleuve Express trophee", row(5));
		BoatInfoActivity info = info(5);
		assertEquals(View.VISIBLE, info.findViewById(R.id.llWinner).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.llGeneral).getVisibility());
		assertEquals("1", text(info, R.id.txtPositionWinnerResult));
		assertEquals("img_trophee_gold", drawable(info.findViewById(R.id.txtPositionWinnerResult), 2));
		// The row's message and the info's end date must agree, so both screens must format the
		// date the same way.
		assertEquals(text(view(5), R.id.txtBoatMessage), "Arrived on " + text(info, R.id.txtWinnerDateEndResult));
		assertEquals("7 d 2 h 27 min 35 s", text(info, R.id.txtWinnerTotalRaceResult));
		info = info(3);
		assertEquals(View.VISIBLE, info.findViewById(R.id.llAbandon).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.llWinner).getVisibility());
		assertEquals(text(view(3), R.id.txtBoatMessage), "Retired on " + text(info, R.id.txtAbandonDateEndResult));
		assertEquals("4 d 7 h 12 min 0 s", text(info, R.id.txtAbandonTotalRaceResult));
	}

	@Test
	public void oldRaceHasNoWeather() throws Exception {
		// A race that starts in three days; its info screen offers no weather.
		raceMap(-3 * DAY);
		list();
		BoatInfoActivity info = info(1);
		assertEquals("Weather not available", text(info, R.id.txtMeteo));
		assertEquals(View.GONE, info.findViewById(R.id.llMeteoDetail).getVisibility());
	}

	@Test
	public void listOpenedBeforeTheDataComesIsBuiltWhenItComes() throws Exception {
		// No raceMap here: the list activity is built straight from an intent before any race data
		// has arrived.
		startBackend(2 * DAY);
		// as after a restore: a boat selected, a position other than 0, no data yet
		BoatItemizedOverlay.selectedId = 2;
		RaceService service = new RaceService();
		// A selected boat and a nonzero position mimic restored state; the list must cope with
		// them while it has no entities yet.
		service.setCurrentPosition(3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoatListActivity.class);
		list = Robolectric.buildActivity(BoatListActivity.class, intent.putExtra("raceService", service)).setup().get();
		List<Event> received = new ArrayList<Event>();
		// Subscribing before startService makes sure the first event is captured. One received
		// event means the load finished, after which the list must show its first header.
		service.subscribe(received::add);
		service.startService();
		waitFor(list, () -> received.size() == 1);
		assertEquals("Class40", row(0));
	}

	/** The list tab's rows. */
	private ListAdapter list() {
		// Tab 1 is the list; tab 0 is the map, as the row-click check shows.
		race.getTabHost().setCurrentTab(1);
		list = (BoatListActivity) race.getCurrentActivity();
		return list.getListAdapter();
	}

	private View view(int row) {
		return list.getListAdapter().getView(row, null, list.getListView());
	}

	/** A header, or rank, name and 24-hour arrow (or trophy) with its count. */
	private String row(int row) {
		View view = view(row);
		// Headers are plain TextViews; boat rows are layouts holding several text views.
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		TextView change = (TextView) view.findViewById(R.id.txtBoatPosition);
		// Left drawable of the position change view; null when the row shows neither an arrow nor
		// a trophy.
		String arrow = drawable(change, 0);
		return text(view, R.id.txtBoatRacerPosition) + " " + text(view, R.id.txtBoatGroupName)
				+ (arrow == null ? "" : " " + arrow.replace("img_list_skipper_", "") + change.getText());
	}

	private BoatInfoActivity info(int row) {
		view(row).findViewById(R.id.iconBoatInfo).performClick();
		return next(list, BoatInfoActivity.class);
	}

	private static String drawable(View view, int side) {
		Drawable drawable = ((TextView) view).getCompoundDrawables()[side];
		// Maps the drawable back to its resource entry name through the resource id the shadow
		// recorded, so tests compare names instead of images.
		return drawable == null ? null : view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}
}
