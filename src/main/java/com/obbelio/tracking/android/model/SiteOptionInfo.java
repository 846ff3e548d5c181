/*
 * Serializable container that groups OptionsPoint lists into five kinds: hotels, restaurants,
 * bars, parkings and ATMs. Each list is stored and returned by reference, so changes made through
 * a getter show up in this object. A getter returns null until its setter has run.
 */
package com.obbelio.tracking.android.model;

import java.io.Serializable;
import java.util.List;

public class SiteOptionInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<OptionsPoint> hotels;
	private List<OptionsPoint> restaurants;
	private List<OptionsPoint> bars;
	private List<OptionsPoint> parkings;
	private List<OptionsPoint> atms;
	
	public List<OptionsPoint> getHotels() {
		return hotels;
	}
	public void setHotels(List<OptionsPoint> hotels) {
		this.hotels = hotels;
	}
	public List<OptionsPoint> getRestaurants() {
		return restaurants;
	}
	public void setRestaurants(List<OptionsPoint> restaurants) {
		this.restaurants = restaurants;
	}
	public List<OptionsPoint> getBars() {
		return bars;
	}
	public void setBars(List<OptionsPoint> bars) {
		this.bars = bars;
	}
	public List<OptionsPoint> getParkings() {
		return parkings;
	}
	public void setParkings(List<OptionsPoint> parkings) {
		this.parkings = parkings;
	}
	public List<OptionsPoint> getAtms() {
		return atms;
	}
	public void setAtms(List<OptionsPoint> atms) {
		this.atms = atms;
	}
}
