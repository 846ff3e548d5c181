/*
 * Callback that receives each location GeneralNotifyers broadcasts to its subscribers.
 */
package com.obbelio.tracking.android.general;

import android.location.Location;

public interface NotifyerGeolocateCalled {

	public void geolocationCalled(Location location);
}
