/*
 * Plain data holder with private fields, no setters and no constructor, so its fields can be
 * filled only by reflection, for example by a JSON parser. An absent field stays null for icon and
 * 0 for every number.
 */
package com.obbelio.tracking.android.model;

/**
 * Weather at one point and time, as the weather service sends it. Temperatures are in Celsius,
 * with the Fahrenheit values beside them; directions are in degrees.
 */
public class MeteoInfo {

	/**
	 * Address of the weather icon.
	 */
	private String icon;
	private float visibility;
	private float airTemperature;
	/**
	 * Stored as received; nothing here converts between the Celsius and Fahrenheit values, so they
	 * match only if the sender made them match.
	 */
	private float airTemperatureF;
	private float waterTemperature;
	private float waterTemperatureF;
	private float humidity;
	private float atmosphericPressure;
	private float windSpeed;
	private float windDirection;
	private float swellHeight;
	private float swellFrequency;
	private float swellDirection;
	private float waveHeight;

	public String getIcon() {
		return icon;
	}
	public float getVisibility() {
		return visibility;
	}
	public float getAirTemperature() {
		return airTemperature;
	}
	public float getAirTemperatureF() {
		return airTemperatureF;
	}
	public float getWaterTemperature() {
		return waterTemperature;
	}
	public float getWaterTemperatureF() {
		return waterTemperatureF;
	}
	public float getHumidity() {
		return humidity;
	}
	public float getAtmosphericPressure() {
		return atmosphericPressure;
	}
	public float getWindSpeed() {
		return windSpeed;
	}
	public float getWindDirection() {
		return windDirection;
	}
	public float getSwellHeight() {
		return swellHeight;
	}
	public float getSwellFrequency() {
		return swellFrequency;
	}
	public float getSwellDirection() {
		return swellDirection;
	}
	public float getWaveHeight() {
		return waveHeight;
	}
}
