/*
 * Downloads race data over HTTP, turns it into an Event, keeps it in a static field shared by all
 * instances, and tells subscribers. The first request fetches the full event on a new thread.
 * DataHandler then notifies subscribers on the handler's looper and, while fetching is on,
 * schedules an update request 60 seconds later that carries the event's last update time. Updates
 * are merged into the stored event on the handler's thread, and stopReceivingData and
 * restartReceivingData pause and resume that chain.
 */
package com.obbelio.tracking.android.service;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.general.NotifyerShutDownDataThread;
import com.obbelio.tracking.android.general.ShutDownDataThread;
import com.obbelio.tracking.android.util.HttpUtil;
import com.obbelio.tracking.model.Category;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Event;
import com.obbelio.tracking.model.Status;
import com.obbelio.tracking.model.WayPoint;

import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class RaceService implements ShutDownDataThread, Serializable{

	private static final long serialVersionUID = 1L; 
	private List<RaceServiceDataCallback> notifiables = new ArrayList<RaceServiceDataCallback>();
	/**
	 * Static, so a second RaceService instance starts from the event already downloaded and skips
	 * the full request.
	 */
	private static Event event;
	private String dataString;
	private boolean taskStarted = false;
	private int currentPosition = -1;
	
	private static final int NEW_QUERY_TIMEOUT = 60000;
	
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the service, and that thread must have a looper.
     */
    Handler handler = new DataHandler();
    private DataTask dataTask = new DataTask();
    /**
     * Wraps the same dataTask, so a delayed request uses whatever URL was last set on it.
     */
    private DelayedTask delayedDataTask = new DelayedTask(dataTask);
    private NotifyerShutDownDataThread shutDownThread;
	public static boolean restoreView;
	public static boolean showEntityDetails;
	
    public RaceService() {
    	dataTask.setDataHandler(handler);
    	shutDownThread = new NotifyerShutDownDataThread();
    	shutDownThread.subscribe(this);
    }
    
    /**
     * Delivers the stored event straight away when one exists, even if the object was already
     * subscribed.
     */
    public void subscribe(RaceServiceDataCallback notifiable) {
    	if (!notifiables.contains(notifiable)) {
    		notifiables.add(notifiable);
    	}
    	if (event != null) {
    		notifiable.dataReceived(event);
    	}
    }
    
    /**
     * With no stored event, this does the full download. Otherwise it re-enables updates and hands
     * the cached event to subscribers without waiting.
     */
    public void startService() {
    	if (event == null) {
    		runService(ApplicationConstants.URL_NEW_DATA);
    	} else {
			restartReceivingData();
			notifyListeners(event);
    	}
    }
    
	private void runService(String URL) {
		dataTask.setURL(URL);
    	new Thread(dataTask).start();
    	taskStarted = true;
	}
	
    /**
     * Runs on the worker thread. Any network, parse or cast failure propagates to DataTask.run,
     * which reports it as a failure.
     */
    private void getData(String URL) throws ClientProtocolException, URISyntaxException, IOException {
		dataString = HttpUtil.executeHttpGetData(URL);
		long timeStart = System.currentTimeMillis();
		extractData(dataString);
		dataString = null;
		long t = System.currentTimeMillis();
		System.out.println("extractData TIME: " + (t - timeStart));
    }

	private void extractData(String dataString) {
    Gson gson = new Gson();
    long startTime = System.currentTimeMillis();
    System.out.println("JSON TO PARSE: " + dataString);
    Event anEvent = gson.fromJson(dataString, Event.class);
    long endTime = System.currentTimeMillis();
    long elapsedTime = endTime - startTime;
    System.out.println("PARSING TIME: " + elapsedTime);
    	if (anEvent.getEntities() == null) {
    		anEvent.setEntities(new ArrayList<Entity>());
    	}
    	// Placeholder status at the first waypoint, used for missing positions before any real one
    	Status startStatus = new Status();
    	startStatus.setId(Integer.MAX_VALUE);
    	if (anEvent.getWaypoints() != null && anEvent.getWaypoints().size() > 0) {
    		WayPoint wp = anEvent.getWaypoints().get(0);
    		startStatus.setX(wp.getX());
    		startStatus.setY(wp.getY());
    	}
    	// Because the placeholder has rank -1, an entity whose first data slot is null sorts ahead
    	// of the ranked boats of its category in BoatsComparator.
    	startStatus.setRank(-1);
    	// Each category's entities are appended to the flat event list and linked back to their
    	// category, which BoatsComparator needs for ordering.
    	for (Category cat : anEvent.getCategories()) {
    		anEvent.getEntities().addAll(cat.getEntities());
    		for (Entity entity : cat.getEntities()) {
    			Status lastStatus = startStatus;
    			if (entity.getStatuses() == null) {
    				entity.setStatuses(new ArrayList<Status>());
    			}
    			entity.setCategory(cat);
    			Object[] objects = entity.getData();
    			if (objects != null) {
	    			for (Object object : objects) {
	    				if (object != null) {
		    				// Gson reads untyped JSON numbers as Double, so each slot must be a
		    				// list of at least 15 Doubles in the order read below. A shorter list
		    				// or a non-numeric value throws, and the whole fetch fails.
		    				List<?> statusValues = (List<?>) object;
		    				Status status = new Status();
		    				int count = 0;
		    				status.setX(((Double)statusValues.get(count++)).floatValue());
		    				status.setY(((Double)statusValues.get(count++)).floatValue());
		    				status.setId(((Double)statusValues.get(count++)).intValue());
		    				status.setCap(((Double)statusValues.get(count++)).floatValue());
		    				status.setDirection(((Double)statusValues.get(count++)).floatValue());
		    				status.setSpeedAvg(((Double)statusValues.get(count++)).floatValue());
		    				status.setSpeed(((Double)statusValues.get(count++)).floatValue());
		    				status.setDistanceLead(((Double)statusValues.get(count++)).floatValue());
		    				status.setDistanceRemaining(((Double)statusValues.get(count++)).floatValue());
		    				status.setRank(((Double)statusValues.get(count++)).intValue());
		    				status.setStatus(((Double)statusValues.get(count++)).intValue());
		    				status.setDateMillis(((Double)statusValues.get(count++)).longValue());
		    				status.setDateEndMillis(((Double)statusValues.get(count++)).longValue());
		    				status.setEllapsedTime(((Double)statusValues.get(count++)).intValue());
		    				status.setDistanceTraveled(((Double)statusValues.get(count++)).floatValue());
		    				entity.getStatuses().add(status);
		    				lastStatus = status;
	    				} else {
	    					entity.getStatuses().add(lastStatus);
	    				}
	    			}
	    			entity.setData(null);
    			}
    		}
   		}
    	Collections.sort(anEvent.getEntities(), new BoatsComparator());
		// The first result is stored directly from the worker thread. A later result is merged
		// only when its last update time differs; otherwise it is dropped.
		if (event == null) {
    		event = anEvent;
    	} else if (event.getLastUpdateDateMillis() != anEvent.getLastUpdateDateMillis()){
    		// Merged on the handler's thread, where the shared event is read, before the reply
    		// message that follows.
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    		List<Entity> listToUpdate = event.getEntities();
    		List<Entity> newData = anEvent.getEntities();
    		// Each fetched entity's statuses are appended to the stored entity with the same id,
    		// and its media replace the old ones. Fetched entities with no match in the stored
    		// list are not added.
    		for (Entity ent : newData) {
    			for (Entity update : listToUpdate) {
    				if (ent.getId() == update.getId()) {
    					update.getStatuses().addAll(ent.getStatuses());
    					if (ent.getMedias() != null) {
    						System.out.println("Media count: " + ent.getMedias().length);
    					}
    					update.setMedias(ent.getMedias());
    				}
    			}
    		}
    		// Recording the new time changes the lastTime value that DataHandler puts into the
    		// next request.
    		event.setLastUpdateDateMillis(anEvent.getLastUpdateDateMillis());
    			}
    		});
    	}
	}
    
    private void notifyListeners(Event event) {
    	for (RaceServiceDataCallback notifiable : notifiables) {
    		notifiable.dataReceived(event);
    	}
    }

    /**
     * 
     * Returns the Handler on which the delayed data requests are scheduled
     * 
     * */
    public Handler getHandler(){
        return handler;
    }
    
    /**
     * Runs on the handler's thread. arg1 of -1 means the fetch failed: listeners get null, no
     * further request is scheduled and a later restart starts the updates again.
     */
    class DataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.arg1 == -1) {
        		taskStarted = false;
        		notifyListeners(null);
        	} else {
        		notifyListeners(event);
        		// Not while stopped, and replacing any request a restart scheduled meanwhile, so
        		// one chain of requests runs.
        		if (event != null && taskStarted) {
	        		// For a stored update time of 1000, the task's next URL is the update URL with
	        		// lastTime=1000.
	        		dataTask.setURL(ApplicationConstants.URL_UPDATE_DATA + event.getLastUpdateDateMillis());
	        		handler.removeCallbacks(delayedDataTask);
	        		// The next fetch starts 60000 ms, one minute, after this reply is handled, not
	        		// one minute after the previous request began.
	        		handler.postDelayed(delayedDataTask, NEW_QUERY_TIMEOUT);
        		}
        	}
        }
    }

	@Override
	public void stopReceivingData() {
		// Cancels the pending delayed request. A fetch already running still completes, but its
		// message schedules no next one.
		getHandler().removeCallbacks(delayedDataTask);
		taskStarted = false;
	}

	public NotifyerShutDownDataThread getShutDownThread() {
		return shutDownThread;
	}
	
	@Override
	public void restartReceivingData() {
		// Does nothing while fetching is on, so repeated restarts do not stack request chains.
		if (!taskStarted) {
			resume();
		}
	}

	private void resume() {
		// The first update comes after the 60-second delay, not at once. With no stored event
		// nothing is scheduled here, and startService does the full download.
		if (event != null && !taskStarted) {
			dataTask.setURL(ApplicationConstants.URL_UPDATE_DATA + event.getLastUpdateDateMillis());
			handler.postDelayed(delayedDataTask, NEW_QUERY_TIMEOUT);
		}
		// Also while the first download still runs, so that its reply schedules the updates.
		taskStarted = true;
	}
	
    class DataTask implements Runnable {
    	private Handler dataHandler;
    	private String URL;
		
		@Override
		public void run() {
    		Message msg = Message.obtain();
    		try {
				getData(URL);
	    		msg.arg1 = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
	    		msg.arg1 = -1;
			}
    		dataHandler.sendMessage(msg);
		}
		
		public void setDataHandler(Handler dataHandler) {
			this.dataHandler = dataHandler;
		}

		public void setURL(String uRL) {
			URL = uRL;
		}
    }
    
    /**
     * Runs on the handler's thread when the delay ends and starts a new thread, which keeps the
     * blocking download and parsing off the handler's thread.
     */
    class DelayedTask implements Runnable {
    	private Runnable dataTask;
		
		public DelayedTask(Runnable dataTask) {
			this.dataTask = dataTask;
		}

		@Override
		public void run() {
	    	new Thread(dataTask).start();
		}
    }
	
	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	
	public Event getEvent() {
		return event;
	}
	
	/**
	 * Linear search of the stored event by id. Returns null when there is no event or no match.
	 */
	public Entity getEntity(int id) {
		if (event != null) {
			for (Entity entity : event.getEntities()) {
				if (entity.getId() == id){
					return entity;
				}
			}
		}
		return null;
	}
	
	
}
