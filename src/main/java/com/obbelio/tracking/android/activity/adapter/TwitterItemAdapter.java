/*
 * Shows a list of tweets as rows, each with the author's name, handle, text, age and profile
 * picture. getView fills a new or reused row from the Status at a position, swapping a retweet for
 * its original. FetchImage downloads the picture off the UI thread, and the row's tag decides
 * whether the result is still wanted. A click on a row opens a detail screen through the given
 * TwitterActivity, passing the Status in the Intent.
 */
package com.obbelio.tracking.android.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.twitter.TwitterActivity;
import com.obbelio.tracking.android.activity.twitter.TwitterDetailActivity;
import com.obbelio.tracking.android.util.FontUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import winterwell.jtwitter.Status;

public class TwitterItemAdapter extends ArrayAdapter<Status> {
	private AssetManager asm;
	private TwitterActivity twitActivity;
	/**
	 * The AssetManager is kept so that fonts can be loaded on every getView call; twitActivity is
	 * the context that starts the detail screen.
	 */
	public TwitterItemAdapter(Context context, int textViewResourceId, List<Status> objects,AssetManager asm,TwitterActivity twitActivity) {
		super(context, textViewResourceId, objects);
		this.asm = asm;
		this.twitActivity=twitActivity;
	}
	
	/**
	 * The list hands back old rows as convertView, so every text, font, picture and listener is
	 * set again on each call, not only after inflation.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(this.getContext());
				v = vi.inflate(R.layout.twitter_list_item, null);
			}
			Typeface myFont = FontUtil.getArialFont(asm);
			Typeface myFontBlack = FontUtil.getArialBlackFont(asm);
			
			Status status = getItem(position);
			// For retweets, show the original tweet
			if (status.getOriginal() != null) {
				status = status.getOriginal();
			}
			if (status != null) {
				final ImageView imgPic = (ImageView)v.findViewById(R.id.imgTwitPic);
				final Status statu = status;
				// A reused row drops the picture of the tweet it showed before.
				imgPic.setTag(statu);
				imgPic.setImageDrawable(null);
				// Each call starts a new download, even for a picture shown before; onPostExecute
				// runs on the UI thread, where the ImageView may be changed.
				new FetchImage() {

					@Override
					protected void onPostExecute(Bitmap result) {
						// A null means the download or decode failed, so the row shows no picture; a
						// row reused for another tweet meanwhile keeps that tweet's.
						if (result != null && imgPic.getTag() == statu) {
						imgPic.setImageBitmap(result);
						}
					}
					
			}.execute(status.getUser().getProfileImageUrl().toString());
				TextView txtSourceName = (TextView) v.findViewById(R.id.txtTwitSourceName);
				txtSourceName.setTypeface(myFontBlack);
				TextView txtUserId = (TextView) v.findViewById(R.id.txtTwitUserId);
				txtUserId.setTypeface(myFont);
				TextView txtDay = (TextView) v.findViewById(R.id.txtTwitDay);
				txtDay.setTypeface(myFont);
				TextView txtMessage = (TextView) v.findViewById(R.id.txtTwitMessage);
				txtMessage.setTypeface(myFont);
					
				txtSourceName.setText(status.getUser().getName());
				txtUserId.setText("@"+status.getUser().getScreenName());
				txtMessage.setText(status.getText());

				// statu and status refer to the same object at this point.
				txtDay.setText(calculateHowManyDaysSinceToday(statu.getCreatedAt().getTime()));
			}
			 
			// For a retweet the listener gets the original tweet, so the detail screen opens the
			// same tweet the row shows.
			v.setOnClickListener(new twitterItemClick(status));
			
		return v;
	}
	
	private class twitterItemClick implements View.OnClickListener {
		private Status stat;
		public twitterItemClick(Status status) {
			stat = status;
		}

		@Override
		public void onClick(View v) {
			try {
				Intent openTwitterDetail = new Intent(twitActivity,TwitterDetailActivity.class);
				// The Status is stored under the key "oneStatut", and whoever reads the Intent
				// must use that exact spelling.
				openTwitterDetail.putExtra("oneStatut", stat);
				twitActivity.startActivity(openTwitterDetail);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("hahahahahahahahahahahahahahahahahahahahahahahahahahahahahahahaha");
			}
			
		}
		
	}
	
	private class FetchImage extends AsyncTask<String, Integer, Bitmap>{

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap btp = null;
		try {
			InputStream is = (InputStream)new URL(params[0]).getContent();
			btp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return btp;
	}
	}
	
	private String calculateHowManyDaysSinceToday(long oldDate) {
		Calendar cal = Calendar.getInstance();
		String ageText;
		// Every unit divides the same millisecond difference and truncates toward zero; for a
		// tweet 90 minutes old that is 5400000 ms, giving 0 days, 1 hour and 90 minutes.
		int diffInSeconds = (int)((cal.getTime().getTime() - oldDate) /1000);
		int diffInMinutes = (int)((cal.getTime().getTime() - oldDate) /(60*1000));
		int diffInHours = (int)((cal.getTime().getTime() - oldDate) /(60*60*1000));
		int diffInDay   = (int)((cal.getTime().getTime() - oldDate) /(24*60*60*1000));
		// Only the largest nonzero unit is shown, so the 90-minute example yields "1" followed by
		// the twitter_hour string; a difference under one second gives 0 seconds.
		if(diffInDay > 0) {
			ageText = diffInDay+getContext().getResources().getString(R.string.twitter_day);
		} else {
			if(diffInHours > 0) {
				ageText = diffInHours+getContext().getResources().getString(R.string.twitter_hour);
			} else {
				if(diffInMinutes > 0) {
					ageText = diffInMinutes+getContext().getResources().getString(R.string.twitter_minutes);
				} else {
					ageText = diffInSeconds+getContext().getResources().getString(R.string.twitter_seconds);
				}
			}
		}
		return ageText;
	}
}
