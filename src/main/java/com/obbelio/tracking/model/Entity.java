/*
 * Serializable model of one boat: id, name, leader and picture address, its class both as an
 * object and as an id, decoded statuses, raw status and media arrays, and a link to its event.
 * setCategory is the one setter with logic, keeping categoryId in step with category.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;
import java.util.List;

/**
 * The <code>Entity</code> entity describe a boat of the race.
 *
 */
public class Entity implements Serializable, ModelObject {
	/**
	 * Changing this breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String leader;
	private String pictureUrl;
	private Category category;
	/**
	 * Stays 0 until setCategory runs, unless it is filled when the data is parsed.
	 */
	private int categoryId;
	private List<Status> statuses;
	/**
	 * Raw status arrays as Gson reads them; RaceService decodes them into statuses.
	 */
	private Object[] data;
	/**
	 * Raw media arrays, stored and returned exactly as given; nothing here decodes them.
	 */
	private Object[] medias;
	private Event event;

	@Override
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public Category getCategory() {
		return category;
	}
	public void setCategory(Category category) {
		// Example: a category with id 7 stores 7 as categoryId, while null stores -1.
		this.category = category;
		// A null category stores -1 as the id, as Status.setEntity does.
		this.categoryId = category == null ? -1 : category.getId();
	}
	public int getCategoryId() {
		return categoryId;
	}
	public List<Status> getStatuses() {
		return statuses;
	}
	public void setStatuses(List<Status> statuses) {
		this.statuses = statuses;
	}
	public Object[] getData() {
		return data;
	}
	public void setData(Object[] data) {
		this.data = data;
	}
	public Object[] getMedias() {
		return medias;
	}
	public void setMedias(Object[] medias) {
		this.medias = medias;
	}
	public void setEvent(Event event) {
		this.event = event;
	}
}
