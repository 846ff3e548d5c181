/*
 * Opens the race screen for races at different times and checks what it shows. A live race loads
 * its map and ranking tabs behind a loading dialog. A race still to come shows a notice and waits
 * for it before loading last year's race from its start. If the backend is down, the loading
 * dialog gives way to a connection error. The backend and the way in through the main menu come
 * from RaceTestSupport.
 */
package com.obbelio.tracking.android.activity.race;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.SeekBar;
import android.widget.TabWidget;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.main.MainActivity;
import com.obbelio.tracking.android.activity.map.MapViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RaceScreenTest extends RaceTestSupport {

	@Test
	public void liveRaceLoadsTheMapAndBoatListTabsWithTheDateInTheHeader() throws Exception {
		// A race started two days ago counts as live, so no notice comes before loading.
		openRace(main(2 * DAY));
		// The first dialog shown in this process is the loading dialog opened by the race screen.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading data...", shadowOf(loading).getMessage());
		// The dialog closes only once the data is in, so the tab checks below run on a loaded
		// screen.
		waitFor(race, () -> !loading.isShowing());
		TabWidget tabs = race.getTabWidget();
		assertEquals(2, tabs.getTabCount());
		assertEquals("Map", text(tabs.getChildTabViewAt(0), R.id.tabsText));
		assertEquals("Ranking", text(tabs.getChildTabViewAt(1), R.id.tabsText));
		assertTrue(race.getCurrentActivity() instanceof MapViewActivity);
		// the newest position is shown
		assertEquals(date(event().getLastUpdateDateMillis()), header());
	}

	@Test
	public void oldRaceShowsTheNoticeThenLoadsLastYearsRaceFromItsStart() throws Exception {
		// A negative value puts the race start three days ahead, which the app handles as an old
		// race.
		openRace(main(-3 * DAY));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(race.getString(R.string.old_race_text), shadowOf(notice).getMessage());
		// The timeline is taken before the click so the wait below watches the map that loads
		// after it.
		SeekBar timeline = timeline(race.getCurrentActivity());
		// Running every posted task shows that nothing, not even a loading dialog, starts while
		// the notice is open.
		shadowOf(race.getMainLooper()).idle();
		// nothing loads before the notice is acknowledged
		assertSame(notice, ShadowDialog.getLatestDialog());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(race.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The timeline gets a maximum only once positions arrive, and progress 0 means playback
		// starts at the race's beginning.
		waitFor(race, () -> timeline.getMax() > 0);
		assertEquals(0, timeline.getProgress());
		assertEquals(date(event().getDateBeginMillis()), header());
		// The event loaded began over 300 days ago, which shows last year's race was used and not
		// the coming one.
		assertTrue(event().getDateBeginMillis() < System.currentTimeMillis() - 300 * DAY);
	}

	@Test
	public void noRaceDataShowsTheConnectionError() throws Exception {
		MainActivity main = main(2 * DAY);
		// The backend stops after the main menu was reached but before the race screen asks for
		// data, so only that request fails.
		stopBackend();
		openRace(main);
		// Two dialogs are expected: the loading one at index 0 and the error at index 1.
		waitFor(race, () -> ShadowDialog.getShownDialogs().size() == 2);
		// the loading dialog is closed, the error shown
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertTrue(error.isShowing());
		assertEquals("Connection error", shadowOf(error).getTitle());
	}
}
