/*
 * Map item for one boat whose marker is its bitmap rotated by the heading angle. It swaps to the
 * selected bitmap when its id equals BoatItemizedOverlay.selectedId. The rotated drawable is
 * cached and rebuilt only when the global selection differs from the one seen at the last build.
 */
package com.obbelio.tracking.android.activity.map;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class BoatOverlayItem extends OverlayItem {

	private Drawable marker;
	private int id;
	private float angle;
	private String leader;
	private String name;
	private Drawable selectedMarker;
	/**
	 * Selection seen when cachedMarker was built; MAX_VALUE forces a build on first use.
	 */
	private int selectedId = Integer.MAX_VALUE;
	private Drawable cachedMarker = null;
	
	public BoatOverlayItem(GeoPoint point, Drawable marker, Drawable selectedMarker, float angle, int id, String category) {
		super(point, "", "");
		this.marker = marker;
		this.selectedMarker = selectedMarker;
		this.angle = angle;
		this.id = id;
	}

	@Override
	public Drawable getMarker(int stateBitset){
		
		// Any change of the global selection rebuilds every item's marker, not only the old and
		// new selected ones.
		if (selectedId != BoatItemizedOverlay.selectedId.intValue() || cachedMarker == null) {
			//Get the bitmap of the boat
			Drawable d = id == BoatItemizedOverlay.selectedId.intValue() ? selectedMarker : marker;
			BitmapDrawable drawableBitmap = ((BitmapDrawable)d);
			Bitmap bitmap = drawableBitmap.getBitmap();
		
			//Set the rotating matrix
			Matrix rotateMatrix = new Matrix();	
			// Rotates by angle degrees around the bitmap centre, e.g. a 40x40 bitmap turns about
			// (20, 20).
			rotateMatrix.setRotate(this.angle, bitmap.getWidth()/2, bitmap.getHeight()/2);
		
			//Create a new bitmap based on the rotating matrix
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
			// Fixes the density at 160 so the new bitmap is not rescaled by screen density.
			bmp.setDensity(160);

			//Create a new Drawable to set the marker
			Drawable result = new BitmapDrawable(bmp);
			// boundCenter sets the bounds so the marker is centred on its map point.
			cachedMarker = BoatItemizedOverlay.boundCenter(result);
			selectedId = BoatItemizedOverlay.selectedId;
		}
		return cachedMarker;
		
	}

	public int getId() {
		return id;
	}

	public String getLeader() {
		return leader;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
