/*
 * A read-only route point: position, name, two language variants of the description and link, and
 * an image link, all fixed at creation; only the owning event can be assigned afterwards.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;

/**
 * The <code>WayPoint</code> entity describe a point of the route. x is the longitude and y the
 * latitude.
 *
 */
public class WayPoint implements Serializable, ModelObject {
	/**
	 * Changing this breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private float x;
	private float y;
	private String name;
	private String description;
	/**
	 * English counterpart of description; getDescriptionEN returns it as is, with no fallback to
	 * description when it is null.
	 */
	private String descriptionEN;
	private String url;
	private String urlEN;
	private String imageUrl;
	/**
	 * Assigned only through setEvent; no getter in this class returns it.
	 */
	private Event event;

	@Override
	public int getId() {
		return id;
	}
	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getDescriptionEN() {
		return descriptionEN;
	}
	public String getUrl() {
		return url;
	}
	public String getUrlEN() {
		return urlEN;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setEvent(Event event) {
		this.event = event;
	}
}
