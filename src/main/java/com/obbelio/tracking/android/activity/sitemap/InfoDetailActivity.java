/*
 * Detail screen for one site, showing its icon, title, description and, for options, phone and
 * attribution, all taken from a Point or OptionsPoint in the intent extras. Its two buttons open
 * the site's web page and a directions view from the user's position to the site. The user
 * position is kept as two strings, read from the last known location at creation and then from
 * provider updates. Those updates are requested in onResume and removed in onPause. Without a
 * known location, the directions button asks to enable GPS or shows a toast.
 */
package com.obbelio.tracking.android.activity.sitemap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.general.NotifyerGpsChange;
import com.obbelio.tracking.android.model.OptionsPoint;
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.android.util.GPSutil;

import java.util.Locale;

public class InfoDetailActivity extends Activity implements NotifyerGpsChange, LocationListener {
	private LinearLayout llDetailPhone;
	private TextView txtTitle;
    private TextView txtDesc;
    private TextView txtPhone;
    private ImageView imageIcon;
    private ImageView imageAdress;
    private ProgressDialog dialog;
    private TextView txtHtml;
    private String provider;
    private LocationManager locationManager ;
    private Location location;
    private GPSutil gpsUtil;
    private Button btnShowDirection;
    private Button btnWebsite;
    /**
     * Holds latitude, then longitude, as strings. Both stay null until a location has been read.
     */
    private String[] userPosition;
    
    private static String TAG = "TransatQSM2012-android";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        this.setContentView(R.layout.site_info_detail_screen);
       
		userPosition = new String[2];
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    Criteria criteria = new Criteria();
	    // An empty Criteria with enabledOnly false can return a disabled provider. Its last known
	    // fix may be null, which initLocation ignores.
	    provider = locationManager.getBestProvider(criteria, false);
	    location = locationManager.getLastKnownLocation(provider);
	    this.initLocation();
	    
	    
	    
        this.imageIcon = (ImageView)findViewById(R.id.infoSiteImageIcon);
        this.txtTitle =(TextView)findViewById(R.id.txtSiteInfoTitle);
        this.txtDesc =(TextView)findViewById(R.id.txtSiteDesc);
        this.txtPhone =(TextView)findViewById(R.id.txtSitePhoneNumber);
        this.btnShowDirection = (Button)findViewById(R.id.btnDisplayRoute);
        this.imageAdress = (ImageView)findViewById(R.id.imgAddress);
        this.txtHtml = (TextView)findViewById(R.id.txtHtmlAttribution);
        this.btnWebsite = (Button)findViewById(R.id.btnSiteWebsite);
        this.llDetailPhone = (LinearLayout)findViewById(R.id.llSiteDetailPhone);
        

        // The event key is checked first, so a Point wins when both keys are present. With neither
        // key, or no extras at all, the two buttons get no listeners.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
			 if (bundle.containsKey(ApplicationConstants.SITE_INFOBULLE_EVENT)) {
		        	Point mPoint = (Point) bundle.getSerializable(ApplicationConstants.SITE_INFOBULLE_EVENT);
		        	// Point keeps latitude in Y and longitude in X, so the destination uses the
		        	// same order as userPosition.
		        	String[] destination = {mPoint.getY().toString(), mPoint.getX().toString()};
		        	btnShowDirection.setOnClickListener(new GetDirection(destination));
		        	int markId = bundle.getInt(ApplicationConstants.SITE_MARKER_ID);
		        	this.imageAdress.setVisibility(View.GONE);
		        	this.initPoint(mPoint, markId);
		       } else if (bundle.containsKey(ApplicationConstants.SITE_INFOBULLE_OPTION)) {
		       		OptionsPoint op = (OptionsPoint) bundle.getSerializable(ApplicationConstants.SITE_INFOBULLE_OPTION);
		       		Double lat = op.getResult().getGeometry().getLocation().getLat();
		       		Double lng = op.getResult().getGeometry().getLocation().getLng();
		       		
		       		String[] destination = {Double.toString(lat), Double.toString(lng)};
		       		btnShowDirection.setOnClickListener(new GetDirection(destination));
			        int markId = bundle.getInt(ApplicationConstants.SITE_MARKER_ID);
		       		this.initOption(op, markId);
		       }
       }        
    }
    
    /**
     * Copies the held location into userPosition. With no location, the old strings are kept.
     */
    private void initLocation() {
    	if (this.location!=null) {
			Double lat = location.getLatitude();
			Double lng = location.getLongitude();
			this.userPosition[0] = lat.toString();
			this.userPosition[1] = lng.toString();
		}
    }
    
    
    /**
     * The slide animation is set right after the call that finishes the screen, which is where
     * overridePendingTransition takes effect.
     */
    public void onBackPressed() {
		super.onBackPressed();		
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
    

	/* (non-Javadoc)
	 * @see com.obbelio.tracking.android.general.NotifyerGpsChange#gpsChangePosition(android.location.Location)
	 */
	@Override
	public void gpsChangePosition(Location location) {
		// Updates only userPosition, not location, so getLocation and the directions button still
		// see no location until one is held.
		if (location!=null) {
			Double lat = location.getLatitude();
			Double lng = location.getLongitude();
			this.userPosition[0] = lat.toString();
			this.userPosition[1] = lng.toString();
		}
	}
	
	/**
     * show a toast when the location is null
     */
    public void showWhenLocationIsNull() {    	
    	Toast.makeText(getApplicationContext(), this.getResources().getText(R.string.gps_location_null), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * get the location
     */
    public Location getLocation() {
    	
    	// The GPS last known location is used only while no location is held, and gives the
    	// userPosition too. Afterwards onLocationChanged replaces it.
    	if (this.location==null) {
    		this.location = this.locationManager.getLastKnownLocation(
    				LocationManager.GPS_PROVIDER );
    		this.initLocation();
    	}
    	
    	return this.location;
    }
    
    /**
     * @return true if the gps provider is enabled
     */
    public boolean isGpsOn() {
    	return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    
    /**
     * build the gps dialog
     */
    public void buildGpsDisabledAlert () {
    	// The dialog cannot be cancelled by the back key. The positive button opens the location
    	// settings; the negative one only closes the dialog.
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage(this.getResources().getText(R.string.gps_message_to_enable_it))
               .setCancelable(false)
               .setPositiveButton(this.getResources().getText(R.string.gps_positive_button),
                       new DialogInterface.OnClickListener() {
                           public void onClick(final DialogInterface dialog, final int id) {
                               InfoDetailActivity.this.showGpsOptions();
                           }
                       }
                      
               );
        builder.setNegativeButton(this.getResources().getText(R.string.gps_negative_button), 
        		new DialogInterface.OnClickListener() {
               public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
               }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    /**
     * show the options to enable the gps
     */
    protected void showGpsOptions() {
        final Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.startActivity(gpsOptionsIntent);
    }
    
    
	private void initPoint(Point point, int markId) {
		// French texts are used when the default language contains LOCALE_FRENCH; any other
		// language gets the English fields.
		String lang = java.util.Locale.getDefault().getLanguage();
		this.imageIcon.setImageDrawable(this.getResources().getDrawable(markId));
		if (lang.trim().contains(ApplicationConstants.LOCALE_FRENCH)) {
			this.txtTitle.setText(point.getTitle_fr());
			this.txtDesc.setText(point.getDescription_fr());
			btnWebsite.setOnClickListener(new ShowWebSite(point.getLink_fr()));
		} else {
			this.txtTitle.setText(point.getTitle_en());
			this.txtDesc.setText(point.getDescription_en());
			btnWebsite.setOnClickListener(new ShowWebSite(point.getLink_en()));
		}
		this.txtDesc.setPadding(30, 0, 0, 20);
		// Event points have no phone, so the phone row is hidden. The address image was already
		// hidden in onCreate.
		this.llDetailPhone.setVisibility(View.GONE);
    }
	
	
	private void initOption(OptionsPoint op, int markId) {
		// For options, the description holds the formatted address and the phone row stays
		// visible.
		this.imageIcon.setImageDrawable(this.getResources().getDrawable(markId));
		this.txtTitle.setText(op.getResult().getName());
		this.txtDesc.setText(op.getResult().getFormatted_address());
		btnWebsite.setOnClickListener(new ShowWebSite(op.getResult().getWebsite()));
		this.txtPhone.setText(op.getResult().getFormatted_phone_number());
		// Only the first attribution string is shown, rendered as HTML. With none, txtHtml keeps
		// its layout text.
		if (op.getHtml_attributions().size()>0) {
			this.txtHtml.setText(Html.fromHtml(op.getHtml_attributions().get(0)));
		}
		
    }
	
	
	/**
	 * The destination pair is fixed when the listener is created; the start is read from
	 * userPosition at click time.
	 */
	private class GetDirection implements View.OnClickListener {
		 String[] destination = null;

	     public GetDirection(String[] destination){
	        this.destination=destination;
	            
	   }

       
		public void onClick(View view) {
				
			// getLocation may first try the GPS last known fix. With a location, the start pair
			// and the destination pair, each written as latitude,longitude (for example start
			// 46.8,-71.2 and end 45.5,-73.6), go into a maps directions URL opened with
			// ACTION_VIEW.
			if (getLocation()!=null) {
				
				String urlDirection = "http://maps.google.com/maps?saddr=" +
    			userPosition[0] + "," + userPosition[1] +"&daddr="+
     			destination[0] + "," + destination[1];         
				
				Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse(urlDirection));
				startActivity(i);
			
			} else {
				
				// With GPS off, the user is asked to enable it. With GPS on but no fix yet, only a
				// toast is shown.
				if (!isGpsOn()) {
					buildGpsDisabledAlert ();
				} else {
					showWhenLocationIsNull();
				}
			
			}
			
		}

	    
	}
	
	private class ShowWebSite implements View.OnClickListener {
		private String url;
		
		public ShowWebSite(String url) {
			this.url = url;
		}
		
		/**
		 * A null url makes Uri.parse throw NullPointerException, which is turned into the
		 * infoDetail_no_url toast.
		 */
		public void onClick(View view) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
				    i.setData(Uri.parse(this.url));
				    startActivity(i);
				} catch (NullPointerException ne) {
					Toast.makeText(getApplicationContext(), InfoDetailActivity.this.getResources().getText(R.string.infoDetail_no_url), Toast.LENGTH_SHORT).show();
				}
		}

		
	}


    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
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
    	// The fade transition is set on every resume, including returns from the directions or web
    	// screens.
    	this.overridePendingTransition(R.anim.info_fade_in, R.anim.fade_out);
        super.onResume();
        // A minimum time and distance of 0 request every update, and each update reaches
        // onLocationChanged.
        locationManager.requestLocationUpdates( provider, 0, 0, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }
    
	/* (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Replaces the held location, so later clicks use the newest fix.
		this.location = location;
		this.initLocation();
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {	
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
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
