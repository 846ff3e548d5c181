/*
 * Holds only a serializable integer id, returned by getId; no code in the class assigns it, so a
 * new instance reports 0.
 */
package com.obbelio.tracking.model;

import java.io.Serializable;

/**
 * The <code>MeteoGrid</code> entity describe the grid a meteo object belongs to.
 *
 */
public class MeteoGrid implements Serializable, ModelObject {
	/**
	 * Changing this breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	@Override
	public int getId() {
		return id;
	}
}
