/*
 * Serializable model of a boat class with an id, a code, its boats and a link to its event. The id
 * has no setter and comes only from deserialization; the event link can be written here but not
 * read.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;
import java.util.List;

/**
 * The <code>Category</code> entity describe a class of boats.
 *
 */
public class Category implements Serializable, ModelObject {
	/**
	 * Changing this breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String code;
	private List<Entity> entities;
	/**
	 * Not transient, so serializing a category also serializes the event it points to.
	 */
	private Event event;

	@Override
	public int getId() {
		return id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public List<Entity> getEntities() {
		return entities;
	}
	public void setEvent(Event event) {
		this.event = event;
	}
}
