/*
 * Shows one media item from the extras of its starting intent: the four text fields are filled at
 * once, then the address decides the rest. For a picture address a background task downloads and
 * decodes the image and reveals the image view only on success; for any other address a play
 * control is revealed that opens the address in another app.
 */
package com.obbelio.tracking.android.activity.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.util.MapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A media of the race map: title, author, date, description, and the picture or a play control.
 */
public class MultimediaActivity extends Activity {

	private static String TAG = "TransatQSM2012-android";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		setContentView(R.layout.multimedia_screen);

		// Extras as MultimediaUtil.showMultimedia puts them.
		Bundle bundle = getIntent().getExtras();
		// Final so that both the download task and the click listener below can use it.
		final String url = bundle.getString("url");

		((TextView) findViewById(R.id.map_multimedia_title)).setText(bundle.getString("title"));
		((TextView) findViewById(R.id.map_multimedia_published_by)).setText(bundle.getString("publishedBy"));
		((TextView) findViewById(R.id.map_multimedia_published_date)).setText(bundle.getCharSequence("publishedDate"));
		((TextView) findViewById(R.id.map_multimedia_description)).setText(bundle.getString("description"));

		if (MapUtil.isImageUrl(url)) {
			final ImageView image = (ImageView) findViewById(R.id.multimedia_image);
			// The download runs off the UI thread; onPostExecute runs back on it, where changing
			// views is allowed.
			new AsyncTask<String, Integer, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					try {
						// getContent on an http URL gives an InputStream here, hence the cast;
						// decodeStream returns null for data it cannot decode, which onPostExecute
						// treats like a failed download.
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
					if (result != null) {
						image.setImageBitmap(result);
						// The image view is made visible only here, so a failed download never
						// shows it.
						image.setVisibility(View.VISIBLE);
					}
				}
			}.execute(url);
		} else {
			// Not a picture: the play control hands the address to whatever app plays it.
			View play = findViewById(R.id.multimedia_image_play);
			play.setVisibility(View.VISIBLE);
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_VIEW lets the system choose an app able to open the address.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
	}
}
