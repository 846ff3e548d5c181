/*
 * Keeps a small first-in, first-out cache of Boat objects, found by matching category and angle.
 * Both methods are synchronized on the manager, so lookups and inserts from different threads do
 * not interleave.
 */
package com.obbelio.tracking.android.activity.map;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class BoatCacheManager {

	private static final int CACHE_LIMIT = 20;
	private Queue<Boat> cache;
	
	public BoatCacheManager(){
		this.cache = new LinkedList<Boat>();
	}
	
	public synchronized Boat getFromQueue(String category, float angle){
		
		for (Boat b : this.cache) {
			
			// A hit needs the exact same float angle and an equal category string, and the oldest
			// matching entry is returned first.
			if(b.getAngle() == angle && b.getCategory().equals(category))
				return b;
		}
		
		return null;
		
	}
	
	public synchronized void addBoat(Boat boat){
		
		// The oldest boats are evicted first; because the size check runs before the add, a full
		// queue of 21 drops one and then grows back to 21.
		while (this.cache.size() > CACHE_LIMIT)
			this.cache.poll();
		
		this.cache.add(boat);
		
	}
	
}
