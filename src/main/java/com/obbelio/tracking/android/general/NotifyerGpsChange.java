/*
 * Callback that receives a changed GPS position as an Android Location.
 */
package com.obbelio.tracking.android.general;

import android.location.Location;

public interface NotifyerGpsChange {

    public void gpsChangePosition(Location location);
}
