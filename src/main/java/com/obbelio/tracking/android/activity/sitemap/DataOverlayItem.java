/*
 * A map overlay item that carries the site object behind a marker, which is an event Point or
 * another kind held as Object. It picks its marker state from the selection held in the shared
 * SiteService. Its position is also kept in decimal degrees.
 */
package com.obbelio.tracking.android.activity.sitemap;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.android.service.SiteService;

public class DataOverlayItem extends OverlayItem {
	private Double lat, lng;
	private Drawable defaultMarker;
	private Object sitePoint;
	private Drawable imageIcon;
	private int index;
	private SiteService service = SiteService.getInstance();
	private SitePointOverlay<DataOverlayItem> overlay;
	
	public DataOverlayItem(GeoPoint geopoint, String title, String snippet, Drawable imageIcon, Object sitePoint, Drawable defaultMarker, 
			SitePointOverlay<DataOverlayItem> sitePointOverlay) 
	{
        super(geopoint, title, snippet);
        this.setImageIcon(imageIcon);
        this.sitePoint = sitePoint;
        this.defaultMarker = defaultMarker;
        this.overlay = sitePointOverlay;
        // GeoPoint stores microdegrees, so 46812345 becomes 46.812345.
        lat = geopoint.getLatitudeE6()  / 1E6; 
        lng = geopoint.getLongitudeE6()  / 1E6;
	}
		
	/**
	 * A null default marker returns null. The selected index is the event's if one is set,
	 * otherwise the option's, and with neither the state is 0. With an option type set, the state
	 * is 2 only when that type equals this overlay's item value and this item sits at that index
	 * in the overlay list. Otherwise only a Point item at an in-range index gets state 2.
	 */
	public Drawable getMarker(int stateBitset) {
		
		if (this.defaultMarker==null) {
			return null;
		}
		
		int itemNumber = -1;
		if (this.service.getSelectedEvent()!=-1) {
			itemNumber = this.service.getSelectedEvent();
		} else if (this.service.getSelectedOption()!=-1) {
			itemNumber = this.service.getSelectedOption();
		}

		if (itemNumber==-1) {
			setState(defaultMarker, 0);
			return defaultMarker;
		}
		
		
		if(!this.service.getSelectOptionType().equals("")) {
			if (this.service.getSelectOptionType().equals(overlay.getItemValue()) && 
					overlay.getLstOverlays().get(itemNumber).equals(this)) 
			{
				setState(defaultMarker, 2);
			} else {
				setState(defaultMarker, 0);
			}
		} else {
			if (this.sitePoint instanceof Point && overlay.getLstOverlays().size() > itemNumber  && overlay.getLstOverlays().get(itemNumber).equals(this)) 
			{
				setState(defaultMarker, 2);
			} else {
				setState(defaultMarker, 0);
			}
		}
		
		return defaultMarker;
	}
	
	public Object getSitePoint() {
		return this.sitePoint;
	}

	public Drawable getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(Drawable imageIcon) {
		this.imageIcon = imageIcon;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public GeoPoint getPoint() {
		return super.getPoint();
	}
	
	public Double getLat() {
		return this.lat;
	}
	
	public Double getLng() {
		return this.lng;
	}
}
