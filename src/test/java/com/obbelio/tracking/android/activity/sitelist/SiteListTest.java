/*
 * Checks the site list tab: what each kind of place shows, its detail and map links, sorting by
 * distance after a GPS fix, and some edge cases. Edge cases are options arriving without events, a
 * failed event reply, lists opened with no city, and a French locale. The helpers click a kind's
 * radio button and idle the looper, then read titles from the visible rows. A row click switches
 * the tab host to the map and opens that point's balloon, which is read as the map view's first
 * child.
 */
package com.obbelio.tracking.android.activity.sitelist;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.site.SiteActivity;
import com.obbelio.tracking.android.activity.site.SiteTestSupport;
import com.obbelio.tracking.android.activity.sitemap.InfoDetailActivity;
import com.obbelio.tracking.android.activity.sitemap.SiteMapActivity;
import com.obbelio.tracking.android.model.OptionsPoint;
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.android.model.SiteEventInfo;
import com.obbelio.tracking.android.model.SiteOptionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteListTest extends SiteTestSupport {

	/**
	 * Radio buttons in the order the tests visit them; the "first" titles below are in the same
	 * order.
	 */
	private static final int[] KINDS = {R.id.radioSiteBtnEvent, R.id.radioSiteBtnHotel, R.id.radioSiteBtnRestaurant,
			R.id.radioSiteBtnBar, R.id.radioSiteBtnParking, R.id.radioSiteBtnAtm};

	@Test
	public void listShowsEventsAndPlacesAndOpensMapPointAndInfo() throws Exception {
		SiteActivity a = open("quebec");
		SiteListActivity l = list();
		assertTrue(text(row(l, 0), R.id.txtSiteListAdress).startsWith("Race village on "));
		String[] first = {"Race village", "Hotel du Vieux-Port", "Restaurant du Vieux-Port", "Bar du Vieux-Port",
				"Parking du Vieux-Port", "ATM du Vieux-Port"};
		// Going backward leaves the event list shown at the end, so the row clicks below act on
		// events.
		for (int i = KINDS.length - 1; i >= 0; i--) {
			assertEquals(first[i], title(show(l, KINDS[i]), 0));
		}
		// Row 1 of the event list has the detail icon for the concert, and row 2 a point on the
		// map.
		row(l, 1).findViewById(R.id.site_list_show_detail).performClick();
		assertEquals("Concert on the Plains", text(next(l, InfoDetailActivity.class).getWindow().getDecorView(), R.id.txtSiteInfoTitle));
		row(l, 2).performClick();
		// A row click switches the tab host to tab 0, the map.
		assertEquals(0, a.getTabHost().getCurrentTab());
		assertEquals("Fireworks", text(((SiteMapActivity) a.getCurrentActivity()).getMapView().getChildAt(0), R.id.balloon_item_title));
	}

	@Test
	public void fixSortsTheListsByDistanceAsOnTheMap() throws Exception {
		SiteActivity a = open("quebec");
		SiteListActivity l = list();
		// The third hotel's location is used as the fix so that after sorting by distance a
		// different hotel comes first.
		OptionsPoint.Location far = ((OptionsPoint) show(l, R.id.radioSiteBtnHotel).getListView().getItemAtPosition(2)).getResult().getGeometry().getLocation();
		fix(far.getLat(), far.getLng());
		// The fix re-sorts every kind, not only the one shown, so the events change order too.
		assertEquals("Race start", title(show(l, R.id.radioSiteBtnEvent), 0));
		assertEquals("Hotel Frontenac", title(show(l, R.id.radioSiteBtnHotel), 0));
		// The list still shows hotels, so row 0 is now the nearest hotel and its balloon must
		// match.
		row(l, 0).performClick();
		assertEquals("Hotel Frontenac", text(((SiteMapActivity) a.getCurrentActivity()).getMapView().getChildAt(0), R.id.balloon_item_title));
	}

	@Test
	public void afterAFixAParkingRowStillSelectsItsPointOnTheMap() throws Exception {
		SiteActivity a = open("quebec");
		SiteListActivity l = list();
		OptionsPoint.Location far = ((OptionsPoint) show(l, R.id.radioSiteBtnParking).getListView().getItemAtPosition(2)).getResult().getGeometry().getLocation();
		// Clicking a row moves to the map, so list() is needed again before the fix, to go on
		// testing from the list.
		row(l, 0).performClick();
		l = list();
		fix(far.getLat(), far.getLng());
		assertEquals("Parking Frontenac", title(show(l, R.id.radioSiteBtnParking), 0));
		// After re-sorting, row 0 must still select the point it now shows, not the one that was
		// at that position before.
		row(l, 0).performClick();
		assertEquals("Parking Frontenac", text(((SiteMapActivity) a.getCurrentActivity()).getMapView().getChildAt(0), R.id.balloon_item_title));
	}

	@Test
	public void optionsBeforeEventsOpenTheListOnAnEmptyEventList() throws Exception {
		SiteActivity a = create("quebec");
		// Only the options reply is handed to the screen, as if events had not arrived yet.
		a.dataReceived(reply("gp?site=qc&language=en", SiteOptionInfo.class));
		SiteListActivity l = list();
		assertTrue(((RadioButton) l.findViewById(R.id.radioSiteBtnEvent)).isChecked());
		assertEquals(0, l.getListView().getCount());
	}

	@Test
	public void afterAFailedEventReplyAFixSortsTheEventsTheListWasOpenedWith() throws Exception {
		open("quebec");
		SiteListActivity l = list();
		// Row 3 of the event list is kept so the fix can be made at that event's place.
		Point last = (Point) l.getListView().getItemAtPosition(3);
		// A null event reply must not empty the list: the events it was opened with stay and get
		// sorted.
		l.dataReceived((SiteEventInfo) null);
		// The point's y is passed as latitude and its x as longitude.
		fix(last.getY(), last.getX());
		assertEquals("Race start", title(show(l, R.id.radioSiteBtnEvent), 0));
	}

	@Test
	public void quebecPlacesShowTheListingsFooterOnceAndAListWithNoCityNone() throws Exception {
		open("quebec");
		SiteListActivity l = list();
		// Hotel then bar are shown in turn, and the footer must still be there just once, not once
		// per kind.
		show(show(l, R.id.radioSiteBtnHotel), R.id.radioSiteBtnBar);
		assertEquals(1, l.getListView().getFooterViewsCount());
		// With no "city" extra the list is built straight from the two replies; events and places
		// still show, without a footer.
		Intent noCity = new Intent(RuntimeEnvironment.getApplication(), SiteListActivity.class)
				.putExtra("siteEvent", reply("poi?site=qc&language=en", SiteEventInfo.class))
				.putExtra("siteOption", reply("gp?site=qc&language=en", SiteOptionInfo.class));
		l = Robolectric.buildActivity(SiteListActivity.class, noCity).setup().get();
		assertEquals("Race village", title(show(l, R.id.radioSiteBtnEvent), 0));
		assertEquals("Hotel du Vieux-Port", title(show(l, R.id.radioSiteBtnHotel), 0));
		assertEquals(0, l.getListView().getFooterViewsCount());
	}

	/**
	 * The French qualifier changes the device locale, and the titles checked are the French
	 * versions.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void frenchDeviceGetsFrenchEventsAndPlaces() throws Exception {
		open("quebec");
		SiteListActivity l = list();
		assertEquals("Village de la course", title(l, 0));
		assertEquals("Hôtel du Vieux-Port", title(show(l, R.id.radioSiteBtnHotel), 0));
	}

	/**
	 * Clicking a radio button posts the list change, so the looper is idled before the list is
	 * read.
	 */
	private static SiteListActivity show(SiteListActivity l, int radio) {
		l.findViewById(radio).performClick();
		shadowOf(l.getMainLooper()).idle();
		return l;
	}

	/**
	 * getChildAt counts visible rows, so index i is the i-th row on screen and not always the
	 * adapter position.
	 */
	private static View row(SiteListActivity l, int i) {
		return l.getListView().getChildAt(i);
	}

	private static String title(SiteListActivity l, int i) {
		return text(row(l, i), R.id.txtSiteListTitle);
	}
}
