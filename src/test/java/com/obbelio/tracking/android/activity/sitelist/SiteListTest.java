package com.obbelio.tracking.android.activity.sitelist;

import android.view.View;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.site.SiteActivity;
import com.obbelio.tracking.android.activity.site.SiteTestSupport;
import com.obbelio.tracking.android.activity.sitemap.InfoDetailActivity;
import com.obbelio.tracking.android.activity.sitemap.SiteMapActivity;
import com.obbelio.tracking.android.model.OptionsPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteListTest extends SiteTestSupport {

	private static final int[] KINDS = {R.id.radioSiteBtnEvent, R.id.radioSiteBtnHotel, R.id.radioSiteBtnRestaurant,
			R.id.radioSiteBtnBar, R.id.radioSiteBtnParking, R.id.radioSiteBtnAtm};

	@Test
	public void listShowsEventsAndPlacesAndOpensMapPointAndInfo() throws Exception {
		SiteActivity a = open("quebec");
		SiteListActivity l = list();
		assertTrue(text(row(l, 0), R.id.txtSiteListAdress).startsWith("Race village on "));
		String[] first = {"Race village", "Hotel du Vieux-Port", "Restaurant du Vieux-Port", "Bar du Vieux-Port",
				"Parking du Vieux-Port", "ATM du Vieux-Port"};
		for (int i = KINDS.length - 1; i >= 0; i--) {
			assertEquals(first[i], title(show(l, KINDS[i]), 0));
		}
		row(l, 1).findViewById(R.id.site_list_show_detail).performClick();
		assertEquals("Concert on the Plains", text(next(l, InfoDetailActivity.class).getWindow().getDecorView(), R.id.txtSiteInfoTitle));
		row(l, 2).performClick();
		assertEquals(0, a.getTabHost().getCurrentTab());
		assertEquals("Fireworks", text(((SiteMapActivity) a.getCurrentActivity()).getMapView().getChildAt(0), R.id.balloon_item_title));
	}

	@Test
	public void fixSortsTheListsByDistanceAsOnTheMap() throws Exception {
		SiteActivity a = open("quebec");
		SiteListActivity l = list();
		OptionsPoint.Location far = ((OptionsPoint) show(l, R.id.radioSiteBtnHotel).getListView().getItemAtPosition(2)).getResult().getGeometry().getLocation();
		fix(far.getLat(), far.getLng());
		assertEquals("Race start", title(show(l, R.id.radioSiteBtnEvent), 0));
		assertEquals("Hotel Frontenac", title(show(l, R.id.radioSiteBtnHotel), 0));
		row(l, 0).performClick();
		assertEquals("Hotel Frontenac", text(((SiteMapActivity) a.getCurrentActivity()).getMapView().getChildAt(0), R.id.balloon_item_title));
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchDeviceGetsFrenchEventsAndPlaces() throws Exception {
		open("quebec");
		SiteListActivity l = list();
		assertEquals("Village de la course", title(l, 0));
		assertEquals("Hôtel du Vieux-Port", title(show(l, R.id.radioSiteBtnHotel), 0));
	}

	private static SiteListActivity show(SiteListActivity l, int radio) {
		l.findViewById(radio).performClick();
		shadowOf(l.getMainLooper()).idle();
		return l;
	}

	private static View row(SiteListActivity l, int i) {
		return l.getListView().getChildAt(i);
	}

	private static String title(SiteListActivity l, int i) {
		return text(row(l, i), R.id.txtSiteListTitle);
	}
}
