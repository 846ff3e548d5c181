/*
 * Serializable, cloneable model of one tracked status sample. It holds start and end dates, course
 * and speed values, distances, elapsed time, rank, position and direction, a filled flag, and its
 * entity. As in Event, each date is held both as a Date and as epoch milliseconds, and each setter
 * updates both through ModelUtils. Setting the entity also records its id in entityId, using -1
 * for a null entity.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The <code>Status</code> entity describe a status object .
 *
 */
public class Status implements Serializable, ModelObject, Cloneable {
    private static final long serialVersionUID = 1L;
    
    private int id;
    /**
     * Numeric status code; this class defines none of its values.
     */
    private int status;
    private Date date;
    /**
     * Mirror of date in epoch milliseconds, 0 when date is null.
     */
    private long dateMillis;
    private float cap;
    private float speed;
    private float speedAvg;
    private Date dateEnd;
    /**
     * Mirror of dateEnd in epoch milliseconds, 0 when dateEnd is null.
     */
    private long dateEndMillis;
    private float distanceLead;
    private float distanceRemaining;
    private int ellapsedTime;
    private boolean filled;
    /**
     * RankChangeUtil treats -1 as an unavailable rank. It counts a smaller number than the earlier
     * rank as moving up.
     */
    private int rank;
	private float x;
	private float y;
	private float direction;
    private float distanceTraveled;
	/**
	 * Back-reference to the entity this status belongs to; entityId copies its id.
	 */
	private Entity entity;
	/**
	 * setEntityId writes only this field and leaves entity unchanged.
	 */
	private int entityId;

    @Override
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public float getCap() {
        return cap;
    }
    public void setCap(float cap) {
        this.cap = cap;
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
        this.dateMillis = ModelUtils.extractMilliSeconds(this.date);
    }
    public Date getDateEnd() {
        return dateEnd;
    }
    public long getDateMillis() {
        return dateMillis;
    }
    public void setDateMillis(long dateMillis) {
        // Unlike the other setters, this assigns the millis first, but the result is the same:
        // both fields describe one instant, or 0 and null.
        this.dateMillis = dateMillis;
        this.date = ModelUtils.extractDate(dateMillis);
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
    public float getDistanceLead() {
        return distanceLead;
    }
    public void setDistanceLead(float distanceLead) {
        this.distanceLead = distanceLead;
    }
    public float getDistanceRemaining() {
        return distanceRemaining;
    }
    public void setDistanceRemaining(float distanceRemaining) {
        this.distanceRemaining = distanceRemaining;
    }
    public int getEllapsedTime() {
        return ellapsedTime;
    }
    public void setEllapsedTime(int ellapsedTime) {
        this.ellapsedTime = ellapsedTime;
    }
    public boolean getFilled() {
        return filled;
    }
    public void setFilled(boolean filled) {
        this.filled = filled;
    }
    public int getRank() {
        return rank;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public float getSpeed() {
        return speed;
    }
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    public float getSpeedAvg() {
        return speedAvg;
    }
    public void setSpeedAvg(float speedAvg) {
        this.speedAvg = speedAvg;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public float getX() {
        return x;
    }
    public void setX(float x) {
        this.x = x;
    }
    public float getY() {
        return y;
    }
    public void setY(float y) {
        this.y = y;
    }
	
    public Entity getEntity() {
		return entity;
	}
	public void setEntity(Entity entity) {
		this.entity = entity;
		// A null entity is recorded as id -1. Otherwise the entity's id at this moment is copied,
		// and later changes to that id are not reflected here.
		this.setEntityId(entity == null ? -1 : entity.getId());
	}
	public int getEntityId() {
		return entityId;
	}
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
	public float getDirection() {
		return direction;
	}
	public void setDirection(float direction) {
		this.direction = direction;
	}

    /**
     * Shallow copy via Object.clone: primitives are duplicated, but the Date objects and the
     * entity reference are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public float getDistanceTraveled() {
        return distanceTraveled;
    }

    public void setDistanceTraveled(float distanceTraveled) {
        this.distanceTraveled = distanceTraveled;
    }
}
