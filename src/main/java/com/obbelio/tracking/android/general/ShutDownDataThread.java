/*
 * Callback pair that NotifyerShutDownDataThread calls to pause or resume data fetching.
 */
package com.obbelio.tracking.android.general;

public interface ShutDownDataThread {

    public void stopReceivingData();
    
    public void restartReceivingData();
}
