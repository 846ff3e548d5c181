/*
 * Callback for taps on the route's start and end markers.
 */
package com.obbelio.tracking.android.activity.map;

public interface SiteMarkerTapListener {
	void endClicked();

	void startClicked();
}
