/*
 * Static helpers for model objects. They collect ids from a list, find the first object with a
 * given id, and convert between Date and epoch milliseconds, with 0 standing for null.
 */
package com.obbelio.tracking.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Utils for model
 *
 */
public class ModelUtils {
    
    public static List<Integer> getIds(List<? extends ModelObject> objects) {
        List<Integer> ids = new ArrayList<Integer>(objects.size());
        for (ModelObject o : objects) {
            ids.add(o.getId());
        }
        return ids;
    }

    
    /**
     * Linear scan that returns the first match, or null when none matches; if ids repeat, later
     * objects with that id are never returned.
     */
    public static ModelObject getObjectWithIds(List<? extends ModelObject> objects, int searchedId) {
        ModelObject result = null;
        for (ModelObject o : objects) {
            if (o.getId() == searchedId) {
                result = o;
                break;
            }
        }
        return result;
    }
    
    public static long extractMilliSeconds(Date date) {
        return date == null ? 0 : date.getTime();
    }
    
    /**
     * 0 and null map to each other, so a Date exactly at the epoch reads back as null.
     */
    public static Date extractDate (long loadDateMillis) {
        return loadDateMillis == 0 ? null : new Date(loadDateMillis);
    }

}
