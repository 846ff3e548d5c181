/*
 * Serializable map point with French and English titles, links and descriptions, raw x and y
 * coordinates, and integer coordinates scaled by one million.
 */
package com.obbelio.tracking.android.model;

import java.io.Serializable;

public class Point implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String title_fr;
	private String title_en;
	private String link_fr;
	private String link_en;
	private Double x;
	private Double y;
	private String description_fr;
	private String description_en;
	
	/**
	 * Each is stored as the input times one million, truncated toward zero. setX and setY never
	 * update these, so they stay 0 until setLatitude and setLongitude are called.
	 */
	private int latitude;
	private int longitude;
	
	public String getTitle_fr() {
		return title_fr;
	}
	public void setTitle_fr(String title_fr) {
		this.title_fr = title_fr;
	}
	public String getTitle_en() {
		return title_en;
	}
	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}
	public Double getX() {
		return x;
	}
	public void setX(Double x) {
		this.x = x;
	}
	public Double getY() {
		return y;
	}
	
	public void setY(Double y) {
		this.y = y;
	}
	public String getDescription_fr() {
		return description_fr;
	}
	public void setDescription_fr(String description_fr) {
		this.description_fr = description_fr;
	}
	public String getDescription_en() {
		return description_en;
	}
	public void setDescription_en(String description_en) {
		this.description_en = description_en;
	}
	public String getLink_fr() {
		return link_fr;
	}
	public void setLink_fr(String link_fr) {
		this.link_fr = link_fr;
	}
	public String getLink_en() {
		return link_en;
	}
	public void setLink_en(String link_en) {
		this.link_en = link_en;
	}
	public int getLatitude() {
		return latitude;
	}
	
	public void setLatitude(Double y) {
		// For example, 48.5 becomes 48500000. The int range limits inputs to about plus or minus
		// 2147.48; beyond that the narrowing cast clamps to the int bounds. A null argument throws
		// when it is unboxed.
		latitude = (int) (y * 1E6);
	}
	
	public int getLongitude() {
		return longitude;
	}
	
	public void setLongitude(Double x) {
		longitude = (int) (x * 1E6);
	}
	
}
