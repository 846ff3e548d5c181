/*
 * Mutable holder for one map tile, filled and read only through plain setters and getters: draw
 * iteration, x, y and z indices, the shown time as text and as a timestamp, and the drawable to
 * paint.
 */
package com.obbelio.tracking.android.activity.map.tiles;

import android.graphics.drawable.Drawable;

/**
 * One 256x256 tile of a layer: its indices and zoom, the time it shows and its image.
 */
public class Tile {

	/**
	 * Draw iteration the tile belongs to; only tiles of the current iteration are drawn.
	 */
	private long i;
	private int x;
	private int y;
	private int z;
	/**
	 * GMT time as "HHMM".
	 */
	private String time;
	/**
	 * Kept beside the text time; nothing here keeps the two in step, so whoever fills the tile
	 * must set both.
	 */
	private long timestamp;
	private Drawable d;

	public long getI() {
		return i;
	}
	public void setI(long i) {
		this.i = i;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getZ() {
		return z;
	}
	public void setZ(int z) {
		this.z = z;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public Drawable getD() {
		return d;
	}
	public void setD(Drawable d) {
		this.d = d;
	}
}
