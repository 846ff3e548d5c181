// Stand-in for the Google Maps v1 add-on class MyLocationOverlay, written from the app's callers.
// Draws a dot at the last fix; there is no compass.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private LocationManager locationManager;
	private MapView mapView;
	private Location lastFix;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(0xFF1E64F0);
	}

	/**
	 * Asks the enabled GPS and network providers for updates; false when none is enabled.
	 */
	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0, this);
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public Location getLastFix() {
		return lastFix;
	}

	/**
	 * The last fix as a point, or null before the first fix.
	 */
	public GeoPoint getMyLocation() {
		return lastFix == null ? null : new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Draws no accuracy circle, unlike the real MyLocationOverlay, which shades the fix's
		// accuracy radius around its marker.
		if (!shadow && lastFix != null) {
			Point p = mapView.getProjection().toPixels(getMyLocation(), null);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
