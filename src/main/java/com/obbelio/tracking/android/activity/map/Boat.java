/*
 * Plain holder for a boat's category, heading angle and marker drawable, looked up by category and
 * angle in BoatCacheManager.
 */
package com.obbelio.tracking.android.activity.map;

import android.graphics.drawable.Drawable;

public class Boat {
	
	private String category;
	/**
	 * Heading that BoatCacheManager compares with exact float equality.
	 */
	private float angle;
	private Drawable marker;
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public float getAngle() {
		return angle;
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}
	public Drawable getMarker() {
		return marker;
	}
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}


}
