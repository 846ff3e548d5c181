/*
 * Builds AboutActivity on its own and checks each header and message view against its string
 * resource, along with the version line. It then taps the picture and checks that the recorded
 * intent is a view of the about_pic_url string.
 */
package com.obbelio.tracking.android.activity.about;

import android.content.Intent;
import android.widget.TextView;

import com.obbelio.tracking.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsItsTextsAndThePictureOpensItsAddress() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// views[i] must show texts[i], so both arrays have to keep the same length and order.
		int[] views = {R.id.headerTitle, R.id.txtAboutMessage, R.id.txtAboutMessage2, R.id.txtAboutMessage3};
		int[] texts = {R.string.about_title, R.string.about_message_1, R.string.about_message_2, R.string.about_message_3};
		for (int i = 0; i < views.length; i++) {
			assertEquals(a.getString(texts[i]), ((TextView) a.findViewById(views[i])).getText().toString());
		}
		assertEquals("Acme inc. version 1.17 (361)", ((TextView) a.findViewById(R.id.txtVersionBuild)).getText().toString());
		a.findViewById(R.id.imgAboutPic).performClick();
		// Robolectric only records the started intent and opens nothing, so the intent is read
		// back here.
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(a.getString(R.string.about_pic_url), web.getDataString());
	}
}
