/*
 * Drives the site options screen from the site map under Robolectric. options() opens it from the
 * map and takes the map's lifecycle to stopped, and back() closes it and replays how the map
 * returns to the front with the options' result code. One test checks that ticked point kinds and
 * the satellite choice become map overlays and are ticked again when the screen is reopened. The
 * other checks that unticking the kind whose point is selected closes the map's balloon and turns
 * the list back to events.
 */
package com.obbelio.tracking.android.activity.siteoption;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.google.android.maps.Overlay;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.site.SiteActivity;
import com.obbelio.tracking.android.activity.site.SiteTestSupport;
import com.obbelio.tracking.android.activity.sitelist.SiteListActivity;
import com.obbelio.tracking.android.activity.sitemap.SiteMapActivity;
import com.obbelio.tracking.android.activity.sitemap.SitePointOverlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteOptionTest extends SiteTestSupport {

	@Test
	public void chosenKindsAreSavedShownOnTheMapAndRestored() throws Exception {
		open("quebec");
		SiteMapActivity m = map();
		SiteOptionActivity o = options(m);
		assertEquals("Site options", text(o.getWindow().getDecorView(), R.id.headerTitle));
		assertFalse(checked(o, R.id.chbHotel));
		assertTrue(checked(o, R.id.radioMap));
		o.findViewById(R.id.chbHotel).performClick();
		o.findViewById(R.id.chbAtm).performClick();
		o.findViewById(R.id.radioSatellite).performClick();
		back(m, o);
		List<String> shown = new ArrayList<String>();
		// Each overlay is a SitePointOverlay; its item value and item count make one entry, so
		// "hotel 3" means three hotel points.
		for (Overlay overlay : m.getMapView().getOverlays()) {
			shown.add(((SitePointOverlay<?>) overlay).getItemValue() + " " + ((SitePointOverlay<?>) overlay).size());
		}
		// The event overlay comes first and the ticked kinds follow it; bar has no overlay because
		// it was never ticked.
		assertEquals(List.of("event 4", "hotel 3", "atm 3"), shown);
		o = options(m);
		assertTrue(checked(o, R.id.chbHotel) && checked(o, R.id.chbAtm) && checked(o, R.id.radioSatellite));
		assertFalse(checked(o, R.id.chbBar) || checked(o, R.id.radioMap));
	}

	@Test
	public void uncheckingTheSelectedKindClearsTheSelection() throws Exception {
		SiteActivity a = open("quebec");
		SiteListActivity l = list();
		l.findViewById(R.id.radioSiteBtnHotel).performClick();
		// Lets the list reload for the hotel tab before its rows are tapped.
		shadowOf(l.getMainLooper()).idle();
		// Row 1 of the hotel list opens its point on the map, where the balloon is the map view's
		// first child.
		l.getListView().getChildAt(1).performClick();
		SiteMapActivity m = (SiteMapActivity) a.getCurrentActivity();
		assertEquals("Hotel Champlain", text(m.getMapView().getChildAt(0), R.id.balloon_item_title));
		SiteOptionActivity o = options(m);
		assertTrue(checked(o, R.id.chbHotel));
		o.findViewById(R.id.chbHotel).performClick();
		back(m, o);
		// No children left means the balloon was closed along with the unticked kind.
		assertEquals(0, m.getMapView().getChildCount());
		// With no kind selected, the list shows events again.
		assertEquals("Race village", text(list().getListView().getChildAt(0), R.id.txtSiteListTitle));
	}

	private SiteOptionActivity options(SiteMapActivity m) {
		m.findViewById(R.id.btn_site_options).performClick();
		// Pause and stop site, since the options screen covers it; back() undoes this with restart
		// and resume.
		site.pause().stop();
		return next(m, SiteOptionActivity.class);
	}

	/** Back from the options: the map gets the result it asked for, then comes to the front. */
	private void back(SiteMapActivity m, SiteOptionActivity o) {
		o.onBackPressed();
		assertTrue(o.isFinishing());
		site.restart();
		// Only the options' result code comes back, with no data; the reopen at the end of the
		// first test shows the choices survive anyway.
		shadowOf(m).receiveResult(new Intent(m, SiteOptionActivity.class), shadowOf(o).getResultCode(), null);
		site.resume();
	}

	private static boolean checked(Activity a, int id) {
		// CompoundButton covers both the check boxes and the radio buttons asked about.
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}
}
