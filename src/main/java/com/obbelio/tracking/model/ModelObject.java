package com.obbelio.tracking.model;

/**
 * Every object of the model should implement this interface.
 * It allows to retrieve the id of the object
 *
 */
public interface ModelObject {
    /**
     * Return id of the object
     *
     * @return the id of the object
     */
    public int getId();
}
