/*
 * Shows one rotated boat marker per entity on the map at the status index pos, and keeps the
 * selected boat in the static selectedId. Each setEntities or setPos call clears and rebuilds this
 * overlay and the shared MultimediaItemizedOverlay together, adding each entity's media right
 * after its boat. BoatOverlayItem, EntityBaloonView and PathsOverlay read or write selectedId, so
 * a change here alters marker choice and path drawing on the next draw. Taps on empty map space
 * clear the selection and stop playback, and balloon taps open the boat info screen.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.itemoverlay.BalloonItemizedOverlay;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.util.ArrayList;
import java.util.List;

public class BoatItemizedOverlay extends BalloonItemizedOverlay<BoatOverlayItem> {

    private List<BoatOverlayItem> mOverlays = new ArrayList<BoatOverlayItem>();
	/**
	 * Id of the selected entity, shared across overlays; -1 means nothing is selected.
	 */
	public static Integer selectedId = -1;
	/**
	 * Index into each entity's status list, chosen by setPos.
	 */
	private int pos;
	private List<Entity> entities;
	private Resources resources;
	private MultimediaItemizedOverlay multimediaOverlay;
	private EntityBaloonView baloonView;
	/**
	 * Zoom level seen at the previous tap, used to tell a plain tap from one that came with a zoom
	 * change.
	 */
	private int oldZoomLevel = -1;
	private MapViewActivity mapViewActivity;

    public BoatItemizedOverlay(Resources resources, final MapViewActivity mapViewActivity, final RaceService raceService, final View popup, MultimediaItemizedOverlay multimediaOverlay) {
      super(null, (MapView) mapViewActivity.findViewById(R.id.map_view));
      this.resources = resources;
      this.mapViewActivity = mapViewActivity;
      this.multimediaOverlay = multimediaOverlay;
    }

    /**
     * Shadows are never drawn: the shadow flag is always passed on as false.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, false);
    }
    
    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
    		long when) {
    	return super.draw(canvas, mapView, false, when);
    }

    @Override
    protected BoatOverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }
    
    public void setEntities(List<Entity> entities) {
    	this.entities = entities;
    	refreshOverlays();
    }
    
    /**
     * Rebuilds all items from entities; entities with a null or empty status list get no boat and
     * no media.
     */
    private void refreshOverlays(){
    	
    	multimediaOverlay.clear();
    	mOverlays.clear();
    	
    	if (entities != null){
    		for (Entity entity : entities) {
    			List<Status> statuses = entity.getStatuses();    			
    			if (statuses != null && statuses.size() > 0) {
					// A negative pos falls back to the first status.
					Status status = statuses.get(pos >= 0 ? pos : 0);
    				// Y is latitude and X longitude, scaled to microdegrees, so 41.5 becomes
    				// 41500000.
    				GeoPoint geoPoint = new GeoPoint(
    						(int)(status.getY()*1E6F), 
    						(int)(status.getX()*1E6F));
    				
            		String category;
        			Drawable marker, selectedMarker;
        			// The lowercased category code forms the drawable names, e.g. "img_marker_" +
        			// category + "_ship_off".
        			category = entity.getCategory().getCode().toLowerCase();
        			int markerId, selectedMarkerId;
            		try {
            			// If a name is not found, getIdentifier returns 0 and getDrawable then
            			// throws NotFoundException, which falls through to the class1 markers.
            			markerId = resources.getIdentifier("img_marker_"+category+"_ship_off", "drawable", "com.obbelio.tracking.android");
            			selectedMarkerId = resources.getIdentifier("img_marker_"+category+"_ship_on", "drawable", "com.obbelio.tracking.android");
    	    			marker = resources.getDrawable(markerId);
    	        		selectedMarker = resources.getDrawable(selectedMarkerId);
            		} catch (Resources.NotFoundException e) {
            			// Select default marker
            			marker = resources.getDrawable(R.drawable.img_marker_class1_ship_off);
            			selectedMarker = resources.getDrawable(R.drawable.img_marker_class1_ship_on);        			
            		}
            		
    				BoatOverlayItem overlayItem = new BoatOverlayItem(geoPoint, marker, selectedMarker, status.getDirection(), entity.getId(), category);
    				overlayItem.setLeader(entity.getLeader());
        			overlayItem.setName(entity.getName());
        			mOverlays.add(overlayItem);
        			// Media are added only for entities that got a boat item.
        			multimediaOverlay.addEntity(entity, resources);
        		}	
    		}  		
    	}
        // populate makes the map read the new size() and createItem results.
        populate();
    }
    
    public void setPos(int pos) {
    	this.pos = pos;
    	refreshOverlays();
        populate();
    }

	@Override
	public boolean onTap(GeoPoint p, MapView mapView){
		boolean result = super.onTap(p, mapView);
		
		// Deselect only when no item took focus and the zoom is unchanged since the last tap.
		if (this.getFocus() == null && mapView.getZoomLevel() == oldZoomLevel) {
			if (selectedId != -1) {
				// Playback is stopped only when a boat was selected.
				mapViewActivity.stopPlayback();
			}
			selectedId = -1;
			hideAllBalloons();
		}
		
		oldZoomLevel = mapView.getZoomLevel();

		return result;
	}

    @Override
    protected EntityBaloonView createBalloonOverlayView() {
    	// One balloon view is built and reused for every boat.
    	if (baloonView == null) {
    		baloonView = new EntityBaloonView(getMapView().getContext(), getBalloonBottomOffset(), mapViewActivity);
    	}
    	return baloonView;
    }
    
    @Override
	protected boolean onBalloonTap(int index, BoatOverlayItem item) {
		mapViewActivity.startBoatInfoActivity(item.getId());
		return true;
	}
    
    public static Drawable boundCenter(Drawable drawable) {
    	return ItemizedOverlay.boundCenter(drawable);
    }

	public void removePopup() {
		hideAllBalloons();
	}

	/**
	 * Opens the balloon of the item whose id matches, as if it had been tapped; null or -1 does
	 * nothing.
	 */
	public void showBaloon(Integer selectedId) {
		if (selectedId == null || selectedId == -1 || mOverlays == null) {
			return;
		}
		for (int i = 0; i < mOverlays.size(); i++) {
			BoatOverlayItem item = mOverlays.get(i);
			if (item.getId() == selectedId) {
				onTap(i);
				break ;
			}
		}
	}
	
  
}
