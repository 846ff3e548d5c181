// Stand-in for the Google Maps v1 add-on class OverlayItem, written from the app's callers.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.Arrays;

public class OverlayItem {

	public static final int ITEM_STATE_PRESSED_MASK = 1;
	public static final int ITEM_STATE_SELECTED_MASK = 2;
	public static final int ITEM_STATE_FOCUSED_MASK = 4;

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * The item's own marker in the given state, or null to use the overlay's default marker.
	 */
	public Drawable getMarker(int stateBitset) {
		if (marker != null) {
			setState(marker, stateBitset);
		}
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * Gives the drawable the pressed/selected/focused states set in the bitset.
	 */
	public static void setState(Drawable drawable, int stateBitset) {
		int[] states = new int[3];
		int n = 0;
		if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0) states[n++] = android.R.attr.state_pressed;
		if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0) states[n++] = android.R.attr.state_selected;
		if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0) states[n++] = android.R.attr.state_focused;
		drawable.setState(Arrays.copyOf(states, n));
	}
}
