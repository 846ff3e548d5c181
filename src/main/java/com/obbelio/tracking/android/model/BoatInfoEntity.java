/*
 * Serializable snapshot for a boat info screen: the constructor copies name, leader and picture
 * address out of an Entity and keeps the given Status, and the two rank fields are set afterwards,
 * staying 0 until then.
 */
package com.obbelio.tracking.android.model;

import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.io.Serializable;

/**
 * What the boat info screen shows of one boat: its texts and one status. The entity itself is not
 * kept, so serializing this does not carry the whole event.
 */
public class BoatInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String leader;
	private String pictureUrl;
	private Status status;
	/**
	 * Rank change over 24 hours: 1 up, -1 down, 0 none.
	 */
	private int rankIn24hour;
	/**
	 * Set independently of rankIn24hour; nothing here keeps the two consistent.
	 */
	private int changeRankQuantity;

	public BoatInfoEntity(Entity entity, Status status) {
		name = entity.getName();
		leader = entity.getLeader();
		pictureUrl = entity.getPictureUrl();
		// The status is kept by reference and is not transient, so it is serialized along with
		// this object.
		this.status = status;
	}

	public String getName() {
		return name;
	}
	public String getLeader() {
		return leader;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public Status getStatus() {
		return status;
	}
	public int getRankIn24hour() {
		return rankIn24hour;
	}
	public void setRankIn24hour(int rankIn24hour) {
		this.rankIn24hour = rankIn24hour;
	}
	public int getChangeRankQuantity() {
		return changeRankQuantity;
	}
	public void setChangeRankQuantity(int changeRankQuantity) {
		this.changeRankQuantity = changeRankQuantity;
	}
}
