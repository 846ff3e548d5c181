/*
 * Checks the partner screen's list: the header title, then every tier's header row followed by its
 * logos, in order. It reads the adapter and turns it into one string, with a newline and the tier
 * name per header row and a '*' per row whose logo image has a drawable. It then builds the same
 * string from the expected tiers and logo counts and compares the two.
 */
package com.obbelio.tracking.android.activity.partner;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbelio.tracking.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

	@Test
	public void partnersShowAHeaderPerTierFollowedByItsLogos() {
		PartnerActivity a = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		assertEquals("Partners", ((TextView) a.findViewById(R.id.headerTitle)).getText().toString());
		// One line per tier: its header, then a '*' per logo shown below it.
		ListAdapter list = a.getListAdapter();
		StringBuilder shown = new StringBuilder();
		// getView with a null convertView inflates a fresh row each time, so recycling cannot mix
		// up the rows that are checked.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getView(i, null, a.getListView());
			// Header rows are plain TextViews; every other row must hold imgPartner, and it adds a
			// '*' only when that image really got a drawable.
			if (row instanceof TextView) shown.append('\n').append(((TextView) row).getText());
			else if (((ImageView) row.findViewById(R.id.imgPartner)).getDrawable() != null) shown.append('*');
		}
		int[] tiers = {R.string.partner_collaborator, R.string.partner_major, R.string.partner_touristic,
				R.string.partner_international, R.string.partner_site_hote, R.string.partner_silver, R.string.partner_bronze,
				R.string.partner_6, R.string.partner_associated, R.string.partner_local, R.string.partner_media,
				R.string.partner_sanctionned, R.string.partner_event, R.string.partner_producer};
		// Counts pair up with tiers by index, e.g. index 2 (partner_touristic) expects 5 logos, so
		// that line reads the tier name followed by "*****".
		int[] logos = {1, 3, 5, 3, 1, 2, 6, 6, 9, 11, 11, 1, 1, 1};
		StringBuilder expected = new StringBuilder();
		// Each tier line starts with '\n' so the result lines up with the string built from the
		// adapter.
		for (int i = 0; i < tiers.length; i++) expected.append('\n').append(a.getString(tiers[i])).append("*".repeat(logos[i]));
		assertEquals(expected.toString(), shown.toString());
	}
}
