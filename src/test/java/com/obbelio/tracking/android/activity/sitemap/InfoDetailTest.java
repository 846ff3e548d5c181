/*
 * Checks the info screen opened from the site list's detail icon for a place and for an event. It
 * shows text fields, a toast when there is no website, and a hidden phone row for events. For
 * directions it checks the toast when there is no fix, the dialog when location is off, and the
 * maps URL built from the fix or from the last known GPS location. Any browser or maps launch is
 * read as the next ACTION_VIEW intent started by the info screen.
 */
package com.obbelio.tracking.android.activity.sitemap;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.site.SiteTestSupport;
import com.obbelio.tracking.android.activity.sitelist.SiteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoDetailTest extends SiteTestSupport {

	@Test
	public void infoShowsPlaceOrEventWithWebsiteAndDirections() throws Exception {
		open("quebec");
		SiteListActivity l = list();
		// The first ATM has an address and phone but no website, which drives the toast below.
		InfoDetailActivity info = detail(l, R.id.radioSiteBtnAtm);
		View v = info.getWindow().getDecorView();
		assertEquals("ATM du Vieux-Port", text(v, R.id.txtSiteInfoTitle));
		assertEquals("38 rue Saint-Paul, Québec, QC", text(v, R.id.txtSiteDesc));
		assertEquals("+1 418-555-0140", text(v, R.id.txtSitePhoneNumber));
		assertEquals("Listings by Example Places", text(v, R.id.txtHtmlAttribution));
		v.findViewById(R.id.btnSiteWebsite).performClick();
		assertEquals(info.getString(R.string.infoDetail_no_url), ShadowToast.getTextOfLatestToast());

		info = detail(l, R.id.radioSiteBtnEvent);
		v = info.getWindow().getDecorView();
		assertEquals("Race village", text(v, R.id.txtSiteInfoTitle));
		// An event has no phone, so its phone row is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.llSiteDetailPhone).getVisibility());
		v.findViewById(R.id.btnSiteWebsite).performClick();
		assertEquals("http://portal.example/qc/en/events/1", opened(info));
		v.findViewById(R.id.btnDisplayRoute).performClick();
		// Location is on but no fix has been received yet, so directions give a toast instead of a
		// URL.
		assertEquals(info.getString(R.string.gps_location_null), ShadowToast.getTextOfLatestToast());
		// With location off, the same button asks through a dialog to turn it on.
		gps(false);
		v.findViewById(R.id.btnDisplayRoute).performClick();
		assertEquals(info.getString(R.string.gps_message_to_enable_it), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		gps(true);
		// The info screen's own LocationManager gets the fix too, since it listens on its own
		// context.
		fix(46.8, -71.2, info);
		v.findViewById(R.id.btnDisplayRoute).performClick();
		// The start address comes from the fix and the destination from the event's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=46.8,-71.2&daddr=46.81894,-71.21007", opened(info));
	}

	@Test
	public void directionsStartAtTheLastGpsFixBeforeAnyUpdate() throws Exception {
		open("quebec");
		InfoDetailActivity info = detail(list(), R.id.radioSiteBtnEvent);
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(46.7);
		last.setLongitude(-71.3);
		// Only the last known location is set, with no update sent, so the directions start from
		// this stored fix.
		shadowOf((LocationManager) info.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		info.findViewById(R.id.btnDisplayRoute).performClick();
		assertEquals("http://maps.google.com/maps?saddr=46.7,-71.3&daddr=46.81894,-71.21007", opened(info));
	}

	/** The detail icon of the first row of a kind. */
	private static InfoDetailActivity detail(SiteListActivity l, int kind) {
		l.findViewById(kind).performClick();
		shadowOf(l.getMainLooper()).idle();
		// Row 0 after the radio click is the first place of that kind in the list.
		l.getListView().getChildAt(0).findViewById(R.id.site_list_show_detail).performClick();
		return next(l, InfoDetailActivity.class);
	}

	private static String opened(InfoDetailActivity info) {
		// Pops the next intent the info screen started and checks it opens a view, returning its
		// URL.
		Intent i = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}
}
