/*
 * Adds balloons to a map overlay. onTap records the tapped index, builds the subclass's balloon
 * view on first use, detaches it, refills it with the item and adds it back to the MapView,
 * anchored by its bottom centre at the item's point. A click on the balloon reports currentIndex
 * to the subclass through onBalloonTap, so that index must always match what the balloon shows.
 * One balloon view is reused per overlay; hideAllBalloons reaches the other balloon overlays
 * through the map's overlay list.
 */
package com.obbelio.tracking.itemoverlay;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * An itemized overlay whose items open a balloon when tapped. The balloon is a child view of the
 * MapView, placed above the item's point.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	/**
	 * Nothing in this class reads it besides the getter; it is the value a BalloonOverlayView
	 * constructor takes as its bottom padding.
	 */
	private int balloonBottomOffset;
	/**
	 * True by default, so each tap also pans the map to the tapped item.
	 */
	private boolean snapToCenter = true;
	/**
	 * Index of the item whose balloon was opened last.
	 */
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public MapView getMapView() {
		return mapView;
	}

	public int getBalloonBottomOffset() {
		return balloonBottomOffset;
	}

	public void setBalloonBottomOffset(int balloonBottomOffset) {
		this.balloonBottomOffset = balloonBottomOffset;
	}

	public void setSnapToCenter(boolean snapToCenter) {
		this.snapToCenter = snapToCenter;
	}

	protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

	protected abstract boolean onBalloonTap(int index, Item item);

	protected void onBalloonOpen(int index) {
	}

	/**
	 * Opens the balloon over item index. The balloon view is created once and filled again for
	 * every item.
	 */
	@Override
	public boolean onTap(int index) {
		currentIndex = index;
		Item item = getItem(index);
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			// The listener is attached once, together with the view, and reads currentIndex at
			// click time, so it follows later taps without being replaced.
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(currentIndex, getItem(currentIndex));
				}
			});
		}
		// Removing the view first keeps it from being added while it still has a parent, which a
		// ViewGroup refuses.
		hideBalloon();
		balloonView.setData(item);
		// BOTTOM_CENTER puts the balloon's bottom edge, lifted by the view's bottom padding, on
		// the item's point.
		mapView.addView(balloonView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		// Called after the balloon is attached, so an override already finds it on the map.
		onBalloonOpen(index);
		if (snapToCenter) {
			mapView.getController().animateTo(item.getPoint());
		}
		// Returning true marks the tap as handled by this overlay.
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			mapView.removeView(balloonView);
		}
	}

	/**
	 * Hides the balloons of every balloon overlay of the same map.
	 */
	public void hideAllBalloons() {
		// Each overlay keeps its own balloon, so this loop over the map's overlays is what closes
		// the others.
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}

}
