/*
 * Serializable holder of the resume answer with getters only, so Gson fills its four fields by
 * reflection when the splash parses the JSON, and the whole object can then be passed to the next
 * screen in an intent. alternateEventDebug is false unless the answer sets it.
 */
package com.obbelio.tracking.android.model;

import java.io.Serializable;

/**
 * State of the race as the resume request gives it. status is "not started", "ended" or any other
 * value while the race is live; days is the fractional number of days until the start, or the
 * race day.
 */
public class Resume implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status;
	private double days;
	/**
	 * Start of the race in milliseconds.
	 */
	private long dateBegin;
	private boolean alternateEventDebug;

	public String getStatus() {
		return status;
	}
	public double getDays() {
		return days;
	}
	public long getDateBegin() {
		return dateBegin;
	}
	public boolean isAlternateEventDebug() {
		return alternateEventDebug;
	}
}
