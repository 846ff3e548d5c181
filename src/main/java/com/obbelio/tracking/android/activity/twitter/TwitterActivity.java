/*
 * Tweet list screen: a tappable header and footer sit around a list backed by the statuses list,
 * and a TwitterService delivers tweets through the dataReceived callback. refresh records in toTop
 * which end the next batch belongs to, shows that end's spinner, and asks the service for tweets
 * beyond the first or the last id; dataReceived then inserts the batch at that end and clears both
 * spinners. The first load starts in onCreate with the header already spinning.
 */
package com.obbelio.tracking.android.activity.twitter;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.adapter.TwitterItemAdapter;
import com.obbelio.tracking.android.service.TwitterService;
import com.obbelio.tracking.android.service.TwitterServiceDataCallback;

import java.util.ArrayList;
import java.util.List;

import winterwell.jtwitter.Status;

/**
 * The feed of the race account, newest first. The header asks for newer tweets, the footer for
 * older ones; a row opens its detail (TwitterItemAdapter).
 */
public class TwitterActivity extends ListActivity implements TwitterServiceDataCallback {

	private static String TAG = "TransatQSM2012-android";

	private TwitterService service;
	/**
	 * Passed to the adapter; the code here changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<Status> statuses = new ArrayList<Status>();
	private TwitterItemAdapter adapter;
	private View header;
	private View footer;
	/** Where the next tweets go: true at the top (header), false at the bottom. */
	private boolean toTop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// The custom title needs the feature requested before setContentView and its layout set
		// after it, which is when headerTitle can be found.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.twitter_list_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_screen);

		((TextView) findViewById(R.id.headerTitle)).setText(R.string.twitter_title);

		header = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_header, null);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(true);
			}
		});
		footer = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(false);
			}
		});
		// Header and footer must be added before the adapter is set.
		getListView().addHeaderView(header);
		getListView().addFooterView(footer);
		// The header spins during the first load started below, yet toTop is still false, so that
		// first batch is appended to the empty list.
		setRefreshing(header, true);
		setRefreshing(footer, false);

		adapter = new TwitterItemAdapter(this, R.layout.twitter_list_item, statuses, getAssets(), this);
		setListAdapter(adapter);

		service = new TwitterService();
		// Subscribing comes before beginRequestData so the first answer already has a receiver.
		service.subscribe(this);
		service.beginRequestData();
	}

	@Override
	public void dataReceived(List<Status> dataList) {
		if (toTop) {
			// Example: with statuses [A, B], a header batch [X, Y] gives [X, Y, A, B], while a
			// footer batch gives [A, B, X, Y].
			statuses.addAll(0, dataList);
		} else {
			statuses.addAll(dataList);
		}
		adapter.notifyDataSetChanged();
		// Both ends are reset, whichever one started the request.
		setRefreshing(header, false);
		setRefreshing(footer, false);
	}

	private void refresh(boolean top) {
		// Set before the request so dataReceived puts the answer at the end that was tapped.
		toTop = top;
		setRefreshing(top ? header : footer, true);
		// Before a first list has come there is no boundary tweet: ask for the timeline again.
		if (statuses.isEmpty()) {
			// This asks for the timeline from scratch; toTop still decides where its answer goes.
			service.beginRequestData();
		} else if (top) {
			service.refreshTop(statuses.get(0).getId());
		} else {
			service.refreshBottom(statuses.get(statuses.size() - 1).getId());
		}
	}

	/**
	 * Shows the spinner and "refreshing" label on a header or footer, or back its tap label.
	 */
	private void setRefreshing(View v, boolean refreshing) {
		v.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(refreshing
				? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_tap_label);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the closing animation replaces the default one.
		overridePendingTransition(R.anim.pull_in_down, R.anim.pull_out_down);
	}
}
