/*
 * Callback asked to show the waypoint event at a given position.
 */
package com.obbelio.tracking.android.service;

public interface SitePointCallback {

	public void showWayPointEvent(int position);
}
