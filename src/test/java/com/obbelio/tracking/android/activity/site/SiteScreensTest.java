/*
 * Checks the site screen's loading steps for each city and its saved list options. A screen is
 * only created at first, so the loading dialog, header and single map tab can be checked before
 * any data comes in. The remaining lifecycle steps then let the options arrive and add the list
 * tab, and the tests check that the loading ends even if the data comes while the screen is
 * stopped. It also checks that saved kinds pick the list's first filter and are removed when the
 * site closes.
 */
package com.obbelio.tracking.android.activity.site;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.sitelist.SiteListActivity;
import com.obbelio.tracking.android.activity.sitemap.SiteMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SiteScreensTest extends SiteTestSupport {

	@Test
	public void siteLoadsWithHeaderAndMapThenListTabOnceOptionsArrive() throws Exception {
		// Each row is the city extra, the header title it should show, and the first entry of its
		// list.
		for (String[] city : new String[][] {{"quebec", "Quebec City", "Race village"}, {"malo", "Saint-Malo", "Finish village"}}) {
			SiteActivity a = create(city[0]);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			assertEquals(city[1], text(a.getWindow().getDecorView(), R.id.headerTitle));
			assertEquals(1, a.getTabWidget().getTabCount());
			assertTrue(a.getCurrentActivity() instanceof SiteMapActivity);
			// Going on to resume lets the options request finish, which adds the second tab and
			// closes the loading dialog.
			site.start().postCreate(null).resume().visible();
			waitFor(a, () -> a.getTabWidget().getTabCount() == 2);
			assertFalse(loading.isShowing());
			assertEquals("List", text(a.getTabWidget().getChildTabViewAt(1), R.id.tabsText));
			SiteListActivity l = list();
			assertEquals(city[2], text(l.getListView().getChildAt(0), R.id.txtSiteListTitle));
			// Closing the screen and stopping the backend lets the next city start clean, since
			// create() starts the backend again.
			site.pause().stop().destroy();
			stopBackend();
		}
	}

	@Test
	public void dataArrivingWhileTheSiteIsHiddenStillEndsTheLoading() throws Exception {
		SiteActivity a = create("quebec");
		Dialog loading = ShadowDialog.getLatestDialog();
		// The screen is paused and stopped before its data can arrive, so the reply reaches a
		// stopped screen.
		site.start().postCreate(null).resume().visible().pause().stop();
		waitFor(a, () -> a.getTabWidget().getTabCount() == 2);
		// After the screen comes back, the loading dialog must be closed even though the data came
		// while it was hidden.
		site.restart().start().resume();
		assertFalse(loading.isShowing());
	}

	@Test
	public void listOpensOnTheFirstSavedKindAndClosingTheSiteClearsThem() throws Exception {
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("save_site_option", 0);
		// Bar and ATM are both saved; the list should open on bar, the kind that comes first of
		// the two.
		saved.edit().putBoolean("bar", true).putBoolean("atm", true).putString("map_background_type", "satellite").commit();
		open("quebec");
		SiteListActivity l = list();
		assertTrue(((RadioButton) l.findViewById(R.id.radioSiteBtnBar)).isChecked());
		assertEquals("Bar du Vieux-Port", text(l.getListView().getChildAt(0), R.id.txtSiteListTitle));
		site.pause().stop().destroy();
		// Destroying the site screen must clear every saved entry, the map background type
		// included.
		assertTrue(saved.getAll().isEmpty());
	}
}
