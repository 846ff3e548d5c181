/*
 * First screen: it hides the title bar, shows the splash layout and starts a background load of
 * the race resume from the fixed resume address. On success the resume travels as an intent extra
 * to the main screen and the splash finishes with a fade; on failure a dialog that cannot be
 * cancelled offers only OK, which finishes the splash.
 */
package com.obbelio.tracking.android.activity.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.main.MainActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.Resume;
import com.obbelio.tracking.android.util.HttpUtil;

/**
 * The start: fetches the race resume, then opens the main screen with it.
 */
public class SplashActivity extends Activity {

	private static String TAG = "TransatQSM2012-android";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		new LoadResumeTask().execute(ApplicationConstants.RESUME_URL);
	}

	/**
	 * Reads the resume off the UI thread; null on any failure.
	 */
	private class LoadResumeTask extends AsyncTask<String, Integer, Resume> {

		@Override
		protected Resume doInBackground(String... params) {
			try {
				// Any failure, whether from the network or from Gson parsing, is caught here and
				// becomes null, which onPostExecute reads as the error case.
				return new Gson().fromJson(HttpUtil.executeHttpGetData(params[0]), Resume.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Resume resume) {
			if (resume != null) {
				Intent openMain = new Intent(SplashActivity.this, MainActivity.class);
				// Resume is Serializable, which is what lets it ride in the intent under the key
				// "resume".
				openMain.putExtra("resume", resume);
				startActivity(openMain);
				overridePendingTransition(R.anim.info_fade_in, R.anim.fade_out);
				// Finishing removes the splash from the back stack, so pressing back on the main
				// screen does not return here.
				finish();
			} else {
				// Without the resume the app cannot go on: closing the dialog ends it.
				AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
				alertDialog.setTitle(getString(R.string.splash_screen_connection_error_title));
				alertDialog.setMessage(getString(R.string.splash_screen_connection_error_message));
				// Not cancellable, so back cannot dismiss the dialog and leave the splash waiting
				// with nothing to do.
				alertDialog.setCancelable(false);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}
}
