// Stand-in for the Google Maps v1 add-on class MapController, written from the app's callers.
// Moves are immediate: there is no animation or panning to stop.
package com.google.android.maps;

public final class MapController {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Jumps straight to the point in this stub, unlike the real MapController, which animates
		// the move.
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.moved();
	}

	/**
	 * Returns the new zoom level, kept within 1..21.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.moved();
		return mapView.zoom;
	}

	/**
	 * Picks the closest zoom whose spans hold the given spans.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MAX_ZOOM;
		mapView.zoom = zoom;
		while (zoom > MIN_ZOOM && (mapView.getLatitudeSpan() < latSpanE6 || mapView.getLongitudeSpan() < lonSpanE6)) {
			mapView.zoom = --zoom;
		}
		mapView.moved();
	}

	/**
	 * Zooms in one level, keeping the point under pixel x, y in place.
	 */
	public boolean zoomInFixing(int x, int y) {
		if (mapView.zoom == MAX_ZOOM) {
			return false;
		}
		GeoPoint fixed = mapView.getProjection().fromPixels(x, y);
		mapView.zoom++;
		mapView.center = mapView.point(mapView.x(fixed) - x + mapView.getWidth() / 2.0,
				mapView.y(fixed) - y + mapView.getHeight() / 2.0);
		mapView.moved();
		return true;
	}

	/**
	 * Empty in this stub, as moves finish at once; the real MapController stops a running pan
	 * here.
	 */
	public void stopPanning() {
	}

	public void stopAnimation(boolean jumpToFinish) {
	}
}
