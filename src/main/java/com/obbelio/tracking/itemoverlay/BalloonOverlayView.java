/*
 * Base for balloon views: the constructor sets the bottom padding, creates an inner LinearLayout,
 * lets the subclass build its content into it through setupView and then attaches it. setData,
 * called by the overlay on each tap, hands that same layout to setBalloonData.
 */
package com.obbelio.tracking.itemoverlay;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.maps.OverlayItem;

/**
 * The balloon shown over a map item. Subclasses inflate their layout in setupView and fill it for
 * an item in setBalloonData.
 */
public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private LinearLayout layout;

	/**
	 * balloonBottomOffset is the bottom padding that lifts the balloon above the marker.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
		layout = new LinearLayout(context);
		// setupView runs from the superclass constructor, before the subclass's own field
		// initialisers, so it must not rely on subclass fields.
		setupView(context, layout);
		addView(layout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract void setupView(Context context, ViewGroup parent);

	protected abstract void setBalloonData(Item item, ViewGroup parent);

	/**
	 * Package-private, so only code in this package, such as the overlay, can refill the balloon.
	 */
	void setData(Item item) {
		setBalloonData(item, layout);
	}

}
