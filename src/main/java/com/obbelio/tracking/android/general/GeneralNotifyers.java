/*
 * Process-wide singleton that remembers the last location passed to notifyGeolocateCalled and
 * forwards each one to every subscribed NotifyerGeolocateCalled, in subscription order. A
 * subscriber added after a location is known gets that location at once, so it does not have to
 * wait for the next one.
 */
package com.obbelio.tracking.android.general;

import android.location.Location;
import android.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

public final class GeneralNotifyers {
    
    private static GeneralNotifyers instance = null;
    private List<NotifyerGeolocateCalled> notifiablesGeolocate = new ArrayList<NotifyerGeolocateCalled>();
    private List<LocationListener> notifiablesGPSLocation = new ArrayList<LocationListener>();
    private Location location = null;
    
    private GeneralNotifyers() {
    }
    
    public static synchronized GeneralNotifyers getInstance() {
    	if (instance == null) {
    		instance = new GeneralNotifyers();
    	}
    	return instance;
    }
    
    /**
     * Duplicates are not filtered, so an object subscribed twice receives each location twice.
     */
    public void suscribe(NotifyerGeolocateCalled nt) {
    	notifiablesGeolocate.add(nt);
    	if (location != null) {
    		nt.geolocationCalled(getLocation());
    	}
    }
    
    /**
     * Removes every geolocation subscriber at once, not a single one.
     */
    public void unsuscribeNotifyerGeolocateCalled() {
    	notifiablesGeolocate.clear();
    }
    
    public void notifyGeolocateCalled(Location location) {
    	this.location = location;
    	for (NotifyerGeolocateCalled nt :  notifiablesGeolocate) {
    		nt.geolocationCalled(location);
    	}
    }

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}
	
	public void suscribe(LocationListener lt) {
		notifiablesGPSLocation.add(lt);
	}

}
