/*
 * Shows every waypoint of a route except the first and the last as a map marker that opens a
 * balloon when tapped, and it draws and takes taps only at zoom level 5 or higher. setWaypoints
 * rebuilds the items list from WayPoint data and then calls populate, so the base overlay reads
 * the new items again through size and createItem. The description and URL come from the English
 * fields when the default locale's language is "en", and from the other fields otherwise. One
 * balloon view is built on first use and reused after that. Tapping a balloon passes its item and
 * the activity to RouteUtil.showRoute.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.android.util.RouteUtil;
import com.obbelio.tracking.itemoverlay.BalloonItemizedOverlay;
import com.obbelio.tracking.itemoverlay.BalloonOverlayView;
import com.obbelio.tracking.model.WayPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Intermediate route waypoints shown on the map
 * 
 */
public class RouteItemizedOverlay extends BalloonItemizedOverlay<RouteOverlayItem> {

	/**
	 * Backing list for createItem and size; after any change, call populate so the overlay sees
	 * it.
	 */
	private List<RouteOverlayItem> items = new ArrayList<RouteOverlayItem>();
	private RouteBaloonView baloonView;
	private View boatInfoPopup;
	private boolean startFinish;
	private MapViewActivity mapViewActivity;
	
	public RouteItemizedOverlay(SiteMarkerTapListener listener, MapViewActivity mapViewActivity, RaceService raceService, View boatInfoPopup) {
		super(null, (MapView) mapViewActivity.findViewById(R.id.map_view));
		this.populate();
		this.mapViewActivity = mapViewActivity;
		this.boatInfoPopup = boatInfoPopup;
	}

	private Drawable boundRight(Drawable marker) {
        marker.setBounds(-marker.getIntrinsicWidth()/1, 
        		-marker.getIntrinsicHeight()/2, 
        		0, 
        		marker.getIntrinsicHeight()/2);
        return marker;
	}
	
	/**
	 * Anchors the image to the right of the point and centres it vertically, so a 20x30 image gets
	 * the bounds (0,-15,20,15).
	 */
	private Drawable boundLeft(Drawable marker) {
        marker.setBounds(0, 
        		-marker.getIntrinsicHeight()/2, 
        		marker.getIntrinsicWidth(), 
        		marker.getIntrinsicHeight()/2);
        return marker;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Below zoom 5 nothing is drawn, and shadow is forced to false, so no shadow pass is drawn
		// at any zoom.
		if (mapView.getZoomLevel() >= 5) {
			super.draw(canvas, mapView, false);
		}
	}

	protected RouteOverlayItem createItem(int i) {
		return items.get(i);
	}
	public int size() {
		return items.size();
	}
	public void setWaypoints(List<WayPoint> waypoints, Resources resources) {
		items.clear();
		String lang = Locale.getDefault().getLanguage();
		for (int i=0; i<waypoints.size(); i++) {
			// Skips index 0 and the last index, so a list of two or fewer waypoints gives no
			// items.
			if (i != 0 && i != waypoints.size() - 1) {
				WayPoint wp = waypoints.get(i);
				Drawable marker = resources.getDrawable(R.drawable.img_waypoint);
				marker = boundCenter(marker);
				
				RouteOverlayItem overlayItem = getOverlayItem(resources, marker, wp, lang);
				items.add(overlayItem);
			}
		}
		this.populate();
	}
	private RouteOverlayItem getOverlayItem(Resources resources,
			Drawable marker, WayPoint wp, String lang) {
		// GeoPoint takes integer microdegrees, with y as latitude and x as longitude; 47.5 becomes
		// 47500000, and the cast truncates toward zero.
		GeoPoint point = new GeoPoint((int)(wp.getY() * 1E6F),
				  (int)(wp.getX() * 1E6F));
		String description = lang.equalsIgnoreCase("EN") ? wp.getDescriptionEN() : wp.getDescription();
		String url = lang.equalsIgnoreCase("EN") ? wp.getUrlEN() : wp.getUrl();
		return new RouteOverlayItem(point, marker, wp.getName(), 
				description, 
				url,
				wp.getImageUrl());
	}
	@Override
	protected BalloonOverlayView<RouteOverlayItem> createBalloonOverlayView() {
		if (baloonView == null) {
			// Created only once, so every tapped item reuses the same balloon view.
			baloonView = new RouteBaloonView(getMapView().getContext(), getBalloonBottomOffset());
		}
		return baloonView;
	}
	public void removePopup() {
		getMapView().removeView(boatInfoPopup);
	}
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean res = false;
		if (mapView.getZoomLevel() >= 5) {
			res = super.onTap(p, mapView);
			// A tap that hits no item closes any open balloon.
			if (!res) {
				hideAllBalloons();
			}
		}
		return res;
	}

	@Override
	protected boolean onBalloonTap(int index, RouteOverlayItem item) {
		// Returning true marks the balloon tap as handled.
		RouteUtil.showRoute(item, mapViewActivity);
		return true;
	}
}
