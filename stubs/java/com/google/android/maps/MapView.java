// Stand-in for the Google Maps v1 add-on class MapView, written from the app's callers.
// No map imagery: a plain background under the overlays. Spherical Mercator, 256 px tiles,
// zoom 1 shows the whole world in 256 px.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MAP_COLOR = 0xFFB5D0D0;
	private static final int SATELLITE_COLOR = 0xFF2E4B3C;

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 3;
	private boolean satellite;
	private float downX, downY;

	private Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(x(in) - x(center) + getWidth() / 2.0);
			out.y = (int) Math.round(y(in) - y(center) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int px, int py) {
			return point(x(center) + px - getWidth() / 2.0, y(center) + py - getHeight() / 2.0);
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * Latitude from the top edge to the bottom edge, in microdegrees.
	 */
	public int getLatitudeSpan() {
		return projection.fromPixels(0, 0).getLatitudeE6() - projection.fromPixels(0, getHeight()).getLatitudeE6();
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() / world() * 360E6);
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * Width of the whole world in pixels at the current zoom.
	 */
	double world() {
		return 256.0 * (1 << (zoom - 1));
	}

	double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * world();
	}

	double y(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world();
	}

	/**
	 * The point at world pixel x, y.
	 */
	GeoPoint point(double x, double y) {
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world()))));
		return new GeoPoint((int) (lat * 1E6), (int) ((x / world() * 360 - 180) * 1E6));
	}

	/**
	 * Centre or zoom changed: children move to their points, overlays are drawn again.
	 */
	void moved() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Children with MapView.LayoutParams sit at the pixel of their point, placed by their
	 * alignment; the others at the top-left corner.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0, top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = projection.toPixels(lp.point, null);
				int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				left = horizontal == Gravity.LEFT ? p.x : horizontal == Gravity.RIGHT ? p.x - w : p.x - w / 2;
				top = vertical == Gravity.TOP ? p.y : vertical == Gravity.BOTTOM ? p.y - h : p.y - h / 2;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	/**
	 * The background, then each overlay in list order; the children are drawn above.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : MAP_COLOR);
		for (Overlay overlay : overlays) {
			// Overlays get only the pass with shadow false and the return value is ignored, unlike
			// the real MapView, which calls every overlay with shadow true and then false, and
			// draws again when one returns true.
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}

	/**
	 * A tap (up near the down) goes to the overlays, last first, until one takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag does not pan the map in this stub, unlike the real MapView, which scrolls with
		// the finger; only a tap is acted on.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
			}
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
