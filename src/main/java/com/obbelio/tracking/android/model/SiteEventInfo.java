/*
 * Serializable wrapper around a list of Point; with no setter, the list stays null unless the
 * parsed data fills it.
 */
package com.obbelio.tracking.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * The event points of a site.
 */
public class SiteEventInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Point> points;

	public List<Point> getPoints() {
		return points;
	}
}
