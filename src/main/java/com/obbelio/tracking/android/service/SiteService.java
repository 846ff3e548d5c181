/*
 * Fetches site event or option data over HTTP for one of two cities and delivers the parsed result
 * to every subscriber. requestData picks the URL and starts a SiteDataTask on a new thread. The
 * task posts the raw reply, tagged with its kind, to the handler. The handler parses it into the
 * matching cache and calls dataReceived on each subscriber. The single shared instance also keeps
 * the user's chosen options and selection indexes between screens.
 */
package com.obbelio.tracking.android.service;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.SiteEventInfo;
import com.obbelio.tracking.android.model.SiteOptionInfo;
import com.obbelio.tracking.android.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SiteService implements Serializable {

	private static final long serialVersionUID = 1L;
	private static SiteService instance;
	/**
	 * Nothing removes a single subscriber; only reset clears them all.
	 */
	private List<SiteServiceDataCallback> notifiables = new ArrayList<SiteServiceDataCallback>();
	private SiteEventInfo siteEventInfo;
	private SiteOptionInfo siteOptionInfo;
	private List<String> lstOptionChoosen = new ArrayList<String>();
	private String cityToShow;
	/**
	 * Read once from the device locale; requestData may replace it with English, and that
	 * replacement then sticks for later requests.
	 */
	private String lang = Locale.getDefault().getLanguage();
	
	/**
	 * Built with no Looper argument, so it belongs to the thread that first called getInstance;
	 * subscribers are called on that thread, not on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message ms) {
			// The kind travels with the reply, as further requests may be made before it arrives.
			String event = ms.getData().getString("event");
			//Check arg1 as result
			if(ms.arg1 != -1 && ms.obj != null)
			{
				//Process the result
				extractData((String)ms.obj, event);
				
				// Each subscriber gets the cache that was just refreshed, the one matching the
				// reply's kind.
				for (SiteServiceDataCallback notifiant : notifiables) {
					if(event.trim().equals(ApplicationConstants.REQUEST_OPTION)){
						notifiant.dataReceived(siteOptionInfo);
					}else{
						notifiant.dataReceived(siteEventInfo);
					}
				}
			} else {
				// A failed request reaches the subscribers as null, which they take as an error.
				for (SiteServiceDataCallback notifiant : notifiables) {
					if(event.trim().equals(ApplicationConstants.REQUEST_OPTION)){
						notifiant.dataReceived((SiteOptionInfo) null);
					}else{
						notifiant.dataReceived((SiteEventInfo) null);
					}
				}
			}
		}
	};
	
	/**
	 * Does one blocking GET off the caller's thread and posts one message whether or not the
	 * download throws.
	 */
	private class SiteDataTask implements Runnable
	{
		private String url;
		private String event;
		private Handler handler;
		
		public SiteDataTask(String url, String event, Handler handler) {
			this.url = url;
			this.event = event;
			this.handler = handler;
		}
		
		public void run() {
			Message msg = Message.obtain();
			// Set before the request, so a failed reply still carries its kind.
			msg.getData().putString("event", event);
			
			try{
				// Any exception becomes arg1 = -1 with no result, which the handler passes on as
				// null.
				String result = HttpUtil.executeHttpGetData(url);
				msg.arg1 = 0;
				msg.obj = result;
			}catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = -1;
			}
			handler.sendMessage(msg);
		}
	}
	
	private SiteService()
	{		
	}
	
	public static synchronized SiteService getInstance() 
	{
		if (instance == null) {
			instance = new SiteService();
		}
		
		return instance;
	}
	
	/**
	 * Replays any cached event data, then option data, straight away on the caller's thread, so a
	 * late subscriber isn't left waiting for the next request.
	 */
	public void subscribe(SiteServiceDataCallback notifiable) {
		notifiables.add(notifiable);
		
		//dataReceived if info already set
		if(siteEventInfo != null) {
			notifiable.dataReceived(siteEventInfo);
		}
		if(siteOptionInfo != null) {
			notifiable.dataReceived(siteOptionInfo);
		}
	}


	/**
	 * Returns the list itself, not a copy, so callers add chosen options to it directly and
	 * clearOptionList empties the same instance.
	 */
	public List<String> getLstOptionChoosen() {
		return lstOptionChoosen;
	}
		
	/**
	 * Only the REQUEST_OPTION kind fetches options; any other kind fetches events. The URL is the
	 * city's base address with lang appended.
	 */
	public void requestData(String city, String event) {
		SiteDataTask t = null;
		cityToShow= city;
		
		if (!lang.equals(ApplicationConstants.LOCALE_ENGLISH) && !lang.equals(ApplicationConstants.LOCALE_FRENCH)) {
			// language not supported
			lang = ApplicationConstants.LOCALE_ENGLISH; // set language to English by default
		}
		
		if(event.trim().equals(ApplicationConstants.REQUEST_OPTION)){
			if(cityToShow.trim().equals(ApplicationConstants.CITY_TO_START)){
				
				t = new SiteDataTask(ApplicationConstants.URL_SITE_OPTION_QC+lang, event, handler);
			}else if(cityToShow.trim().equals(ApplicationConstants.CITY_TO_FINISH)){
				t = new SiteDataTask(ApplicationConstants.URL_SITE_OPTION_MA+lang, event, handler);
			}
		}else{
			if(cityToShow.trim().equals(ApplicationConstants.CITY_TO_START)){
				t = new SiteDataTask(ApplicationConstants.URL_SITE_EVENT_QC+lang, event, handler);
			}else if(cityToShow.trim().equals(ApplicationConstants.CITY_TO_FINISH)){
				t = new SiteDataTask(ApplicationConstants.URL_SITE_EVENT_MA+lang, event, handler);
			}
		}
		// If the city matched neither constant, t is still null; a Thread with no target runs
		// nothing, so no reply and no callback follow.
		new Thread(t).start();
	}
	
	/**
	 * Overwrites only the cache matching the kind, so event data and option data stay independent.
	 */
	private void extractData(String data, String event) {
		//Create Gson object
		Gson gson = new GsonBuilder().serializeNulls().create();
		
		if(event.trim().equals(ApplicationConstants.REQUEST_OPTION)){
			siteOptionInfo = gson.fromJson(data, SiteOptionInfo.class);
		}else{
			siteEventInfo = gson.fromJson(data, SiteEventInfo.class);
		}
	}

	public void clearOptionList(){
		if(!lstOptionChoosen.isEmpty()){
			lstOptionChoosen.clear();
		}
	}
	
	/**
	 * Removes all subscribers and cached data
	 */
	public void reset() 
	{
		notifiables.clear();
		siteEventInfo = null;
		siteOptionInfo = null;
	}
	
	/**
	 * -1 and null mean nothing is selected yet; the setters store values as given, unchecked.
	 */
	private int selectedEvent = -1;
	private int selectedOption = -1;
	private String selectOptionType = null;
	
	public int getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(int selectionEvent) {
		this.selectedEvent = selectionEvent;
	}

	public int getSelectedOption() {
		return selectedOption;
	}

	public void setSelectedOption(int selectionOption) {
		this.selectedOption = selectionOption;
	}

	public String getSelectOptionType() {
		return selectOptionType;
	}

	public void setSelecteOptionType(String selecteOptionType) {
		this.selectOptionType = selecteOptionType;
	}
	
}
