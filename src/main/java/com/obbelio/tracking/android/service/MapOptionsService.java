/*
 * Process-wide singleton that holds the map display options: the visible class ids, layer flags
 * for satellite, day and night, wind, swell and multimedia, plus old-race and debug flags. Setters
 * only store values. reset restores the defaults and raises configChanged, which stays set until a
 * caller clears it.
 */
package com.obbelio.tracking.android.service;

import java.util.ArrayList;
import java.util.List;

public class MapOptionsService {

	private static MapOptionsService instance = null;
	private boolean configChanged = false;
	/**
	 * Null until setActiveClasses runs. The passed list is kept by reference, so reset edits the
	 * caller's list in place.
	 */
	private List<Integer> activeClasses;
	/**
	 * Starts as an empty list, so calling reset before setAllClasses leaves activeClasses empty.
	 */
	private List<Integer> allClasses =  new ArrayList<Integer>();
	private boolean multimedia;
	private boolean satellite;
	private boolean dayNight;
	private boolean wind;
	private boolean swell;
	private boolean oldRace;
	private boolean debug;
	
	private MapOptionsService() {
		
	}
	
	public static synchronized MapOptionsService getInstance() {
		if (instance == null) {
			instance = new MapOptionsService();
		}
		return instance;
		
	}
	
	public void setActiveClasses(List<Integer> classes) {
		activeClasses = classes;
	}
	
	public List<Integer> getActiveClasses() {
		return activeClasses;
	}

	public boolean isConfigChanged() {
		return configChanged;
	}

	public void setConfigChanged(boolean configChanged) {
		this.configChanged = configChanged;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
	}

	public boolean isDayNight() {
		return dayNight;
	}

	public void setDayNight(boolean dayNight) {
		this.dayNight = dayNight;
	}

	public boolean isMultimedia() {
		return multimedia;
	}

	public void setMultimedia(boolean multimedia) {
		this.multimedia = multimedia;
	}
	
	public boolean isWind() {
		return wind;
	}

	public boolean isSwell() {
		return swell;
	}

	public void setSwell(boolean swell) {
		this.swell = swell;
	}

	public void setWind(boolean wind) {
		this.wind = wind;
	}

	public boolean isOldRace() {
		return oldRace;
	}

	public void setOldRace(boolean oldRace) {
		this.oldRace = oldRace;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Turns off the five layer flags but leaves oldRace and debug unchanged.
	 */
	public void reset() {
		satellite = false;
		swell = false;
		wind = false;
		dayNight = false;
		multimedia = false;
		configChanged = true;
		// The list is refilled with every class from allClasses only when an active list exists;
		// if none was set, it stays null.
		if (activeClasses != null) {
			activeClasses.clear();
			activeClasses.addAll(allClasses);
		}		
	}

	public List<Integer> getAllClasses() {
		return allClasses;
	}

	public void setAllClasses(List<Integer> allClasses) {
		this.allClasses = allClasses;
	}
}
