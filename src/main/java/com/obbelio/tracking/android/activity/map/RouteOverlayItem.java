/*
 * Map item for a route waypoint whose point, marker, name, description, page address and image
 * address are set only in the constructor and handed back by getters.
 */
package com.obbelio.tracking.android.activity.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A waypoint of the route on the map, with the texts and links its balloon and screen show.
 */
public class RouteOverlayItem extends OverlayItem {

	private String name;
	private String description;
	private String url;
	private String imageUrl;

	public RouteOverlayItem(GeoPoint point, Drawable marker, String name, String description, String url, String imageUrl) {
		// The name and description also become the base item's title and snippet, so code reading
		// getTitle or getSnippet sees the same texts.
		super(point, name, description);
		// The item draws its own marker instead of the overlay's default one.
		setMarker(marker);
		this.name = name;
		this.description = description;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
