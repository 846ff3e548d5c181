/*
 * Listens for location fixes from both the GPS and network providers, keeps the newest one and
 * forwards it to GeneralNotifyers. It also offers helpers for the owning activity: a check that
 * GPS is enabled, a toast when no position is known, and a dialog leading to the location
 * settings. getLocation returns the latest fix, falling back to the last known GPS fix until an
 * update arrives.
 */
package com.obbelio.tracking.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.general.GeneralNotifyers;

public class GPSutil  implements LocationListener {
  
	private LocationManager locManager;
	private Activity activity = null;
	private Location location = null;
	  
	public  GPSutil(Activity inActivity) {
		activity = inActivity;
		locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance ask for every update. Both providers feed this same
		// listener, so location holds whichever fix came last.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}
	
	  public boolean  isGpsOn() {
		  return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	  }
	 
	  public void showWhenLocationIsNull(){
		  Toast.makeText(activity.getApplicationContext(), activity.getResources().getText(R.string.gps_location_null), Toast.LENGTH_SHORT).show();
	  }
	  
	  /**
	   * The back key and outside taps don't dismiss it; only its buttons close it, and the
	   * positive one opens the system location settings.
	   */
	  public void buildGpsDisabledAlert() {
		  final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		  builder.setMessage(activity.getResources().getText(R.string.gps_message_to_enable_it))
		        .setCancelable(false)
		        .setPositiveButton(activity.getResources().getText(R.string.gps_positive_button), new DialogInterface.OnClickListener() {
		            public void onClick(final DialogInterface dialog, final int id) {
		                showGpsOptions();
		            }
		        });
		  builder.setNegativeButton(activity.getResources().getText(R.string.gps_negative_button), new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog,  final int id) {
	                dialog.cancel();
	            }
	        } );
		  final AlertDialog alert = builder.create();
		  alert.show();
		}
	 	 
		protected void showGpsOptions() {
			  Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			  activity.startActivity(gpsOptionsIntent);
		}
		
		public LocationManager getLocManager() {
			return locManager;
		}

		/**
		 * Reads the GPS last-known fix only while no update has arrived, and may still return
		 * null, the case showWhenLocationIsNull reports.
		 */
		public Location getLocation() {
			if(location==null)
			location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location;
		}

		//#######  location listener implementation  #######
		@Override
		public void onLocationChanged(Location location) {
			this.location = location;
			GeneralNotifyers.getInstance().notifyGeolocateCalled(location);
		}

		/**
		 * Provider and status changes do nothing here; isGpsOn queries the manager directly
		 * instead.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {		
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
}
