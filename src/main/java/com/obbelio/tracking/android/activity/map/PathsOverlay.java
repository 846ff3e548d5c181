/*
 * Draws the track of the selected boat as one stroked line through its statuses from the first up
 * to index pos. The line is built in screen pixels, so draw rebuilds it only when zoom, map
 * centre, projection, selection or pos differ from the values saved at the last rebuild. The
 * selection comes from BoatItemizedOverlay.selectedId, and setEntities and setPos supply the data
 * and position.
 */
package com.obbelio.tracking.android.activity.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathsOverlay extends Overlay {

	private List<Entity> entities;
	/**
	 * Last-seen view and selection values; MAX_VALUE forces a rebuild on the first draw.
	 */
	int zoomLevel = Integer.MAX_VALUE;
	int oldPos = Integer.MAX_VALUE;
	/**
	 * proj is the product of the pixel x and y of the point (0, 0), used as a cheap sign that the
	 * projection has moved.
	 */
	int x = Integer.MAX_VALUE, y = Integer.MAX_VALUE, proj = 0;
	int selectedId = Integer.MAX_VALUE;

	
	Path path = null;
	private int pos = 0;

	private Map<Integer, List<GeoPoint>> points = new HashMap<Integer, List<GeoPoint>>();
	private Paint pathPaint = new Paint();
	private Paint selectedPathPaint;
		
	public PathsOverlay(int pathColor, int selectedPathColor) {
		// We set the properties of the Paints.
		pathPaint.setStrokeWidth(2);
		pathPaint.setColor(pathColor);
		pathPaint.setStyle(Paint.Style.STROKE);

		selectedPathPaint = new Paint();
		selectedPathPaint.setStrokeWidth(2);
		selectedPathPaint.setColor(selectedPathColor);
		selectedPathPaint.setStyle(Paint.Style.STROKE);
	}

	
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        		
        // Projecting a fixed point catches map shifts that the centre and zoom alone might miss.
        GeoPoint p1 = new GeoPoint(0 ,0);
        Point p2 = mapView.getProjection().toPixels(p1, null);
        int newProj = p2.x*p2.y;
        if (zoomLevel != mapView.getZoomLevel()
        		|| x != mapView.getMapCenter().getLongitudeE6()
        		|| y != mapView.getMapCenter().getLatitudeE6()
        		|| selectedId != BoatItemizedOverlay.selectedId.intValue()
        		|| proj != newProj
        		|| oldPos != pos) { // Rebuild the path only when the view, selection or position has changed
	
        	zoomLevel = mapView.getZoomLevel();
        	x = mapView.getMapCenter().getLongitudeE6();
        	y = mapView.getMapCenter().getLatitudeE6();
        	selectedId = BoatItemizedOverlay.selectedId;
        	proj = newProj;
        	oldPos = pos;
        	
	        drawEntities(canvas, mapView);
	        
        }
        
        // Nothing selected, so the path has to be removed
        if (selectedId == -1) {
			path = null;
        }
        if (path != null) {
        	canvas.drawPath(path, selectedPathPaint);
        }
    }
    
	public void setEntities(List<Entity> entities) {
		this.entities = entities; 
	}

	/**
	 * Builds a path only for the selected entity, through statuses 0 to pos inclusive. For
	 * example, pos 3 gives up to four points. An entity with no statuses, or none selected among
	 * the entities, leaves path null.
	 */
	private void drawEntities(Canvas canvas, MapView mapView) {
		Projection projection = mapView.getProjection();
		
		long time = System.currentTimeMillis();
		
		path = null;
		if (this.entities != null){			
			if (BoatItemizedOverlay.selectedId != -1) {
				for (Entity entity : this.entities) {
					if (BoatItemizedOverlay.selectedId == entity.getId()) {
						List<Status> statuses = entity.getStatuses();						
						GeoPoint lastPoint = null;
						// Stops at whichever comes first, the last status or index pos.
						for (int i = 0; i < statuses.size() && i <= pos; i++) {
							Status status = statuses.get(i);
							GeoPoint geoPoint = new GeoPoint(
									(int)(status.getY()*1E6F), 
									(int)(status.getX()*1E6F));
							// Skip consecutive duplicate points
							if (lastPoint == null || lastPoint.getLatitudeE6() != geoPoint.getLatitudeE6()
									|| lastPoint.getLongitudeE6() != geoPoint.getLongitudeE6()) {
								// Pixel positions depend on the current projection, which is why
								// draw rebuilds on any view change.
								Point p3 = projection.toPixels(geoPoint, null);
								if (path == null) {
									path = new Path();
									path.moveTo(p3.x, p3.y);
								} else {
									path.lineTo(p3.x, p3.y);
								}
								lastPoint = geoPoint;
							}
						}
					}				
				}
			}
		}
		// Elapsed build time in milliseconds is printed to standard output.
		time = System.currentTimeMillis() - time;
		System.out.println("DRAWING TIME: " + time);

	}
	
	/**
	 * For deg 180, a val of -200 becomes 160 and a val of 200 becomes 180.
	 */
	private int makeCorrection(int val, int deg) {
		if (val < -deg) val = val + 2*deg; 
		return val > deg ? 360 - deg : val;
	}

	/**
	 * Only stores the value; the next draw sees oldPos differ from pos and rebuilds.
	 */
	public void setPos(int pos) {
		this.pos = pos;
		
	}	
	
	

}
