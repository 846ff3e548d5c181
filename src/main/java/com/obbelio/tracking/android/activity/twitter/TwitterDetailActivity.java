/*
 * Shows one tweet passed as a serialized Status extra under "oneStatut": the name in the black
 * font, then the screen name, text and date in the regular font, all set at once in onCreate. The
 * author's profile picture is then downloaded and decoded on a background thread and set on the
 * image view only when decoding gives a bitmap.
 */
package com.obbelio.tracking.android.activity.twitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.util.DateUtil;
import com.obbelio.tracking.android.util.FontUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import winterwell.jtwitter.Status;

/**
 * One tweet: author, @screen name, text, date and the author's picture.
 */
public class TwitterDetailActivity extends Activity {

	private static String TAG = "TransatQSM2012-android";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// Requested before setContentView; the custom title layout is set after it, and only then
		// can its headerTitle view be found.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.twitter_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_screen);

		((TextView) findViewById(R.id.headerTitle)).setText(R.string.twitter_title);

		Typeface myFont = FontUtil.getArialFont(getAssets());
		Typeface myFontBlack = FontUtil.getArialBlackFont(getAssets());

		// The list passes the tweet it shows (for a retweet, already the original).
		Status status = (Status) getIntent().getSerializableExtra("oneStatut");

		TextView txtName = (TextView) findViewById(R.id.txtTwitterDetailName);
		txtName.setTypeface(myFontBlack);
		txtName.setText(status.getUser().getName());
		TextView txtScreenName = (TextView) findViewById(R.id.txtTwitterDetailScreenName);
		txtScreenName.setTypeface(myFont);
		txtScreenName.setText("@" + status.getUser().getScreenName());
		TextView txtMessage = (TextView) findViewById(R.id.txtTwitterDetailMessage);
		txtMessage.setTypeface(myFont);
		txtMessage.setText(status.getText());
		TextView txtDate = (TextView) findViewById(R.id.txtTwitterDetailDate);
		txtDate.setTypeface(myFont);
		// DateUtil receives epoch milliseconds taken from the Date, not the Date itself.
		txtDate.setText(DateUtil.getMediumDateWithLocaleTime(status.getCreatedAt().getTime()));

		final ImageView imgPic = (ImageView) findViewById(R.id.imgTwitterDetail);
		// The task takes Strings, so the profile image address is turned into text before being
		// passed to execute.
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					// The same download as on the media screen: the stream from getContent is
					// decoded, and decodeStream gives null for unreadable data, which counts as a
					// failure.
					InputStream is = (InputStream) new URL(params[0]).getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					return bitmap;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// On failure the view keeps its placeholder.
				if (result != null) {
					imgPic.setImageBitmap(result);
				}
			}
		}.execute(status.getUser().getProfileImageUrl().toString());
	}
}
