/*
 * Shows a static about screen. onCreate requests a custom title bar, inflates the layout, gives
 * the four text views one Arial typeface and then calls init to fill them, so init has to run
 * after the views are looked up. Tapping the picture opens the URL from the about_pic_url string
 * resource with an ACTION_VIEW intent. The back key plays a pull-down exit animation, and the
 * other lifecycle overrides only call through to the superclass.
 */
package com.obbelio.tracking.android.activity.about;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.util.FontUtil;

public class AboutActivity extends Activity {

	private static String TAG = "TransatQSM2012-android";

	private Typeface regularFont;
	private TextView headerTitle;
	private TextView txtMess1;
	private TextView txtMess2;
	private TextView txtMess3;
	private TextView txtVersionBuild;
	private ImageView imgPicture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");

		// requestWindowFeature has to come before setContentView or the platform throws.
		// setFeatureInt afterwards supplies the layout for that custom title, which is where
		// headerTitle lives.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.about_screen);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_header_screen);

		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.about_title);

		// The typeface is loaded once here and shared by every text view below.
		regularFont = FontUtil.getArialFont(getAssets());

		txtMess1 = (TextView) findViewById(R.id.txtAboutMessage);
		txtMess1.setTypeface(regularFont);

		txtMess2 = (TextView) findViewById(R.id.txtAboutMessage2);
		txtMess2.setTypeface(regularFont);

		txtMess3 = (TextView) findViewById(R.id.txtAboutMessage3);
		txtMess3.setTypeface(regularFont);

		txtVersionBuild = (TextView) findViewById(R.id.txtVersionBuild);
		txtVersionBuild.setTypeface(regularFont);

		imgPicture = (ImageView) findViewById(R.id.imgAboutPic);
		imgPicture.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Intent openWebPage = new Intent(Intent.ACTION_VIEW);
				openWebPage.setData(Uri.parse(getResources().getString(
						R.string.about_pic_url)));
				startActivity(openWebPage);
			}
		});

		init();
	}

	private void init() {
		txtMess1.setText(getResources().getString(R.string.about_message_1));
		txtMess2.setText(getResources().getString(R.string.about_message_2));
		txtMess3.setText(getResources().getString(R.string.about_message_3));
		// The version label is a fixed literal, not read from the package info, so it must be
		// edited by hand whenever the app version changes.
		txtVersionBuild.setText("Acme inc. version 1.17 (361)");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed, so the pull-down animation replaces the default
		// transition of the finishing activity.
		this.overridePendingTransition(R.anim.pull_in_down, R.anim.pull_out_down);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
