/*
 * Small serializable pair of a boat class code and id, both set once in the constructor and never
 * changed.
 */
package com.obbelio.tracking.android.model;

import java.io.Serializable;

/**
 * Code and id of a boat class, as the map options screen receives them.
 */
public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private int id;

	public CategoryInfo(String code, int id) {
		this.code = code;
		this.id = id;
	}

	public String getCode() {
		return code;
	}
	public int getId() {
		return id;
	}
}
