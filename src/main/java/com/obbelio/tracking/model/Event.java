/*
 * Serializable model of an event: its code, its begin, end and last-update times, two tic values,
 * and lists of categories, data loads, entities and waypoints. Each time is kept twice, as a Date
 * and as epoch milliseconds. Every setter for either form recomputes the other through ModelUtils,
 * so each pair stays in step. A null Date maps to 0, and 0 maps back to null. The list setters
 * point each element back at this event before storing the list, so children can reach their
 * event.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The <code>Event</code> entity describe an event
 *
 */
public class Event implements Serializable, ModelObject {
    /**
     * Fixed serialization version; changing it makes streams written with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    private int id;
    private String code;
    private Date dateBegin;
    /**
     * Mirror of dateBegin in epoch milliseconds, 0 when dateBegin is null.
     */
    private long dateBeginMillis;
    private Date dateEnd;
    private long dateEndMillis;
    private int ticDefault;
    private int ticMin;
    private List<Category> categories;
    private List<DataLoad> dataloads;
    private List<Entity> entities;
    private List<WayPoint> waypoints;
    private Date lastUpdateDate;
    private long lastUpdateDateMillis;

    @Override
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public Date getDateBegin() {
        return dateBegin;
    }
    public void setDateBegin(Date dateBegin) {
        this.dateBegin = dateBegin;
        // Example: a Date at 1000 ms after the epoch stores 1000 here; null stores 0.
        this.dateBeginMillis = ModelUtils.extractMilliSeconds(this.dateBegin);
    }
    public long getDateBeginMillis() {
        return dateBeginMillis;
    }
    public void setDateBeginMillis(long dateBeginMillis) {
        // A value of 0 clears dateBegin to null; any other value builds a new Date at that
        // instant.
        this.dateBegin = ModelUtils.extractDate(dateBeginMillis);
        this.dateBeginMillis = dateBeginMillis;
    }
    public Date getDateEnd() {
        return dateEnd;
    }
    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
        this.dateEndMillis = ModelUtils.extractMilliSeconds(this.dateEnd);
    }
    public long getDateEndMillis() {
        return dateEndMillis;
    }
    public void setDateEndMillis(long dateEndMillis) {
        this.dateEnd = ModelUtils.extractDate(dateEndMillis);
        this.dateEndMillis = dateEndMillis;
    }
    public int getTicDefault() {
        return ticDefault;
    }
    public void setTicDefault(int ticDefault) {
        this.ticDefault = ticDefault;
    }
    public int getTicMin() {
        return ticMin;
    }
    public void setTicMin(int ticMin) {
        this.ticMin = ticMin;
    }
    public List<Category> getCategories() {
        return categories;
    }
    public void setCategories(List<Category> categories) {
        // Each category gets its back-reference before the list is stored. A null list throws
        // NullPointerException here, before the field is assigned, so the previous list stays.
        for(Category category : categories){
            category.setEvent(this);
        }
        this.categories = categories;
    }
    public List<DataLoad> getDataloads() {
        return dataloads;
    }
    public void setDataloads(List<DataLoad> dataloads) {
        // Same back-linking and null behaviour as setCategories, for data loads.
        for(DataLoad dataLoad : dataloads){
            dataLoad.setEvent(this);
        }
        this.dataloads = dataloads;
    }
    public List<Entity> getEntities() {
        return entities;
    }
    public void setEntities(List<Entity> entities) {
        // Each entity is linked to this event before the list replaces the old one.
        for(Entity entity : entities){
            entity.setEvent(this);
        }
        this.entities = entities;
    }
    public List<WayPoint> getWaypoints() {
        return waypoints;
    }
    public void setWaypoints(List<WayPoint> waypoints) {
        for(WayPoint wayPoint : waypoints){
            wayPoint.setEvent(this);
        }
        this.waypoints = waypoints;
    }
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }
    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
        // Keeps the millisecond mirror in step, so it is 0 when lastUpdateDate is null.
        this.lastUpdateDateMillis = ModelUtils.extractMilliSeconds(lastUpdateDate);
    }
    public long getLastUpdateDateMillis() {
        return lastUpdateDateMillis;
    }
    public void setLastUpdateDateMillis(long lastUpdateDateMillis) {
        this.lastUpdateDate = ModelUtils.extractDate(lastUpdateDateMillis);
        this.lastUpdateDateMillis = lastUpdateDateMillis;
    }

}
