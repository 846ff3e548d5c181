/*
 * Callback through which RaceService delivers the current event, or null when a fetch fails.
 */
package com.obbelio.tracking.android.service;

import com.obbelio.tracking.model.Event;

public interface RaceServiceDataCallback {

    public void dataReceived(Event event);
}
