/*
 * Broadcasts stop and restart requests to each subscribed ShutDownDataThread in subscription
 * order. Duplicates are kept, so an object subscribed twice is told twice. RaceService subscribes
 * itself to its own instance when it is constructed.
 */
package com.obbelio.tracking.android.general;

import java.util.ArrayList;
import java.util.List;

public class NotifyerShutDownDataThread {

    List<ShutDownDataThread> notifiables = new ArrayList<ShutDownDataThread>();
	
    public void subscribe(ShutDownDataThread notifiable) {
    	notifiables.add(notifiable);
    }
    
    public void notifyListenerToStop() {
    	for (ShutDownDataThread notifiable : notifiables) {
    		notifiable.stopReceivingData();
    	}
    }
    
    public void notifyListenerToRestart() {
    	for (ShutDownDataThread notifiable : notifiables) {
    		notifiable.restartReceivingData();
    	}
    }
}
