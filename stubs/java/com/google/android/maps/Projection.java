// Stand-in for the Google Maps v1 add-on interface Projection, written from the app's callers.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/**
	 * Pixel of the point relative to the map view's top-left corner; fills out, or a new Point if null.
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
