/*
 * Holds a map point plus the texts, media address, author and publication date of one published
 * media item; everything but the point is filled after construction through the setters.
 */
package com.obbelio.tracking.android.activity.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.Date;

/**
 * A photo or video published by a boat, shown on the map at the place it was taken.
 */
public class MultimediaOverlayItem extends OverlayItem {

	private String title;
	private String description;
	private String url;
	private String publishedBy;
	private Date publishedDate;

	public MultimediaOverlayItem(GeoPoint point) {
		// The base title and snippet are left empty; getTitle below answers from this class's own
		// field instead, which stays null until setTitle is called.
		super(point, "", "");
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublishedBy() {
		return publishedBy;
	}

	public void setPublishedBy(String publishedBy) {
		this.publishedBy = publishedBy;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}

}
