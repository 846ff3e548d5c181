/*
 * Checks the Twitter feed screen against the backend started in feed(), which waits until the list
 * adapter holds the first page of 20 tweets. Rows are read through the list view's own adapter,
 * where a header and a footer wrap the tweets. tweets() reaches the plain adapter of Status items,
 * whose positions are one less than the rows'. The tests cover how tweets and retweets are shown,
 * loading newer and older pages, the age label, pictures in reused rows, and the detail screen a
 * tap opens.
 */
package com.obbelio.tracking.android.activity.twitter;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbelio.tracking.android.BackendTestSupport;
import com.obbelio.tracking.android.R;

import java.math.BigInteger;
import java.net.URI;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import winterwell.jtwitter.Status;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest extends BackendTestSupport {

	/** The feed once its first page (20 of the account's tweets) arrived. */
	private TwitterActivity feed() throws Exception {
		startBackend(2 * DAY);
		TwitterActivity a = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		waitFor(a, () -> a.getListAdapter().getCount() == 20);
		return a;
	}

	@SuppressWarnings("unchecked")
	private static ArrayAdapter<Status> tweets(TwitterActivity a) {
		return (ArrayAdapter<Status>) a.getListAdapter();
	}

	/** Row i of the list as shown: 0 is the header, the last one the footer. */
	private static View row(TwitterActivity a, int i) {
		ListAdapter all = a.getListView().getAdapter();
		// A negative i counts from the end, so -1 gives getCount() - 1, the footer. Each call
		// builds a fresh view with no convertView, so the row reflects the item's current state.
		return all.getView(i < 0 ? all.getCount() + i : i, null, a.getListView());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void feedShowsTheAccountsTweetsAndRetweetOriginals() throws Exception {
		TwitterActivity a = feed();
		// Row 4 is item 3, a retweet; its row must show the original author and text, not the
		// retweeting account or an "RT " prefix.
		View tweet = row(a, 1), retweet = row(a, 4);
		assertEquals("Example Race", text(tweet, R.id.txtTwitSourceName));
		assertEquals("@ExampleRaceFeed", text(tweet, R.id.txtTwitUserId));
		assertTrue(text(tweet, R.id.txtTwitMessage).startsWith("Day "));
		assertEquals("Ville de Québec", text(retweet, R.id.txtTwitSourceName));
		assertEquals("@VilleDeQuebec", text(retweet, R.id.txtTwitUserId));
		assertFalse(text(retweet, R.id.txtTwitMessage).startsWith("RT "));
		retweet.performClick();
		TwitterDetailActivity detail = next(a, TwitterDetailActivity.class);
		assertEquals(text(retweet, R.id.txtTwitMessage), text(detail.getWindow().getDecorView(), R.id.txtTwitterDetailMessage));
	}

	@Test
	public void headerLoadsNewerTweetsOnTopAndFooterOlderOnesBelow() throws Exception {
		TwitterActivity a = feed();
		ArrayAdapter<Status> tweets = tweets(a);
		BigInteger newest = tweets.getItem(0).getId();
		// As if the two newest were posted after the feed was loaded.
		tweets.remove(tweets.getItem(0));
		tweets.remove(tweets.getItem(0));
		// Row 0 is the header. With 18 items left, the newer request brings back exactly the two
		// removed, so the count returns to 20.
		row(a, 0).performClick();
		waitFor(a, () -> tweets.getCount() == 20);
		assertEquals(newest, tweets.getItem(0).getId());
		row(a, -1).performClick();
		waitFor(a, () -> tweets.getCount() > 20);
		// The 10 older ones follow, the boundary tweet the server repeats is not shown twice.
		assertEquals(30, tweets.getCount());
		// Each id must be smaller than the one before, so the list is newest first with no id
		// repeated.
		for (int i = 1; i < 30; i++) assertTrue(tweets.getItem(i - 1).getId().compareTo(tweets.getItem(i).getId()) > 0);
	}

	@Test
	public void tweetAgeIsShownInItsLargestUnit() throws Exception {
		TwitterActivity a = feed();
		Status tweet = tweets(a).getItem(0);
		// Ages in ms and their labels: 93,600,000 is 26 h, giving 1d; 7,500,000 is 2 h 5 min,
		// giving 2h; 90,000 is 1.5 min, giving 1m; 5,500 gives 5s. The count is rounded down.
		long[] ages = {26 * 3600000L, 7500000, 90000, 5500};
		String[] shown = {"1d", "2h", "1m", "5s"};
		for (int i = 0; i < ages.length; i++) {
			// createdAt is moved relative to now, and row(a, 1) rebuilds the row each time, so the
			// label is computed afresh.
			ReflectionHelpers.setField(tweet, "createdAt", new Date(System.currentTimeMillis() - ages[i]));
			assertEquals(shown[i], text(row(a, 1), R.id.txtTwitDay));
		}
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnTweetsPicture() throws Exception {
		TwitterActivity a = feed();
		ArrayAdapter<Status> tweets = tweets(a);
		// The retweeted account's picture can't be had.
		ReflectionHelpers.setField(tweets.getItem(3).getOriginal().getUser(), "profileImageUrl", URI.create("http://tracking.example/none"));
		// v is a row built for item 0, which starts fetching that tweet's picture.
		View v = tweets.getView(0, null, a.getListView());
		// Scrolled: the row is reused for the retweet before the first picture came.
		tweets.getView(3, v, a.getListView());
		// Pictures are fetched one after another, so once a later one shows, both before it are done.
		ImageView later = (ImageView) tweets.getView(0, null, a.getListView()).findViewById(R.id.imgTwitPic);
		waitFor(a, () -> later.getDrawable() != null);
		// Item 0's picture is done by now and must not have landed in v, which belongs to the
		// retweet whose picture never loads.
		assertNull(((ImageView) v.findViewById(R.id.imgTwitPic)).getDrawable());
	}

	@Test
	public void detailShowsTheTweet() throws Exception {
		TwitterActivity a = feed();
		View tweet = row(a, 1);
		tweet.performClick();
		TwitterDetailActivity detail = next(a, TwitterDetailActivity.class);
		View v = detail.getWindow().getDecorView();
		assertEquals("Example Race", text(v, R.id.txtTwitterDetailName));
		assertEquals("@ExampleRaceFeed", text(v, R.id.txtTwitterDetailScreenName));
		assertEquals(text(tweet, R.id.txtTwitMessage), text(v, R.id.txtTwitterDetailMessage));
		Date created = tweets(a).getItem(0).getCreatedAt();
		// Medium date and short time in the default locale.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(created), text(v, R.id.txtTwitterDetailDate));
		ImageView picture = (ImageView) v.findViewById(R.id.imgTwitterDetail);
		waitFor(detail, () -> picture.getDrawable() != null);
	}
}
