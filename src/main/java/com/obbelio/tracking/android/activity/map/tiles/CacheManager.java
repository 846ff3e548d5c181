package com.obbelio.tracking.android.activity.map.tiles;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Keeps recent tiles in arrival order and drops the oldest first.
 */
public class CacheManager {

	private static final int CACHE_LIMIT = 10;
	private Queue<Tile> cache = new LinkedList<Tile>();
	
	public synchronized Tile getFromQueue(int x, int y, int zoomLevel, String time, long timestamp) {
		
		System.out.println("Queue size: " + cache.size());
		
		Tile t = null;
		
		Iterator<Tile> iterator = cache.iterator();
		while (iterator.hasNext()) {
			t = iterator.next();
			// A hit needs the same x, y, zoom and time; time must not be null. The same time less
			// than half an hour apart is the same half hour of the same day.
			if (t.getX() == x && t.getY() == y && t.getZ() == zoomLevel && time.equals(t.getTime())
					&& Math.abs(t.getTimestamp() - timestamp) < 30 * 60 * 1000) {
				return t;
			}
			
		}
		
		return null;
	}
	public synchronized void addTile(Tile tile) {
		
		// Trimming runs before the add, so the queue holds at most 11 tiles.
		while (cache.size() > CACHE_LIMIT) {
			cache.poll();
		}
		cache.add(tile);
	}
}
