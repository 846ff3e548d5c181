/*
 * Serializable tree mirroring the JSON of a place details answer: the top object holds
 * attributions and a Result, the Result holds texts and a Geometry, and the Geometry holds a
 * Location. Field names keep the JSON's underscore spelling so that a reflection-based parser can
 * match them.
 */
package com.obbelio.tracking.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * A place of a site (hotel, restaurant, bar, parking, ATM), in the shape of a places "details"
 * answer.
 */
public class OptionsPoint implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> html_attributions;
	private Result result;

	public List<String> getHtml_attributions() {
		return html_attributions;
	}
	public Result getResult() {
		return result;
	}

	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;
		private String name;
		private String formatted_address;
		private String formatted_phone_number;
		private String website;
		private String vicinity;
		private Geometry geometry;

		public String getName() {
			return name;
		}
		public String getFormatted_address() {
			return formatted_address;
		}
		public String getFormatted_phone_number() {
			return formatted_phone_number;
		}
		public String getWebsite() {
			return website;
		}
		public String getVicinity() {
			return vicinity;
		}
		public Geometry getGeometry() {
			return geometry;
		}
	}

	public static class Geometry implements Serializable {

		private static final long serialVersionUID = 1L;
		private Location location;

		public Location getLocation() {
			return location;
		}
	}

	public static class Location implements Serializable {

		private static final long serialVersionUID = 1L;
		private Double lat;
		private Double lng;
		/**
		 * Coordinates scaled by 1E6, as in Point. setLatitude and setLongitude fill them from lat
		 * and lng.
		 */
		private int latitude;
		private int longitude;

		public Double getLat() {
			return lat;
		}
		public Double getLng() {
			return lng;
		}
		public int getLatitude() {
			return latitude;
		}
		public void setLatitude(Double lat) {
			// The cast truncates toward zero: 48.8566 gives 48856600, and -1.5000009 gives
			// -1500000. The argument is unboxed, so a null argument throws NullPointerException.
			latitude = (int) (lat * 1E6);
		}
		public int getLongitude() {
			return longitude;
		}
		public void setLongitude(Double lng) {
			longitude = (int) (lng * 1E6);
		}
	}
}
