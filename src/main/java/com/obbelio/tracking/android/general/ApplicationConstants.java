/*
 * Shared compile-time settings for the app: request URLs for race data, weather and site points,
 * city names and coordinates, locale codes, map type names, keys for passing values between
 * screens, and small integer codes for position changes. Fields of an interface are implicitly
 * public, static and final, so any class can read them directly or by implementing the interface.
 */
package com.obbelio.tracking.android.general;

public interface ApplicationConstants {

	public static final String BUILD_VERSION = "Example inc. version 1.17 (361)";
	public static final String GOOGLE_TRACKING_ID = "UA-XXXXXXXX-X";
	public static final String URL_NEW_DATA = "http://tracking.example/data?action=full&mobile=true";
	/**
	 * Ends with an empty lastTime parameter, and RaceService appends the stored event's last
	 * update time in milliseconds to it, so a stored value of 1000 gives a URL ending in
	 * lastTime=1000.
	 */
	public static final String URL_UPDATE_DATA = "http://tracking.example/data?action=update&mobile=true&lastTime=";
	public static final String RESUME_URL = "http://tracking.example/data?action=resume";
	public static final String WEATHER_URL = "http://tracking.example/weatherTile";
	public static final String DAY_NIGHT_URL = "http://tracking.example/daynight";
	public static final String BOAT_INFO_WEATHER_URL = "http://tracking.example/weatherTile?requestType=details&layerType=wind&";
	
	public static final String URL_BASE = "http://tracking.example";
	public static final String URL_IMAGES_WAYPOINTS = URL_BASE + "/images/villes/"; 
	public static final String URL_IMAGES_BOAT_INFO = URL_BASE + "/images/boats/"; 
	/**
	 * These four URLs end with an empty language parameter, and a value must be appended before
	 * use.
	 */
	public static final String URL_SITE_OPTION_QC = URL_BASE + "/gp?site=qc&language=";
	public static final String URL_SITE_OPTION_MA = URL_BASE + "/gp?site=sm&language=";
	public static final String URL_SITE_EVENT_QC = URL_BASE + "/poi?site=qc&language=";
	public static final String URL_SITE_EVENT_MA = URL_BASE + "/poi?site=sm&language=";
	
	public static final String OBBELIO_URL = "http://www.company.example";
	
	public static final String CITY_TO_START = "quebec";
	public static final String CITY_TO_FINISH = "malo";
	public static final String LOCALE_ENGLISH = "en";
	public static final String LOCALE_FRENCH = "fr";
	public static final int POPUP_OFFSET = 100;
	/**
	 * There are four distinct codes: 1, -1, 0 and -2. Compare against these constants rather than
	 * testing the sign, since the lost code -2 is negative too.
	 */
	public static final int POSITION_UP = 1;
	public static final int POSITION_DOWN = -1;
	public static final int POSITION_STABLE = 0;
	public static final int POSITION_LOST = -2;
	/**
	 * Evaluated at compile time to 1440.
	 */
	public static final int MINUTES_PER_DAY = 24 * 60;
	
	public static final String TYPE_SATELLITE = "satellite";
	public static final String TYPE_MAP = "map";
	public static final String MAP_BACKGROUND_TYPE = "map_background_type";
	
	public static final String KEY_SITE = "city";
	public static final String SITE_MARKER_ID = "markerId";
	public static final String SITE_INFOBULLE_OPTION = "infoBulleOption";
	public static final String SITE_INFOBULLE_EVENT = "infoBulleEvent";
	public static final String SAVE_SITE_OPTION = "save_site_option";
	
	/**
	 * Coordinates are kept as decimal-degree strings and must be parsed before any arithmetic.
	 */
	public static final String LAT_QUEBEC = "46.817742";
	public static final String LNG_QUEBEC = "-71.20707";
	public static final String LAT_STMALO = "48.646223";
	public static final String LNG_STMALO = "-2.023587";
	
	public static final String REQUEST_OPTION = "option";
	public static final String REQUEST_EVENT = "event";
	
    public static final String SHOW_HOTEL = "hotel";
    public static final String SHOW_RESTAURANT = "restaurant";
    public static final String SHOW_BAR = "bar";
    public static final String SHOW_PARKING = "parking";
    public static final String SHOW_ATM = "atm";
	
}
