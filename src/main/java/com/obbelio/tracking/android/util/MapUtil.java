/*
 * Map helpers for the fleet view: fitting zoom and centre to the visible fleet, Mercator
 * conversions, checking whether any visible entity lies in view, and holding the centre within
 * ±180° longitude. Positions come from each entity's status at currentPosition, X as longitude and
 * Y as latitude in degrees. Only entities whose status isn't -1 and whose category is active
 * count. GeoPoint and MapView values are in millionths of a degree.
 */
package com.obbelio.tracking.android.util;

import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MapUtil {
	
	public static void setFleetZoomLevel(MapView map, List<Entity> fleet, int currentPosition) {
		// Bounds are in degrees and are converted to Mercator metres so the spans can be matched
		// against tile sizes in getZoomLevel.
		float[] bounds = getFleetBounds(fleet,currentPosition);
		
		float[] min = toMeters(bounds[0], bounds[1]);
		float[] max = toMeters(bounds[2], bounds[3]);
		
		// Adds a 10% margin, e.g. a 1,000 km span is fitted as 1,100 km.
		float dist_long = (float) 1.1 * (max[0] - min[0]);
		float dist_lat = (float) 1.1 * (max[1] - min[1]);
		
		// center in degree
		int clong= (int) (1000000 * ((bounds[2] + bounds[0]) / 2));
		int clat = (int) (1000000 * ((bounds[3] + bounds[1]) / 2));
		
		MapController mapController = map.getController(); 
		mapController.setZoom(getBestZoomLevel(dist_long, dist_lat, map.getWidth(), map.getHeight())); 
		mapController.setCenter(new GeoPoint(clat, clong));
	}
	
	/**
	 * Returns {min lon, min lat, max lon, max lat}. A null active-class list lets every category
	 * count. If no entity qualifies, the starting infinities remain, with each min above its max.
	 */
	public static float[] getFleetBounds(List<Entity> fleet, int currentPosition) {
		List<Integer> activeClasses = MapOptionsService.getInstance().getActiveClasses(); //Get activated classes defined in MapOptionsService
		
		float max_long=Float.NEGATIVE_INFINITY;
		float min_long=Float.POSITIVE_INFINITY;
		float max_lat=Float.NEGATIVE_INFINITY;
		float min_lat=Float.POSITIVE_INFINITY;
		
		for(Entity e : fleet) {
			
			Status status = e.getStatuses().get(currentPosition);
			if (status.getStatus() != -1) { //Continue only if vessel has status	
				if (activeClasses == null || activeClasses.contains(e.getCategoryId())) { //Continue only if its category is active
					if(status.getX()>max_long) max_long=status.getX();
					if(status.getX()<min_long) min_long=status.getX();
					if(status.getY()>max_lat) max_lat=status.getY();
					if(status.getY()<min_lat) min_lat=status.getY();

				}
			}
		}
		
		return new float[]{min_long, min_lat, max_long, max_lat};
	}
	
	public static int getBestZoomLevel(float lonmeters, float latmeters, int width, int height) 
	{
		// The lower level, the wider view, wins, so whichever axis needs more room decides.
		return Math.min(getBestZoomLevel(lonmeters, width) , getBestZoomLevel(latmeters, height));
	}
	
	public static int getBestZoomLevel(float meter, int size) 
	{
		return getZoomLevel(meter, size);
	}
    
	public static final float MERCATOR_METERS = 20037508;  
    public static final int MAX_ZOOM_TO_FLEET = 11;  
    
    public static float[] toMeters(float lon, float lat) {
    	
    	// Spherical Mercator; e.g. longitude 90 gives 10,018,754 m and latitude 0 gives 0 m.
    	float mx = lon * MERCATOR_METERS / 180;
    	float my = (float) ( Math.log( Math.tan((90 + lat) * Math.PI / 360) ) 
    								/ (Math.PI / 180) );
    	my = my * MERCATOR_METERS / 180;    	
    	
        return new float[] {mx, my};
      }
    
    public static float[] toLongLat (float x, float y) {
    	
    	float mx = x / MERCATOR_METERS * 180;
    	float my = y / MERCATOR_METERS * 180;
    	my = (float) (180 / Math.PI * (2 * Math.atan(Math.exp (my * Math.PI / 180)) - Math.PI / 2));
    	
    	return new float[] {mx, my};
    }
	
    /**
     * Tries levels 0 to 10. Level i spreads the equator's 40,075,016 m over 2^i tiles of 256
     * pixels, and the level whose view width in metres is nearest to meters is kept. Width is
     * integer-divided by 256 first. For example, 480 px counts as 1 tile, so 5,000,000 m picks
     * level 3 (5,009,377 m). The first level is always taken, whatever lastP starts as.
     */
    public static int getZoomLevel(float meters, int width) 
    {
    	int max_zoom_levels = MAX_ZOOM_TO_FLEET;
    	
    	int zoomLevel = -1;
    	float lastP = (float) 1.1;
    	
    	for (int i=0;i<max_zoom_levels;i++) {
    		
        int fTiles = (int)Math.pow(2.0, i);
        int zoomTile = 40075016 / fTiles;
        int relZoom = width / 256 * zoomTile; 
        
        float p = Math.abs(meters - relZoom);
        if (zoomLevel == -1 || p < lastP) {
        	zoomLevel = i;
        	lastP = p;
        }
        }
        return zoomLevel;
    }
    
	public static void setHeaderText(RaceService raceService, TextView headerTitle) {
		String currentDateText = "Transat 2012";
		Date currentDate = DateUtil.getCurrentDate(raceService);
		
		if (currentDate != null) {
			DateFormat dateFormatter = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault());
			currentDateText = dateFormatter.format(currentDate);
		}
		headerTitle.setText(currentDateText);
	}
	
	public static boolean isImageUrl(String url) {
		// Checks only the prefix, case-insensitively, so both http and https addresses pass; null
		// gives false.
		return url != null && url.toLowerCase().startsWith("http");
	}
	
	/**
	 * True when no qualifying entity lies strictly inside the visible area. Halving the spans
	 * around the centre and dividing by a million gives the view's edges in degrees.
	 */
	public static boolean isFleetOutOfRange(MapView map, List<Entity> fleet, int currentPosition) {
		float longSpan = map.getLongitudeSpan();
		float latSpan = map.getLatitudeSpan();
		GeoPoint origin = map.getMapCenter();
		
		float min_long=(origin.getLongitudeE6() - (longSpan / 2)) / 1000000;
		float min_lat=(origin.getLatitudeE6() - (latSpan / 2)) / 1000000;
		float max_long=(origin.getLongitudeE6() + (longSpan / 2)) / 1000000;
		float max_lat=(origin.getLatitudeE6() + (latSpan / 2)) / 1000000;
		
		return isMapEmpty(fleet, currentPosition, min_long, min_lat, max_long, max_lat);
	}
	
	private static boolean isMapEmpty(List<Entity> fleet, int currentPosition,
			float min_long, float min_lat, float max_long, float max_lat) {
		List<Integer> activeClasses = MapOptionsService.getInstance().getActiveClasses(); //Get activated classes defined in MapOptionsService
		boolean isEmpty = true;
		for(Entity v : fleet) {
			Status status = v.getStatuses().get(currentPosition);
			//A visible vessel of an active class inside the bounds means the map is not empty
			if (status.getStatus() != -1 && (activeClasses == null || activeClasses.contains(v.getCategoryId()))
					&& status.getX() < max_long && status.getX() > min_long
					&& status.getY() < max_lat && status.getY() > min_lat) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
	
	/**
	 * Zoom below 3 is raised to 3, and the centre is then re-checked against the longitude limits.
	 * Returns whether anything changed.
	 */
	public static boolean makeZoomCorrections(MapView mapView) {
		boolean doCorrections = false;
		if(mapView.getZoomLevel() < 3) { //Minimum zoom level
			mapView.getController().setZoom(3);
			makeLonLatCorrections(mapView);
			doCorrections = true;
		}
		return doCorrections;
	}
	
	private static int clat_old;
	private static int clon_old;

	/**
	 * Moves the centre so the crossed edge sits on the ±180° limit. If that would shift it more
	 * than a full view width from the centre saved by prepareLonLatCorrections, the view counts as
	 * wrapped and is set against the opposite limit. E.g. half span 20,000,000 and centre
	 * -170,000,000 give -160,000,000, or 160,000,000 if the saved centre was 175,000,000. Latitude
	 * stays unchanged.
	 */
	public static boolean makeLonLatCorrections(MapView mapView) {
		boolean doCorrections = false;
		
		int lons = mapView.getLongitudeSpan() / 2;
		int lats = mapView.getLatitudeSpan() / 2;
		int clon = mapView.getMapCenter().getLongitudeE6();
		int clat = mapView.getMapCenter().getLatitudeE6();
		
		//Longitude correction 1
		int limit = -180*1000000; //Minimum longitude
		if(clon - lons < limit) {
			doCorrections = true;
			clon = (int) (Math.ceil(limit + lons));
			if (Math.abs(clon - clon_old) > (2*lons)) {
				clon = (int) (Math.floor((180*1000000)-lons));
			}
		}
		//Longitude correction 2
		limit = 180*1000000; //Maximum longitude
		if(clon + lons > limit) {
			doCorrections = true;
			clon = (int) (Math.floor(limit - lons));
			if (Math.abs(clon - clon_old) > (2*lons)) {
				clon = (int) (Math.ceil((-180*1000000)+lons));
			}
		}

		if(doCorrections) {
			mapView.getController().setCenter(new GeoPoint(clat, clon)); 
			return true;
		} else {
			return false;
		}
		}
	
	/**
	 * Saves the centre that makeLonLatCorrections compares against, so it has to run before the
	 * view moves.
	 */
	public static void prepareLonLatCorrections(MapView mapView) {		
		clat_old = mapView.getMapCenter().getLatitudeE6();
		clon_old = mapView.getMapCenter().getLongitudeE6();
	}
	
	/**
	 * True when the segment's bounding box overlaps the rectangle, with b1 as the lower and t1 as
	 * the upper latitude; here t2 is the smaller latitude and b2 the larger. Since r2 ≥ l2, each
	 * bracket reduces to one test, e.g. r2 ≥ l1.
	 */
	public static boolean intersects(GeoPoint start, GeoPoint end, int l1, int b1, int r1, int t1) {
		int l2 = Math.min(start.getLongitudeE6(),end.getLongitudeE6());
		int r2 = Math.max(start.getLongitudeE6(),end.getLongitudeE6());
		int t2 = Math.min(start.getLatitudeE6(),end.getLatitudeE6());
		int b2 = Math.max(start.getLatitudeE6(),end.getLatitudeE6());

		return ((l2 >= l1 || r2 >= l1)
				&& (l2 <= r1 || r2 <= r1)
				&& (b2 >= b1 || t2 >= b1)
				&& (b2 <= t1 || t2 <= t1));
	}
	
}
