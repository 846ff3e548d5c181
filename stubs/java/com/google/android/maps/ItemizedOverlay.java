// Stand-in for the Google Maps v1 add-on class ItemizedOverlay, written from the app's callers.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again through size() and createItem().
	 */
	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public Item getFocus() {
		return focus;
	}

	/**
	 * Only stores the item; the add-on class also notifies an OnFocusChangeListener, and this stub
	 * has none.
	 */
	public void setFocus(Item item) {
		focus = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * The last drawn item whose marker bounds hold the tap gets the focus and onTap(index);
	 * a tap on no item clears the focus.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Drawable marker = marker(item, 0);
			if (marker != null) {
				mapView.getProjection().toPixels(item.getPoint(), at);
				if (marker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
					setFocus(item);
					return onTap(i);
				}
			}
		}
		setFocus(null);
		return false;
	}

	/**
	 * Draws each item's marker, its bounds taken around the item's point. No shadow.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The add-on class draws a sheared shadow of each marker on the shadow pass; this stub
		// draws nothing then.
		if (shadow) {
			return;
		}
		Point at = new Point();
		for (Item item : items) {
			Drawable marker = marker(item, item == focus ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0);
			if (marker != null) {
				mapView.getProjection().toPixels(item.getPoint(), at);
				canvas.save();
				canvas.translate(at.x, at.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	private Drawable marker(Item item, int state) {
		Drawable marker = item.getMarker(state);
		if (marker == null && defaultMarker != null) {
			marker = defaultMarker;
			OverlayItem.setState(marker, state);
		}
		return marker;
	}

	protected static Drawable boundCenter(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return drawable;
	}

	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		drawable.setBounds(-w / 2, -drawable.getIntrinsicHeight(), w - w / 2, 0);
		return drawable;
	}
}
