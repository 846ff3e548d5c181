/*
 * Shows one list at a time for a site, either its events or one of five kinds of options (hotels,
 * restaurants, bars, parkings, ATMs), switched by radio buttons. Data comes from the intent extras
 * and from SiteService callbacks and is kept in siteEventInfo and siteOptionInfo. Each switch
 * builds a fresh adapter over the chosen list. The first list shown comes from SiteService's
 * selected event or option, then from flags in shared preferences, and otherwise is the events
 * list. A geolocation notification sorts every list in place by distance from that position.
 */
package com.obbelio.tracking.android.activity.sitelist;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.adapter.SiteEventItemAdapter;
import com.obbelio.tracking.android.activity.adapter.SiteOptionItemAdapter;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.general.GeneralNotifyers;
import com.obbelio.tracking.android.general.NotifyerGeolocateCalled;
import com.obbelio.tracking.android.model.OptionsPoint;
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.android.model.SiteEventInfo;
import com.obbelio.tracking.android.model.SiteOptionInfo;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.android.service.SiteServiceDataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SiteListActivity extends ListActivity implements SiteServiceDataCallback, NotifyerGeolocateCalled {
    /**
     * Delivers the geolocation notifications that arrive in geolocationCalled.
     */
    private GeneralNotifyers generalNotifyer;
    /**
     * Shared singleton that also holds the selected event and option indexes, with -1 meaning
     * nothing is selected.
     */
    private SiteService service;
    private SiteEventItemAdapter eventAdapter;
    private SiteOptionItemAdapter optionAdapter;
    private SiteEventInfo siteEventInfo;
    private SiteOptionInfo siteOptionInfo;
    /**
     * Extras from the latest initFromBundle call. initEvent and initOptions read the city under
     * KEY_SITE from it, so it must be set before either of them runs.
     */
    private Bundle bundle;
    //footer
    private RadioButton rdEvent;
    private RadioButton rdHotel;
    private RadioButton rdRestaurant;
    private RadioButton rdBar;
    private RadioButton rdParking;
    private RadioButton rdAtm;
    /**
     * Inflated in onCreate without a parent, so initOptions can attach it to the list as a footer
     * and initEvent can remove it.
     */
    private TextView txtHtml;

    private static String TAG = "TransatQSM2012-android";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. initFromBundle and buildFooterControl must both run before
        // getChoosenOptions, because the show methods read bundle and siteOptionInfo and check the
        // radio buttons that buildFooterControl looks up.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        this.setContentView(R.layout.site_list_screen);

        // Subscribing lets SiteService push data through both dataReceived overloads.
        this.service = SiteService.getInstance();
        this.service.subscribe(this);
        
        //register activity at the notifyer
        generalNotifyer = GeneralNotifyers.getInstance();
		generalNotifyer.suscribe(this);	
        
        //for the html attribution
        txtHtml = (TextView) LayoutInflater.from(this).inflate(R.layout.html_attribution_screen, null);
        txtHtml.setText(Html.fromHtml("Listings by <a href=\"http://www.yellowpages.ca/\">YellowPages.ca</a>"));
        
        //init site info from bundle
        this.initFromBundle();
        
        //for footer option
        this.buildFooterControl();
        
        //restore the last chosen list
        this.getChoosenOptions();
	}
    
	/**
	 * Re-reads the intent extras into bundle on every call. Each info field is filled only while
	 * it is null, so a value set through dataReceived is never replaced.
	 */
	private void initFromBundle() {
		this.bundle = this.getIntent().getExtras();
		if (this.bundle!=null) {
			if (this.siteEventInfo==null) {
		        this.siteEventInfo = (SiteEventInfo)this.bundle.getSerializable("siteEvent");
			}
			if (this.siteOptionInfo==null) {
		        this.siteOptionInfo = (SiteOptionInfo)this.bundle.getSerializable("siteOption");
			}
		}
	}
    
    /**
     * Picks the first flag that is true in the SAVE_SITE_OPTION preferences, in the order hotel,
     * restaurant, bar, parking, ATM, and falls back to events. With both SHOW_BAR and SHOW_ATM
     * true, bars are shown. A missing flag reads as false.
     */
    private void getChoosenOptions() {
    	SharedPreferences preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,0);
    	if (preference.getBoolean(ApplicationConstants.SHOW_HOTEL, false)) {
    		this.showHotel();
    	} else if (preference.getBoolean(ApplicationConstants.SHOW_RESTAURANT, false)) {
    		this.showRestaurant();
    	} else if (preference.getBoolean(ApplicationConstants.SHOW_BAR, false)) {
    		this.showBar();
    	} else if (preference.getBoolean(ApplicationConstants.SHOW_PARKING, false)) {
    		this.showParking();
    	} else if (preference.getBoolean(ApplicationConstants.SHOW_ATM, false)) {
    		this.showAtm();
    	} else {
    		this.showEvent();
    	}
    }
    
    /**
     * Each show method builds the list and then checks its radio button. setChecked does not fire
     * the OnClickListener set in buildFooterControl, so the list is not built twice.
     */
    private void showEvent() {
    	this.initEvent();
    	this.rdEvent.setChecked(true);
    }

    private void showHotel() {
    	this.initOptions(this.siteOptionInfo.getHotels(), R.drawable.img_marker_hotel_off, ApplicationConstants.SHOW_HOTEL);
    	this.rdHotel.setChecked(true);
    }
    
    private void showRestaurant() {
    	this.initOptions(this.siteOptionInfo.getRestaurants(), R.drawable.img_marker_restaurant_off, ApplicationConstants.SHOW_RESTAURANT);
    	this.rdRestaurant.setChecked(true);
    }
    
    private void showBar() {
    	this.initOptions(this.siteOptionInfo.getBars(), R.drawable.img_marker_bar_off, ApplicationConstants.SHOW_BAR);
    	this.rdBar.setChecked(true);
    }
    
    private void showParking() {
    	this.initOptions(this.siteOptionInfo.getParkings(), R.drawable.img_marker_parking_off, ApplicationConstants.SHOW_PARKING);
    	this.rdParking.setChecked(true);
    }
    
    private void showAtm() {
    	this.initOptions(this.siteOptionInfo.getAtms(), R.drawable.img_marker_atm_off, ApplicationConstants.SHOW_ATM);
    	this.rdAtm.setChecked(true);
    }
    
	/* (non-Javadoc)
	 * @see com.obbelio.tracking.android.service.SiteServiceDataCallback#dataReceived(com.obbelio.tracking.android.model.SiteEventInfo)
	 */
	@Override
	public void dataReceived(SiteEventInfo siteEventInfo) {
		// The value is only stored. The list on screen keeps its current adapter until initEvent
		// runs again.
		this.siteEventInfo = siteEventInfo;
	}

	/* (non-Javadoc)
	 * @see com.obbelio.tracking.android.service.SiteServiceDataCallback#dataReceived(com.obbelio.tracking.android.model.SiteOptionInfo)
	 */
	@Override
	public void dataReceived(SiteOptionInfo siteOptionInfo) {
		// The value is only stored. It is used the next time an option list is built.
		this.siteOptionInfo = siteOptionInfo;
	}
	
	/**
	 * The attribution footer belongs only to option lists, so it is removed when events are shown
	 * for "quebec". A new adapter is built on each call; with no event data yet it is empty.
	 */
	private void initEvent() {
		String city = this.bundle.getString(ApplicationConstants.KEY_SITE);
		if (city!=null && city.trim().equals(ApplicationConstants.CITY_TO_START)) {
			// removeFooterView returns false and leaves the list unchanged when the footer is not
			// attached.
			getListView().removeFooterView(this.txtHtml);
		}
		this.eventAdapter = new SiteEventItemAdapter(getApplicationContext(), 0,
				this.siteEventInfo!=null ? this.siteEventInfo.getPoints() : new ArrayList<Point>(), this, this.service);
		getListView().setAdapter(this.eventAdapter);
	}
	
	/**
	 * Options for the city "quebec" get the listings attribution as a footer, once.
	 */
	private void initOptions(List<OptionsPoint> lstOptions, int imgMarker, String optionName) {
		String city = this.bundle.getString(ApplicationConstants.KEY_SITE);
		// The footer-count test keeps txtHtml from being added twice when switching between option
		// lists. The footer is added before setAdapter, so the ListView wraps the new adapter
		// together with its footer.
		if (city!=null && city.trim().equals(ApplicationConstants.CITY_TO_START) && getListView().getFooterViewsCount()==0) {
			getListView().addFooterView(this.txtHtml);
		}
		this.optionAdapter = new SiteOptionItemAdapter(getApplicationContext(), 0, lstOptions, this, imgMarker, optionName);
		getListView().setAdapter(this.optionAdapter);
	}

	/* (non-Javadoc)
	 * @see com.obbelio.tracking.android.general.NotifyerGeolocateCalled#geolocationCalled(android.location.Location)
	 */
	@Override
	public void geolocationCalled(Location location) {
		// A null location is ignored. Both lists are sorted in place, and the list on screen is
		// not rebuilt here.
		if (location!=null) {
			Double lat = location.getLatitude();
			Double lng = location.getLongitude();
			this.shuffleEventlist(lat, lng);
			this.shufflePOIlist(lat, lng);
		}
	}
    
    
	/**
	 * Sorts all five option lists in place, nearest first, by straight-line distance on raw
	 * degrees of latitude and longitude. Example: a user at (46.0, -71.0) and a hotel at (46.8,
	 * -71.2) give dy 0.8 and dx -0.2, so the distance is sqrt(0.68), about 0.82. That hotel ranks
	 * after one at (46.1, -71.1), which is about 0.14 away.
	 */
	private void shufflePOIlist(Double lat, Double lng) {
		final Double lat1 = lat;
		final Double lng1 = lng;
		 
	     Comparator<OptionsPoint> myComp = new Comparator<OptionsPoint>() { 
	    	 public int compare(OptionsPoint opt1, OptionsPoint opt2) {
	    		 	//distance euclidienne opt1
	    		 	Double d1y = opt1.getResult().getGeometry().getLocation().getLat() - lat1;
					Double d1x = opt1.getResult().getGeometry().getLocation().getLng() - lng1;
					Double d1 = Math.sqrt((d1x*d1x) + (d1y*d1y));
					//distance euclidienne opt2
					Double d2y = opt2.getResult().getGeometry().getLocation().getLat() - lat1;
					Double d2x = opt2.getResult().getGeometry().getLocation().getLng() - lng1;
					Double d2 = Math.sqrt((d2x*d2x) + (d2y*d2y));
					// Reduces the distance difference to the sign -1, 0 or 1.
					return d1-d2<0?-1:d1-d2==0?0:1;
	    	 	}
	    	 				    	 
	     };
	    
		 // Falls back to the intent extras when no callback has supplied option data yet.
		 if (this.siteOptionInfo==null) {
			 this.initFromBundle();
		 }
	     Collections.sort(this.siteOptionInfo.getHotels(), myComp);
	     Collections.sort(this.siteOptionInfo.getRestaurants(), myComp);
	     Collections.sort(this.siteOptionInfo.getBars(), myComp);
	     Collections.sort(this.siteOptionInfo.getParkings(), myComp);
	     Collections.sort(this.siteOptionInfo.getAtms(), myComp);
	}
	
	/**
	 * Applies the same ordering to event points, comparing getY with the latitude and getX with
	 * the longitude.
	 */
	private void shuffleEventlist(Double lat, Double lng) {
		 final Double lat1 = lat;
		 final Double lng1 = lng;
		 
	     Comparator<Point> myComp = new Comparator<Point>() { 
	    	 public int compare(Point opt1, Point opt2) {
	    		 	//distance euclidienne opt1
	    		 	Double d1y = opt1.getY() - lat1;
					Double d1x = opt1.getX() - lng1;
					Double d1 = Math.sqrt((d1x*d1x) + (d1y*d1y));
					//distance euclidienne opt2
					Double d2y = opt2.getY() - lat1;
					Double d2x = opt2.getX() - lng1;
					Double d2 = Math.sqrt((d2x*d2x) + (d2y*d2y));
					return d1-d2<0?-1:d1-d2==0?0:1;
	    	 	}
	    	 	 
	    	 				    	 
	     };

	     if (this.siteEventInfo==null) {
			 this.initFromBundle();
		 }
	     // No event data at all (none came and none was passed) leaves nothing to sort.
	     if (this.siteEventInfo!=null) {
	    	 Collections.sort(this.siteEventInfo.getPoints(), myComp);
	     }
	}
	
	/**
	 * Looks up the six radio buttons and wires each one to rebuild its list on click. Each handler
	 * reads siteOptionInfo when clicked, not when wired, so data stored later by dataReceived is
	 * used.
	 */
	private void buildFooterControl() {
		this.rdEvent = (RadioButton)this.findViewById(R.id.radioSiteBtnEvent);
	    this.rdEvent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SiteListActivity.this.initEvent();
			}
		});
	    
	    this.rdHotel = (RadioButton)this.findViewById(R.id.radioSiteBtnHotel);
	    this.rdHotel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SiteListActivity.this.initOptions(SiteListActivity.this.siteOptionInfo.getHotels(), R.drawable.img_marker_hotel_off, 
						ApplicationConstants.SHOW_HOTEL);
			}
		});
	    
	    this.rdRestaurant = (RadioButton)this.findViewById(R.id.radioSiteBtnRestaurant);
	    this.rdRestaurant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SiteListActivity.this.initOptions(SiteListActivity.this.siteOptionInfo.getRestaurants(), R.drawable.img_marker_restaurant_off, 
						ApplicationConstants.SHOW_RESTAURANT  );
			}
		});
	    
	    this.rdBar = (RadioButton)this.findViewById(R.id.radioSiteBtnBar);
	    this.rdBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SiteListActivity.this.initOptions(SiteListActivity.this.siteOptionInfo.getBars(), R.drawable.img_marker_bar_off, 
						ApplicationConstants.SHOW_BAR  );
			}
		});
	    
	    this.rdParking = (RadioButton)this.findViewById(R.id.radioSiteBtnParking);
	    this.rdParking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SiteListActivity.this.initOptions(SiteListActivity.this.siteOptionInfo.getParkings(), R.drawable.img_marker_parking_off, 
						ApplicationConstants.SHOW_PARKING );
			}
		});
	    
	    this.rdAtm = (RadioButton)this.findViewById(R.id.radioSiteBtnAtm);
	    this.rdAtm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SiteListActivity.this.initOptions(SiteListActivity.this.siteOptionInfo.getAtms(), R.drawable.img_marker_atm_off, 
						ApplicationConstants.SHOW_ATM  );
			}
		});
	    
	    
	}

    @Override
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

    /**
     * Runs on each return to this screen. A selected event wins over a selected option, and the
     * matching list is rebuilt and scrolled to that index. For an option, getSelectOptionType
     * picks the list; a type matching none of the five leaves the current list unchanged, but the
     * scroll still happens. With no selection, the preference choice is restored as in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.service.getSelectedEvent()!=-1) {
        	this.showEvent();
        	getListView().smoothScrollToPosition(this.service.getSelectedEvent());
        } else if (this.service.getSelectedOption()!=-1) {
        	SharedPreferences preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,0);
        	SharedPreferences.Editor editor = preference.edit();        	
        	if (this.service.getSelectOptionType().equals(ApplicationConstants.SHOW_HOTEL)) {
        		this.showHotel();
        	} else if (this.service.getSelectOptionType().equals(ApplicationConstants.SHOW_RESTAURANT)) {
        		this.showRestaurant();
        	} else if (this.service.getSelectOptionType().equals(ApplicationConstants.SHOW_BAR)) {
        		this.showBar();
        	} else if (this.service.getSelectOptionType().equals(ApplicationConstants.SHOW_PARKING)) {
        		this.showParking();
        	} else if (this.service.getSelectOptionType().equals(ApplicationConstants.SHOW_ATM)) {
        		this.showAtm();
        	}
        	editor.commit();
        	getListView().smoothScrollToPosition(this.service.getSelectedOption());
        } else {
    		this.getChoosenOptions();
    	}
        // Forces every visible row to be redrawn.
        getListView().invalidateViews();
    }

    /**
     * Nothing is saved here. After recreation, the lists come again from the intent extras and the
     * preferences.
     */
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
