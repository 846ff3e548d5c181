/*
 * Serializable model of one data load, holding only its id, which has no setter, and a write-only
 * link to its event.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;

/**
 * The <code>DataLoad</code> entity describe a data load of an event.
 *
 */
public class DataLoad implements Serializable, ModelObject {
	/**
	 * Changing this breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private Event event;

	@Override
	public int getId() {
		return id;
	}
	public void setEvent(Event event) {
		this.event = event;
	}
}
