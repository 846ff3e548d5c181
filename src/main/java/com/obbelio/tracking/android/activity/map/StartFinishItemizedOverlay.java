/*
 * Shows only the route's first and last waypoints, as two labelled markers, and sends their taps
 * to a SiteMarkerTapListener. setWaypoints clears the list, adds the start item before the end
 * item, and calls populate. Because of that order, index 0 is the start and index 1 is the end in
 * onTap. The markers are drawn at every zoom level and never with a shadow.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.model.WayPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Start and finish points
 *
 */
public class StartFinishItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private SiteMarkerTapListener listener;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	
	public StartFinishItemizedOverlay(SiteMarkerTapListener listener, MapViewActivity mapViewActivity, RaceService raceService, View boatInfoPopup) {
		super(null);
		this.listener = listener;
		this.populate();
	}
	
	/**
	 * Places the image to the left of the point, centred vertically; a 40x20 image gets the bounds
	 * (-40,-10,0,10).
	 */
	private Drawable boundRight(Drawable marker) {
        marker.setBounds(-marker.getIntrinsicWidth()/1, 
        		-marker.getIntrinsicHeight()/2, 
        		0, 
        		marker.getIntrinsicHeight()/2);
        return marker;
	}
	
	private Drawable boundLeft(Drawable marker) {
        marker.setBounds(0, 
        		-marker.getIntrinsicHeight()/2, 
        		marker.getIntrinsicWidth(), 
        		marker.getIntrinsicHeight()/2);
        return marker;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, false);
	}

	protected OverlayItem createItem(int i) {
		return items.get(i);
	}
	public int size() {
		return items.size();
	}
	public void setWaypoints(List<WayPoint> waypoints, Resources resources) {
		items.clear();
		for (int i=0; i<waypoints.size(); i++) {
			// With a single waypoint the i == 0 branch wins, so one item with the start marker is
			// added.
			if (i == 0 || i == waypoints.size() - 1) {
				WayPoint wp = waypoints.get(i);
				Drawable marker = null;
				
				if (i == 0) {
					marker = resources.getDrawable(R.drawable.img_marker_quebec);
					marker = boundRight(marker);
				} else if (i == waypoints.size() - 1) {
					marker = resources.getDrawable(R.drawable.img_marker_stmalo);
					marker = boundLeft(marker);
				}
				
				OverlayItem overlayItem = getOverlayItem(resources, marker, wp);
				items.add(overlayItem);
			}
		}
		this.populate();
	}
	private OverlayItem getOverlayItem(Resources resources,
			Drawable marker, WayPoint wp) {
		GeoPoint point = new GeoPoint((int)(wp.getY() * 1E6F),
				  (int)(wp.getX() * 1E6F));
		// Only the name is filled in; the description, URL and image URL are null.
		return new RouteOverlayItem(point, marker, wp.getName(), 
				null, 
				null,
				null);
	}
	protected boolean onTap(int index) {
		System.out.println("tapped: " + index);
		
		// Index 0 calls startClicked and index 1 calls endClicked; any other index calls neither,
		// but the tap still counts as handled.
		if (index == 0) {
			listener.startClicked();
		} else if (index == 1) {
			listener.endClicked();
		}
		return true;
	}
}
