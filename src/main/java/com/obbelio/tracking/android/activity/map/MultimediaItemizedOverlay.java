/*
 * Map layer of photo and video markers, built from each entity's media lists by
 * BoatItemizedOverlay through clear and addEntity. Only media whose time is at or before the
 * current race time get an item. Drawing and tapping are both skipped unless the multimedia option
 * is on and extra layers are not hidden. A tapped balloon or its detail button opens the media
 * through MultimediaUtil.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.android.util.DateUtil;
import com.obbelio.tracking.android.util.MapUtil;
import com.obbelio.tracking.android.util.MultimediaUtil;
import com.obbelio.tracking.itemoverlay.BalloonItemizedOverlay;
import com.obbelio.tracking.model.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultimediaItemizedOverlay extends BalloonItemizedOverlay<MultimediaOverlayItem> {
	
	private List<MultimediaOverlayItem> items = new ArrayList<MultimediaOverlayItem>();
	private MultimediaBaloonView baloonView;
	private Drawable markerPhoto;
	private Drawable markerVideo;
	private MapViewActivity mapViewActivity;
	private RaceService raceService;

	public MultimediaItemizedOverlay(SiteMarkerTapListener listener, MapViewActivity mapViewActivity, RaceService raceService) {
		super(null, (MapView) mapViewActivity.findViewById(R.id.map_view));
		// populate runs while items is still empty, so the overlay starts with zero items.
		populate();
		this.mapViewActivity = mapViewActivity;
		this.raceService = raceService;
		// Both markers are bound centred once and shared by all items.
		markerPhoto = boundCenter(mapViewActivity.getResources().getDrawable(R.drawable.img_marker_media_photo));
		markerVideo = boundCenter(mapViewActivity.getResources().getDrawable(R.drawable.img_marker_media_video));
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is drawn too, unlike the boat overlay.
		if (MapOptionsService.getInstance().isMultimedia() && !mapViewActivity.hideExtraLayers()) {
			super.draw(canvas, mapView, shadow);
		}
	}
	
	@Override
	protected MultimediaBaloonView createBalloonOverlayView() {
		if (baloonView == null) {
			baloonView = new MultimediaBaloonView(getMapView().getContext(), getBalloonBottomOffset());
		}
		return baloonView;
	}
	
	@Override
	protected MultimediaOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
	
	/**
	 * Does not call populate; the next addEntity does.
	 */
	public void clear() {
		items.clear();
	}
	
	/**
	 * Each media element is cast to a list of fields; items that fail the checks in getOverlayItem
	 * are skipped.
	 */
	public void addEntity(Entity entity, Resources resources) {
		if (entity != null && entity.getMedias() != null) {
			for (Object o : entity.getMedias()) {
				@SuppressWarnings("unchecked")
				final List<Object> multimedia = (List<Object>) o;
				MultimediaOverlayItem item = getOverlayItem(resources, multimedia,
						entity.getName());
				if (item != null) {
					items.add(item);
				}
			}
		}
		// populate runs after every entity, even one that adds nothing.
		populate();
	}

	/**
	 * Field layout: 0 longitude, 1 latitude, 2 time in milliseconds, 3 URL, 4 and 5 English title
	 * and description, 6 and 7 other-language title and description; fewer than 4 fields gives
	 * null.
	 */
	private MultimediaOverlayItem getOverlayItem(Resources resources, final List<Object> multimedia, String entityName) {
		if (multimedia.size() >= 4) {
			Double time = ((Double) multimedia.get(2));
			long currentTime = DateUtil.getCurrentDate(raceService).getTime();
			// Media in the future compared with the race clock are left out, so they appear as
			// playback reaches them.
			if (time.longValue() <= currentTime) {				
				Double lng = ((Double) multimedia.get(0));
				Double lat = ((Double) multimedia.get(1));
				GeoPoint geoPoint = new GeoPoint(
						(int)(lat*1E6), 
						(int)(lng*1E6));
				MultimediaOverlayItem item = new MultimediaOverlayItem(geoPoint);
				item.setPublishedBy(entityName == null ? "" : entityName);
				item.setUrl((String) multimedia.get(3));
				if (MapUtil.isImageUrl(item.getUrl())) {
					item.setMarker(markerPhoto);
				} else {
					item.setMarker(markerVideo);
				}
				item.setPublishedDate(new Date(time.longValue()));
				// An English locale takes fields 4 and 5, and any other locale takes 6 and 7. A
				// 6-field list on a non-English locale ends with an empty title and description.
				if (multimedia.size() >= 6 && Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
					item.setTitle(((String) multimedia.get(4)));
					item.setDescription(((String) multimedia.get(5)));
				} else if (multimedia.size() >= 8) {
					item.setTitle(((String) multimedia.get(6)));
					item.setDescription(((String) multimedia.get(7)));
				}
				if (item.getTitle() == null) item.setTitle("");
				if (item.getDescription() == null) item.setDescription("");
				return item;
			}
		}
		return null;
	}

	@Override
    public boolean onTap(GeoPoint p, MapView mapView){
		// Off or hidden layers return false so taps pass to other overlays.
		boolean res = false;
		if (MapOptionsService.getInstance().isMultimedia() && !mapViewActivity.hideExtraLayers()) {
	    	res = super.onTap(p, mapView);
	    	if (!res) {
	    		// A tap that hits no media closes open media balloons.
	    		hideAllBalloons();
	    	}
		}
        return res;
    }
	
	@Override
	protected boolean onBalloonTap(int index, MultimediaOverlayItem item) {
		MultimediaUtil.showMultimedia(item, mapViewActivity);
		return true;
	}

}
