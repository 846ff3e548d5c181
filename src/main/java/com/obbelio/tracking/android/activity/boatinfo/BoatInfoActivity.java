/*
 * Shows a detail screen for one boat, taken as a serializable "entityInfo" extra from the
 * launching intent. Each onResume reads that entity again and rebuilds the screen. It sets the
 * header and skipper text and downloads the boat picture with an AsyncTask. It then shows one of
 * three panels, chosen by the status value: 1, -1 or anything else. For the last case it fills
 * rank, distances, speed and headings, then either reports weather as unavailable or starts a
 * thread that fetches weather JSON and posts it to a Handler; the Handler parses it with Gson and
 * fills the weather panel on the UI thread.
 */
package com.obbelio.tracking.android.activity.boatinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.BoatInfoEntity;
import com.obbelio.tracking.android.model.MeteoInfo;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.util.DateUtil;
import com.obbelio.tracking.android.util.FontUtil;
import com.obbelio.tracking.android.util.HttpUtil;
import com.obbelio.tracking.model.Status;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class BoatInfoActivity extends Activity 
{ 	
	private static String TAG = "TransatQSM2012-android";
	
	/**
	 * Set only by getEntityInfo; while it is null, buildBoatInfo leaves every view as the layout
	 * defines it.
	 */
	private BoatInfoEntity entity;
	private MapOptionsService mapOptService;
	
	private TextView headerTitle; 
	private ImageView imgBoatPicture;
	private ImageView imgMeteoIcon;
	
	private TextView txtHeader;
	private TextView txtSkipperName;
	
	/**
	 * These panels are looked up in buildBoatInfo, whereas llMeteo is found in onCreate, because
	 * two of the status branches hide it.
	 */
	LinearLayout llWinner;
	LinearLayout llAbandon;
	LinearLayout llGeneral;
	LinearLayout llMeteo;
	/**
	 * Assigned only in the third status branch; showMeteo(null) hides it, so showMeteo must not
	 * run before that branch has looked it up.
	 */
	private LinearLayout llMeteoDetail;

	private TextView txtRankResult;
	private TextView txtPositionChange;
	private TextView txtDistCoveredResult;
	private TextView txtDistRemainResult;
	private TextView txtToHeadBoatResult;
	private TextView txtCurrentSpeedResult;
	private TextView txtCapResult;
	private TextView txtDirectionResult;
	
	private TextView txtMeteo;
	private TextView txtTemperatureResult;
	private TextView txtWaterTemperatureResult;
	private TextView txtVisibilityResult;
	private TextView txtRHResult;
	private TextView txtPressureResult;
	private TextView txtWindSpeedResult;
	private TextView txtWindDirectionResult;
	private TextView txtSwellHeightResult;
	private TextView txtWaveHeightResult;
	private TextView txtFreqSwellResult;
	private TextView txtSwellDirectionResult;
	private Bitmap boatImage;
	
	private Typeface myBoldFont;
	private Typeface myRegularFont;

	/**
	 * Width of one compass sector: 360 degrees split into the eight entries of tabWindDirection.
	 */
	private static int DEGREE_DIVIDER = 45; 
	
	/**
	 * Ordered clockwise from 0 degrees so that the index from getDegreeDirection selects the
	 * matching sector; each entry is also the suffix of a string resource name used by
	 * getDirectionValue.
	 */
	private  String[] tabWindDirection  = {"north", "north_east", "east", "south_east", "south", "south_west", "west", "north_west"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		
		
		// Fonts are loaded first because nearly every view set up below is given one of them.
		myRegularFont = FontUtil.getArialFont(this.getAssets());
		myBoldFont = FontUtil.getArialBlackFont(this.getAssets());
        
        // The custom title must be requested before setContentView and installed with
        // setFeatureInt after it, or the window rejects the feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.boat_info_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_screen);
		
		// headerTitle belongs to the custom title layout, so it can only be found after
		// setFeatureInt has inflated that layout.
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		
		
		txtHeader = (TextView) findViewById(R.id.txtInfoHeader);
		txtHeader.setTypeface(myBoldFont);
		
		imgBoatPicture = (ImageView) findViewById(R.id.imgViewInfoBoat);
		
		txtSkipperName = (TextView) findViewById(R.id.txtInfoSkipperName);
		txtSkipperName.setTypeface(myRegularFont);
		
		txtMeteo = (TextView) findViewById(R.id.txtMeteo);
		txtMeteo.setTypeface(myRegularFont, Typeface.BOLD);
		llMeteo = (LinearLayout) findViewById(R.id.llMeteo);
		// Queried in buildBoatInfo to decide whether weather is fetched over the network or
		// reported as unavailable.
		mapOptService = MapOptionsService.getInstance();
	}
	
	/**
	 * If the intent has no extras, entity keeps whatever value it already had.
	 */
	private void getEntityInfo()
	{
		Bundle bun = getIntent().getExtras();
		if(bun !=null)
		{
			entity = (BoatInfoEntity) bun.getSerializable("entityInfo");
		}			
	}
	
	/**
	 * Fills the screen from entity. The status value chooses which panel stays visible, and the
	 * other panels are set to GONE.
	 */
	private void buildBoatInfo()
	{
		if(entity!=null)
		{
			llWinner = (LinearLayout) findViewById(R.id.llWinner);
			llAbandon = (LinearLayout) findViewById(R.id.llAbandon);
			llGeneral = (LinearLayout) findViewById(R.id.llGeneral);
			
			
			Status status = entity.getStatus();
			boatImage = null;
			
			headerTitle.setText(entity.getName());
			txtHeader.setText(entity.getName());
			txtSkipperName.setText(entity.getLeader());
			
			// onPostExecute runs on the UI thread, so it can touch the view; a null bitmap from a
			// failed download or decode hides the picture instead of leaving it empty.
			new ImageTask()
			{	
				protected void onPostExecute(Bitmap result) 
				{
					if(result != null)
					{
						imgBoatPicture.setImageBitmap(result);
						imgBoatPicture.setVisibility(View.VISIBLE);
					}
					else
					{
						imgBoatPicture.setVisibility(View.GONE);
					}
				}
			}.execute("http://race-tracker.example/images/boats/" + entity.getPictureUrl());
			
			// Status 1 hides the abandon, general and weather panels and fills the llWinner panel
			// with rank, end date and total race time.
			if (status.getStatus() == 1)
			{	
				llAbandon.setVisibility(View.GONE);
				llGeneral.setVisibility(View.GONE);
				llMeteo.setVisibility(View.GONE);
					
				TextView txtWin = (TextView) findViewById(R.id.txtPositionWinner);
				txtWin.setTypeface(myBoldFont);
				TextView txtWinPos = (TextView) findViewById(R.id.txtPositionWinnerResult);
				txtWinPos.setTypeface(myBoldFont);
				txtWinPos.setText(""+status.getRank()); 
				
				// Only rank 1 gets the trophy drawable; other ranks show the number alone.
				if(status.getRank() == 1)
				{
					txtWinPos.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.img_trophee_gold, 0);  	
				}
				
				TextView txtDateEnd = (TextView) findViewById(R.id.txtWinnerDateEnd);
				txtDateEnd.setTypeface(myRegularFont);
				
				TextView txtDateEndResult = (TextView) findViewById(R.id.txtWinnerDateEndResult);
				txtDateEndResult.setTypeface(myRegularFont);
				
				String dateEnd = DateUtil.getSpecialFormattedDateWithSlash(status.getDateEndMillis(), this);
				txtDateEndResult.setText(dateEnd); 
				
				TextView txtWinnerTotalRace = (TextView) findViewById(R.id.txtWinnerTotalRace);
				txtWinnerTotalRace.setTypeface(myRegularFont);
				
				TextView txtWinnerTotalRaceResult = (TextView) findViewById(R.id.txtWinnerTotalRaceResult);
				txtWinnerTotalRaceResult.setTypeface(myRegularFont);
				
				// Split elapsed race time into days, hours, minutes and seconds
				int seconds = status.getEllapsedTime() / 1000; 
				// Example: 93784000 ms gives 93784 s, which becomes 1563 min and 4 s, then 26 h
				// and 3 min, then 1 day and 2 h, displayed as "1 days 2 hour 3 minute 4 seconde"
				// with the localized unit strings.
				int minutes = seconds / 60; 
			      seconds = seconds % 60; 
			      int hour = minutes / 60; 
			      minutes = minutes % 60; 
			      int days = hour / 24; 
			      hour = hour % 24;
			      
			      txtWinnerTotalRaceResult.setText(""+days+" "+getResources().getString(R.string.boatInfo_days)+" "+hour+" "+getResources().getString(R.string.boatInfo_hour)+" "+minutes+" "+getResources().getString(R.string.boatInfo_minute)+" "+seconds+" "+getResources().getString(R.string.boatInfo_seconde));
			      				
			}
			else if(entity.getStatus().getStatus() == -1)
			{	
				llWinner.setVisibility(View.GONE);
				llGeneral.setVisibility(View.GONE);
				llMeteo.setVisibility(View.GONE);
				
				TextView txtAbandon = (TextView) findViewById(R.id.txtPositionAbandon);
				txtAbandon.setTypeface(myBoldFont);
				
				TextView txtAbandonDate = (TextView) findViewById(R.id.txtAbandonDateEnd);
				txtAbandonDate.setTypeface(myRegularFont);
				
				TextView txtAbandonDateResult = (TextView) findViewById(R.id.txtAbandonDateEndResult);
				txtAbandonDateResult.setTypeface(myRegularFont);
				
				String dateAbandon = DateUtil.getSpecialFormattedDateWithSlash(status.getDateEndMillis(), this);
				txtAbandonDateResult.setText(dateAbandon); 
				
				TextView txtAbandonTotalRace = (TextView) findViewById(R.id.txtAbandonTotalRace);
				txtAbandonTotalRace.setTypeface(myRegularFont);
				
				TextView txtAbandonTotalRaceResult = (TextView) findViewById(R.id.txtAbandonTotalRaceResult);
				txtAbandonTotalRaceResult.setTypeface(myRegularFont);
				
				// Split elapsed race time into days, hours, minutes and seconds
				int seconds = status.getEllapsedTime() / 1000; 
				int minutes = seconds / 60; 
			      seconds = seconds % 60; 
			      int hour = minutes / 60; 
			      minutes = minutes % 60; 
			      int days = hour / 24; 
			      hour = hour % 24;
			     
			      txtAbandonTotalRaceResult.setText(""+days+" "+getResources().getString(R.string.boatInfo_days)+" "+hour+" "+getResources().getString(R.string.boatInfo_hour)+" "+minutes+" "+getResources().getString(R.string.boatInfo_minute)+" "+seconds+" "+getResources().getString(R.string.boatInfo_seconde));
										
			}
			else
			{
				// Any status other than 1 or -1 lands here; the general and weather panels stay
				// visible.
				llWinner.setVisibility(View.GONE);
				llAbandon.setVisibility(View.GONE);
				
				llMeteoDetail = (LinearLayout) findViewById(R.id.llMeteoDetail);
				
				txtRankResult = (TextView) findViewById(R.id.txtRankResult);
				txtRankResult.setTypeface(myRegularFont);	
				
				txtPositionChange = (TextView) findViewById(R.id.txtPositionChange);
				txtPositionChange.setTypeface(myRegularFont);
				// A rank of -1 is displayed as "?" and no trend arrow or change count is shown.
				if(status.getRank()!=-1)
				{
					txtRankResult.setText(""+status.getRank());
					
					// The change count is written only for an up or down trend; for a stable or
					// unrecognised trend the arrow is cleared and txtPositionChange keeps its
					// layout text.
					String nbChangeRank = ""+entity.getChangeRankQuantity();
					
					if(entity.getRankIn24hour() == ApplicationConstants.POSITION_UP)
					{	
						txtRankResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_list_skipper_up_arrow, 0);  							
						txtPositionChange.setText(nbChangeRank);
						txtPositionChange.setTextColor(Color.parseColor("#109E49"));
					}
					else if(entity.getRankIn24hour() == ApplicationConstants.POSITION_DOWN)
					{
						txtRankResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_list_skipper_down_arrow, 0); 						
						txtPositionChange.setText(nbChangeRank);
						txtPositionChange.setTextColor(Color.parseColor("#C22026"));
					}
					else if(entity.getRankIn24hour() == ApplicationConstants.POSITION_STABLE)
					{
						txtRankResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
					}
					else
					{
						txtRankResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
					}
				}
				else
				{
					txtRankResult.setText("?");
				}
				
				txtDistCoveredResult = (TextView) findViewById(R.id.txtDistCovResult);
				txtDistCoveredResult.setTypeface(myRegularFont);
				
				// Zero or negative distances are displayed as "-" rather than as a number.
				if(status.getDistanceTraveled()>0)
				{
					txtDistCoveredResult.setText(""+roundToTheUnit(status.getDistanceTraveled())+" "+getResources().getString(R.string.boatInfo_miles));
				}
				else
				{
					txtDistCoveredResult.setText("-");
				}
				
				txtDistRemainResult = (TextView) findViewById(R.id.txtDistRemainResult);
				txtDistRemainResult.setTypeface(myRegularFont);
				
				if(status.getDistanceRemaining()>0)
				{
					txtDistRemainResult.setText(""+roundToTheUnit(status.getDistanceRemaining())+" "+getResources().getString(R.string.boatInfo_miles));
				}
				else
				{
					txtDistRemainResult.setText("-");
				}
				
				txtToHeadBoatResult = (TextView) findViewById(R.id.txtToHeadBoatResult);
				txtToHeadBoatResult.setTypeface(myRegularFont);
				
				if(status.getDistanceLead()>0)
				{
					txtToHeadBoatResult.setText(""+roundToTheUnit(status.getDistanceLead())+" "+getResources().getString(R.string.boatInfo_miles));
				}
				else
				{
					txtToHeadBoatResult.setText("-");
				}
				
				txtCurrentSpeedResult = (TextView) findViewById(R.id.txtCurSpeedResult);
				txtCurrentSpeedResult.setTypeface(myRegularFont);
				// The cast truncates, so a speed of 12.9 is shown as 12.
				txtCurrentSpeedResult.setText(""+(int)status.getSpeedAvg()+" "+getResources().getString(R.string.boatInfo_nodes));
				
				txtCapResult = (TextView) findViewById(R.id.txtCapResult);
				txtCapResult.setTypeface(myRegularFont);
					// The heading is truncated to whole degrees and followed by its compass word,
					// e.g. 100.7 shows "100" plus the string for "east".
					txtCapResult.setText(""+(int)status.getCap()+""+getResources().getString(R.string.boatInfo_degrees_sign)+" "
					+getDirectionValue(tabWindDirection[getDegreeDirection(status.getCap())]));
				
				txtDirectionResult = (TextView) findViewById(R.id.txtDirectionResult);
				txtDirectionResult.setTypeface(myRegularFont);
				txtDirectionResult.setText(""+(int)status.getDirection()+getResources().getString(R.string.boatInfo_degrees_sign)+" "
						+getDirectionValue(tabWindDirection[getDegreeDirection(status.getDirection())]));
				
				// For an old race outside debug mode no request is made, and the weather panel
				// immediately shows its unavailable message.
				if (mapOptService.isOldRace() && !mapOptService.isDebug())
				{
					showMeteo(null);
				}
				else
				{					
					// The query carries the boat's x and y and its timestamp; the thread delivers
					// the response to handler, which calls showMeteo on the UI thread.
					new LoadMeteoTask("http://race-tracker.example/weatherTile" + "?"
													+ "requestType=details" + "&"
													+ "layerType=wind" + "&"
													+ "x=" + status.getX() + "&"
													+ "y=" + status.getY() + "&"
													+ "time=" + status.getDateMillis(), handler).start();
				}
			}
		}
		
	}
	
	/**
	 * The pattern keeps one decimal place, so 1234.56 becomes "1234.6"; the separator follows the
	 * default locale, for example "1234,6" in French.
	 */
	private String roundToTheUnit(float value)
	{
		return new DecimalFormat("########.0").format(value);
	}
	
	// Maps a bearing in degrees to an index in tabWindDirection (8 sectors of 45 degrees)
	private int getDegreeDirection(float degree)
	{
		// Example: 100 / 45 = 2.22, which rounds to 2 (east); 350 / 45 = 7.78 rounds to 8, which
		// wraps to 0 (north), so bearings from 337.5 up to 360 count as north.
		int pos = Math.round(degree/DEGREE_DIVIDER);
		
		if(pos>=8)
		{
			pos = 0;
		}

		return pos;
	}
	
	/**
	 * A null argument hides the detail rows and shows the unavailable text; otherwise every
	 * weather row is filled from meteoInfo.
	 */
	private void showMeteo(MeteoInfo meteoInfo)
	{
		if(meteoInfo!=null)
		{
			
			txtMeteo.setText(""+getResources().getString(R.string.boatInfo_meteo));
			
			imgMeteoIcon = (ImageView) findViewById(R.id.imgVMeteo);
			
			// The icon URL comes from the weather data; if it fails to load, the image view keeps
			// whatever it already showed.
			new ImageTask()
			{	
				protected void onPostExecute(Bitmap result) 
				{
					if(result != null)
					{
						imgMeteoIcon.setImageBitmap(result);
					}
					
				}
			}.execute(meteoInfo.getIcon());
		
			txtVisibilityResult = (TextView) findViewById(R.id.txtVisibilityResult);
			txtVisibilityResult.setTypeface(myRegularFont);
			txtVisibilityResult.setText(""+meteoInfo.getVisibility()+" "+getResources().getString(R.string.boatInfo_visibility_measure));
			
			// Temperature
			txtTemperatureResult = (TextView) findViewById(R.id.txtTemperatureResult);
			txtTemperatureResult.setTypeface(myRegularFont);
			// Celsius is printed as stored, while Fahrenheit is cast to int and truncated, so 71.6
			// appears as 71.
			txtTemperatureResult.setText(""+meteoInfo.getAirTemperature()+getResources().getString(R.string.boatInfo_degrees)+" / "
			+(int)meteoInfo.getAirTemperatureF()+getResources().getString(R.string.boatInfo_farhenheit));
			
			txtWaterTemperatureResult = (TextView) findViewById(R.id.txtWaterTempResult);
			txtWaterTemperatureResult.setTypeface(myRegularFont);
			txtWaterTemperatureResult.setText(""+meteoInfo.getWaterTemperature()+getResources().getString(R.string.boatInfo_degrees)+" / "
													+(int)meteoInfo.getWaterTemperatureF()+getResources().getString(R.string.boatInfo_farhenheit));
			
			txtRHResult = (TextView) findViewById(R.id.txtRHResult);
			txtRHResult.setTypeface(myRegularFont);
			txtRHResult.setText(""+meteoInfo.getHumidity()+getResources().getString(R.string.boatInfo_percentage));
			
			txtPressureResult = (TextView) findViewById(R.id.txtPressureResult);
			txtPressureResult.setTypeface(myRegularFont);
			txtPressureResult.setText(""+meteoInfo.getAtmosphericPressure()+" "+getResources().getString(R.string.boatInfo_millibars));
			
			txtWindSpeedResult = (TextView) findViewById(R.id.txtWindSpeedResult);
			txtWindSpeedResult.setTypeface(myRegularFont);
			// Wind speed and wave height are rounded with Math.round, whereas swell height and
			// frequency are truncated by a cast: 2.6 becomes 3 with the first and 2 with the
			// second.
			txtWindSpeedResult.setText(""+Math.round(meteoInfo.getWindSpeed())+" "+getResources().getString(R.string.boatInfo_nodes));
			
			txtWindDirectionResult = (TextView) findViewById(R.id.txtWindDirectionResult);
			txtWindDirectionResult.setTypeface(myRegularFont);
			txtWindDirectionResult.setText(""+meteoInfo.getWindDirection()+getResources().getString(R.string.boatInfo_degrees_sign)+" "
					+getDirectionValue(tabWindDirection[getDegreeDirection(meteoInfo.getWindDirection())]));
			
			txtSwellHeightResult = (TextView) findViewById(R.id.txtSwellHeightResult);
			txtSwellHeightResult.setTypeface(myRegularFont);
			txtSwellHeightResult.setText(""+(int)meteoInfo.getSwellHeight()+" "+getResources().getString(R.string.boatInfo_meter));
			
			txtFreqSwellResult = (TextView) findViewById(R.id.txtFreqSwellResult);
			txtFreqSwellResult.setTypeface(myRegularFont);
			txtFreqSwellResult.setText(""+(int)meteoInfo.getSwellFrequency()+" "+getResources().getString(R.string.boatInfo_secondes));
			
			txtSwellDirectionResult = (TextView) findViewById(R.id.txtSwellDirectionResult);
			txtSwellDirectionResult.setTypeface(myRegularFont);
			txtSwellDirectionResult.setText(""+meteoInfo.getSwellDirection()+getResources().getString(R.string.boatInfo_degrees_sign)+" "
					+getDirectionValue(tabWindDirection[getDegreeDirection(meteoInfo.getSwellDirection())]));
			
			txtWaveHeightResult = (TextView) findViewById(R.id.txtWaveHeightResult);
			txtWaveHeightResult.setText(""+Math.round(meteoInfo.getWaveHeight())+" "+getResources().getString(R.string.boatInfo_meter));
			
		}
		else
		{
			
			llMeteoDetail.setVisibility(View.GONE);
			
			txtMeteo.setText(getResources().getString(R.string.boatInfo_meteo_not_available));			
			
		}
	}

	/**
	 * Looks up the string resource "boatInfo_" + value by name in the app package. getIdentifier
	 * returns 0 when no such resource exists, and the method then returns null, which
	 * concatenation prints as "null".
	 */
	private String getDirectionValue(String value)
	{
		String resName = "boatInfo_"+value;

		int resValue = getResources().getIdentifier(resName, "string", "com.obbelio.tracking.android");
		String str_value = null;
		if(resValue != 0)
		{
			str_value = getResources().getString(resValue);
		}
		return str_value;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Set after super.onBackPressed so that the finishing activity uses the slide-out
		// animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		// The screen is rebuilt on every resume, so coming back to it downloads the picture and
		// the weather again.
		this.overridePendingTransition(R.anim.info_fade_in, R.anim.fade_out);
		super.onResume();
		
		getEntityInfo();
		buildBoatInfo();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Downloads the URL in params[0] off the UI thread and decodes it into a bitmap. The result is
	 * null when the URL is malformed, the read fails or the data is not an image.
	 */
	private class ImageTask extends AsyncTask<String, Integer, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... params) 
		{
			Bitmap btp = null;
			try 
			{
				InputStream is = (InputStream) new URL(params[0]).getContent();
				btp = BitmapFactory.decodeStream(is);
				is.close();
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				
				e.printStackTrace();
			}
			return btp;
		}	
	}
	
	
	// Meteo //
	private class LoadMeteoTask extends Thread
	{
		/**
		 * A plain thread that reports through a Message: arg1 is 0 with the response text in obj
		 * on success, and -1 with obj left null when anything throws.
		 */
		private Handler handler;
		private String url;
		
		public LoadMeteoTask(String url, Handler handler)
		{
			this.url = url;
			this.handler = handler;
		}
		@Override
		public void run()
		{
			// Message.obtain takes a message from the platform's pool instead of allocating a new
			// one.
			Message msg = Message.obtain();
			try
			{
				String result = HttpUtil.executeHttpGetData(url);
				msg.arg1 = 0;
				msg.obj = result;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				msg.arg1 = -1;
			}
			// Queues the message to the handler's looper, so handleMessage runs there rather than
			// on this worker thread.
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created with no explicit looper while the activity is constructed, so it binds to the main
	 * thread, and view updates in handleMessage are allowed.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A failed fetch (arg1 -1) is dropped, so the weather panel keeps its layout contents.
			if (msg.arg1 != -1 && msg != null)
			{
				Gson gson = new Gson();
				
				MeteoInfo meteoInfo = null;
				// A body that is exactly "{}\n" counts as no data and leads to the unavailable
				// message; any other text is parsed by Gson into MeteoInfo.
				if (!msg.obj.toString().equals("{}\n"))
				{
					meteoInfo = gson.fromJson(msg.obj.toString(), MeteoInfo.class);
				}
				showMeteo(meteoInfo);
			}
		}
	};
}
