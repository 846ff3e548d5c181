/*
 * Serializable model of one weather reading. It holds a timestamp, an icon URL, float measurements
 * such as humidity, pressure, temperatures, visibility, swell, wave and wind values, and a link to
 * a MeteoGrid. Only the Date is stored; the millisecond accessors convert on each call through
 * ModelUtils. The code sets no units or ranges, so values are stored as given.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The <code>Meteo</code> entity describe a meteo object .
 *
 */
public class Meteo implements Serializable, ModelObject {
    /**
     * Fixed serialization version; changing it breaks reading earlier serialized readings.
     */
    private static final long serialVersionUID = 1L;
    
    private int id;
    /**
     * The only stored time. getDateMillis and setDateMillis derive from it, so there is no second
     * field to keep in step.
     */
    private Date date;
    private float humidity;
    private String iconUrl;
    private float pressure;
    private float swellDir;
    private float swellFrequency;
    private float swellHeight;
    private float temperature;
    private float temperatureWater;
    private float visibility;
    private float waveHeight;
    private float windDir;
    private float windSpeed;
    /**
     * Link to a MeteoGrid, set as given with no reverse link made.
     */
    private MeteoGrid meteogrid;

    @Override
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        // Stores the caller's Date object itself; no copy is made here.
        this.date = date;
    }
    public long getDateMillis() {
        // Computed on each call; a null date yields 0.
        return ModelUtils.extractMilliSeconds(date);
    }
    public void setDateMillis(long dateMillis) {
        // Passing 0 sets date to null, so 0 and no date cannot be told apart.
        this.date = ModelUtils.extractDate(dateMillis);
    }
    public float getHumidity() {
        return humidity;
    }
    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public float getPressure() {
        return pressure;
    }
    public void setPressure(float pressure) {
        this.pressure = pressure;
    }
    public float getSwellDir() {
        return swellDir;
    }
    public void setSwellDir(float swellDir) {
        this.swellDir = swellDir;
    }
    public float getSwellFrequency() {
        return swellFrequency;
    }
    public void setSwellFrequency(float swellFrequency) {
        this.swellFrequency = swellFrequency;
    }
    public float getSwellHeight() {
        return swellHeight;
    }
    public void setSwellHeight(float swellHeight) {
        this.swellHeight = swellHeight;
    }
    public float getTemperature() {
        return temperature;
    }
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
    public float getTemperatureWater() {
        return temperatureWater;
    }
    public void setTemperatureWater(float temperatureWater) {
        this.temperatureWater = temperatureWater;
    }
    public float getVisibility() {
        return visibility;
    }
    public void setVisibility(float visibility) {
        this.visibility = visibility;
    }
    public float getWaveHeight() {
        return waveHeight;
    }
    public void setWaveHeight(float waveHeight) {
        this.waveHeight = waveHeight;
    }
    public float getWindDir() {
        return windDir;
    }
    public void setWindDir(float windDir) {
        this.windDir = windDir;
    }
    public float getWindSpeed() {
        return windSpeed;
    }
    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public MeteoGrid getMeteogrid() {
        return meteogrid;
    }

    public void setMeteogrid(MeteoGrid meteogrid) {
        this.meteogrid = meteogrid;
    }
}
