/*
 * Launches the app through SplashActivity against a backend whose race starts at a chosen offset
 * from now. It then checks the main menu in the before, live and after states, the connection
 * error, and where each menu button leads. open waits for the splash to finish and builds the
 * MainActivity it asked for, so each test sees the main screen the user would.
 */
package com.obbelio.tracking.android.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbelio.tracking.android.BackendTestSupport;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.about.AboutActivity;
import com.obbelio.tracking.android.activity.partner.PartnerActivity;
import com.obbelio.tracking.android.activity.race.RaceActivity;
import com.obbelio.tracking.android.activity.site.SiteActivity;
import com.obbelio.tracking.android.activity.splash.SplashActivity;
import com.obbelio.tracking.android.activity.twitter.TwitterActivity;
import com.obbelio.tracking.android.model.Resume;
import com.obbelio.tracking.android.service.MapOptionsService;

import java.net.ServerSocket;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest extends BackendTestSupport {

	/**
	 * One hour in milliseconds.
	 */
	private static final long H = DAY / 24;

	/** Starts the app from the launcher with the race that began this long ago. */
	private MainActivity open(long raceAgo) throws Exception {
		startBackend(raceAgo);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waiting on isFinishing lets the splash's background load complete before its started
		// activity is read.
		waitFor(splash, splash::isFinishing);
		return next(splash, MainActivity.class);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startBeforeTheRaceShowsDaysLeftAndTheOldRace() throws Exception {
		// Three days and one hour ahead must read as "3 days".
		MainActivity main = open(-3 * DAY - H);
		assertTrue(shown(main, R.id.btnRaceMapBefore));
		assertFalse(shown(main, R.id.btnRaceMapLive) || shown(main, R.id.btnRaceMapAfter));
		assertEquals("The race starts in", text(main, R.id.txtnRaceMapBefore_text));
		assertEquals("3 days", text(main, R.id.txtnRaceMapBefore_days));
		// A race that has not started yet sets isOldRace on the shared options service.
		assertTrue(MapOptionsService.getInstance().isOldRace());
	}

	@Test
	public void underOneDayShowsTheStartHour() throws Exception {
		// Five hours ahead: under a day, the label shows the start time instead of a day count.
		MainActivity main = open(-5 * H);
		long begin = ((Resume) main.getIntent().getSerializableExtra("resume")).getDateBegin();
		assertEquals("The race starts at", text(main, R.id.txtnRaceMapBefore_text));
		// The expected time uses the default locale's short format on the begin date the splash
		// passed in the resume extra, so the check holds in any time zone.
		assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(begin)), text(main, R.id.txtnRaceMapBefore_days));
	}

	@Test
	public void liveRaceShowsItsDay() throws Exception {
		// Two days after the start is day 3, since days are counted from 1.
		MainActivity main = open(2 * DAY);
		assertTrue(shown(main, R.id.btnRaceMapLive) && shown(main, R.id.day_of_the_race));
		assertFalse(shown(main, R.id.btnRaceMapBefore));
		assertEquals("Day 3 of the race", text(main, R.id.day_of_the_race));
		assertFalse(MapOptionsService.getInstance().isOldRace());
	}

	@Test
	public void endedRaceOffersTheReplay() throws Exception {
		// Thirty days after the start, only the replay button shows; isOldRace stays false because
		// this race did start.
		MainActivity main = open(30 * DAY);
		assertTrue(shown(main, R.id.btnRaceMapAfter));
		assertFalse(shown(main, R.id.btnRaceMapBefore) || shown(main, R.id.btnRaceMapLive) || shown(main, R.id.day_of_the_race));
		assertFalse(MapOptionsService.getInstance().isOldRace());
	}

	@Test
	public void unreachableBackendShowsTheConnectionError() throws Exception {
		// The backend starts normally, then the proxy is pointed at a port that was just freed, so
		// the app's connections are refused.
		startBackend(2 * DAY);
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(splash, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection error", shadowOf(dialog).getTitle());
		// No screen may follow the splash after the failure.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Accepting the dialog must finish the splash.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(splash.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void menuOpensItsScreens() throws Exception {
		MainActivity main = open(2 * DAY);
		// buttons[i] must open screens[i]; both site buttons lead to SiteActivity and differ only
		// by the city extra checked below.
		int[] buttons = {R.id.btnTwitter, R.id.btnPartner, R.id.btnAbout, R.id.btnSiteQc, R.id.btnSiteMa, R.id.btnRaceMapLive};
		List<Class<? extends Activity>> screens = Arrays.asList(TwitterActivity.class, PartnerActivity.class, AboutActivity.class,
				SiteActivity.class, SiteActivity.class, RaceActivity.class);
		Intent[] sent = new Intent[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			sent[i] = shadowOf(main).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), sent[i].getComponent().getClassName());
			// The screen opens and loads, then the user goes back to the menu.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens.get(i), sent[i]).setup();
			// A screen counts as loaded once no dialog is showing, or none ever was. Its lifecycle
			// is then run down before the next button is tried.
			waitFor(screen.get(), () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			screen.pause().stop().destroy();
		}
		// Indices 3 and 4 are the two site buttons.
		assertEquals("quebec", sent[3].getStringExtra("city"));
		assertEquals("malo", sent[4].getStringExtra("city"));
		// The logo sends an external view intent instead of opening an app screen.
		main.findViewById(R.id.obbelio_logo).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.tracking-vendor.example", web.getDataString());
	}
}
