/*
 * Draws a half-transparent layer of square map tiles over a MapView for the date given to setDate,
 * taking tile images from a cache or downloading them. Each draw compares zoom, center and date
 * with the previous draw. When they match, the tiles of the current batch are laid out and
 * painted. Otherwise generateTiles starts a new batch: it works out which tile indices cover the
 * view, then takes cached tiles or submits download tasks to a thread pool whose results reach a
 * Handler that counts the batch down and repaints when it is complete. The iteration counter tags
 * each batch, so tiles from older batches are never drawn or cached.
 */
package com.obbelio.tracking.android.activity.map.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.util.HttpUtil;
import com.obbelio.tracking.android.util.MapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TiledItemizedOverlay extends Overlay {
	
	private static final String DEBUG_TAG = "MapsItemizedOverlay";

	private static final int TILE_SIZE = 256;
	private static final int TILE_ALPHA = 128;
	
	private MapViewActivity mapViewActivity;
	
	/**
	 * These start at values no map reports, so the first draw always builds a batch; oldDate keeps
	 * the last Date object used.
	 */
	private int oldZoomLevel = Integer.MAX_VALUE;
	private int oldLongitude = Integer.MAX_VALUE;
	private int oldLatitude = Integer.MAX_VALUE;
	private Date oldDate = new Date(0);
	
	private Date date;
	
	private ExecutorService executor;
	
	private List<Tile> tiles = new ArrayList<Tile>();
	
	/**
	 * Batch number, raised by each generateTiles; tiles carry the batch they were made for.
	 */
	private long iteration = 0;
	
	private CacheManager cm = new CacheManager();
			
	public TiledItemizedOverlay(Drawable defaultMarkers, Context context, MapViewActivity mapViewActivity) {
		super();
		Log.i(DEBUG_TAG, "MapsItemizedOverlay constructor");
        this.mapViewActivity = mapViewActivity;
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		MapUtil.makeZoomCorrections(mapview);
		// Nothing is drawn or fetched until setDate has supplied a date and the subclass allows
		// the layer.
		if (canShow(mapViewActivity) && date != null) {
			super.draw(canvas, mapview, shadow);
			if (!shadow) {
				// The date is compared by reference, so a new Date object with the same time still
				// starts a new batch.
				if(oldZoomLevel == mapview.getZoomLevel() 
						&& oldLatitude == mapview.getMapCenter().getLatitudeE6()
						&& oldLongitude == mapview.getMapCenter().getLongitudeE6()
						&& oldDate == date) {
					drawTiles(canvas, mapview);
				} else {
					oldZoomLevel = mapview.getZoomLevel();
					oldLatitude = mapview.getMapCenter().getLatitudeE6();
					oldLongitude = mapview.getMapCenter().getLongitudeE6();
					oldDate = date;
					generateTiles(canvas, mapview);
				}
			} 
		}
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	private void drawTiles(Canvas canvas, MapView mapview) {
		// Returns -1 when no current tile yields a positive width, and then nothing is drawn.
		int tileWidth = getTileWidth(mapview);
		System.out.println("WIDTH FOUND: " + tileWidth);
		List<Tile> drawTiles = new ArrayList<Tile>();
			
		for (Tile tile : tiles) {
			if (tile.getI() == iteration && tileWidth != -1) {
				// 128 of 255, so the map shows through.
				tile.getD().setAlpha(TILE_ALPHA);
				Rect r = getTileBounds(mapview, tile.getZ(), tile.getX(), tile.getY(), tileWidth);
		        if (r != null) {
		        	tile.getD().setBounds(r);
		        	drawTiles.add(tile);
		        }
			}
		}
		fixOverlappingTiles(drawTiles);

		for (Tile tile : drawTiles) {
			tile.getD().draw(canvas);
		}
	}
	/**
	 * Rounding can leave gaps or overlaps of a few pixels between neighbours. For each pair of
	 * tiles in the same column whose source top lies within 3 px of the other's bottom, the top is
	 * moved onto that bottom, and likewise for left and right edges in the same row. The rect from
	 * getBounds is edited in place. Example: target bottom 300 and source top 302 differ by 2, so
	 * the source top becomes 300.
	 */
	private void fixOverlappingTiles(List<Tile> drawTiles) {
		for (Tile source : drawTiles) {
			int d = 3;
			for (Tile target : drawTiles) {
				if (source.getX() == target.getX() && (Math.abs(source.getD().getBounds().top - target.getD().getBounds().bottom) <= d)) {
					source.getD().getBounds().top = target.getD().getBounds().bottom;
				}
				if (source.getY() == target.getY() && (Math.abs(source.getD().getBounds().left - target.getD().getBounds().right) <= d)) {
					source.getD().getBounds().left = target.getD().getBounds().right;
				}
			}
		}
	}
	/**
	 * Projects the bottom-left and bottom-right corners of each current tile and returns the first
	 * positive pixel distance between them, so every drawn tile gets the same square size.
	 */
	private int getTileWidth(MapView mapview) {
		int minY = Integer.MAX_VALUE;
		for (Tile tile : tiles) {
			if (tile.getI() == iteration) {
				if (tile.getY() < minY) {
					minY = tile.getY();
				}
			}
		}
		int tileWidth;
		for (Tile tile : tiles) {
			if (tile.getI() != iteration) {
				continue;
			}
			int x = tile.getX();
			int y = tile.getY();
			int zoomLevel = tile.getZ();
			// Tile side in meters is world width over 2^z: at zoom 3, 40075016 / 8 = 5009377 m.
			int numberOfTiles = 1 << zoomLevel;
	        double tileBounds = 40075016.0 / numberOfTiles;
	        float l = (float) ((x * tileBounds) - MapUtil.MERCATOR_METERS);
	        // Rows count from the top while meters grow northward, so the row is flipped: with 8
	        // rows, row 0 becomes 7.
	        y = (numberOfTiles - y) - 1;
	        float t = (float) (((y + 1) * tileBounds) - MapUtil.MERCATOR_METERS);
	        float r = (float) (l + tileBounds);
	        float b = (float) (t - tileBounds);
	        float[] bl = MapUtil.toLongLat(l, b);
	        float[] br = MapUtil.toLongLat(r, b);

	        // toLongLat returns longitude then latitude; GeoPoint takes latitude first, in
	        // millionths of a degree.
	        GeoPoint gpBL = new GeoPoint((int)(bl[1] * 1E6), (int)(bl[0] * 1E6));
	        GeoPoint gpBR = new GeoPoint((int)(br[1] * 1E6), (int)(br[0] * 1E6));
	        
			Point tilePosBL = new Point();
			mapview.getProjection().toPixels(gpBL, tilePosBL);

			Point tilePosBR = new Point();
			mapview.getProjection().toPixels(gpBR, tilePosBR);
			
			tileWidth = tilePosBR.x - tilePosBL.x;
	        if (tileWidth > 0) {
	        	return tileWidth;
	        }
		}
		return -1;
	}
	
	/**
	 * Pixel square of side tileWidth for tile (x, y), anchored at one projected corner; null when
	 * the whole tile lies north of 80° or south of -80°.
	 */
	private Rect getTileBounds(MapView mapview, int zoomLevel, int x, int y, int tileWidth) {
		int numberOfTiles = 1 << zoomLevel;
		// Spherical Mercator: world width and half width in meters
        double tileBounds = 40075016.0 / numberOfTiles;
        float l = (float) ((x * tileBounds) - MapUtil.MERCATOR_METERS);
        int realY = (numberOfTiles - y) - 1;
        float t = (float) (((realY + 1) * tileBounds) - MapUtil.MERCATOR_METERS);
        float r = (float) (l + tileBounds);
        float b = (float) (t - tileBounds);
        float[] bl = MapUtil.toLongLat(l, b);
        float[] br = MapUtil.toLongLat(r, b);
        float[] tl = MapUtil.toLongLat(l, t);
        float[] tr = MapUtil.toLongLat(r, t);
        if (bl[1] > 80 || tl[1] < -80) {
        	return null;
        }
        GeoPoint gpBL = new GeoPoint((int)(bl[1] * 1E6), (int)(bl[0] * 1E6));
        GeoPoint gpBR = new GeoPoint((int)(br[1] * 1E6), (int)(br[0] * 1E6));
        GeoPoint gpTL = new GeoPoint((int)(tl[1] * 1E6), (int)(tl[0] * 1E6));
        GeoPoint gpTR = new GeoPoint((int)(tr[1] * 1E6), (int)(tr[0] * 1E6));
        
		Point tilePosBL = new Point();
		mapview.getProjection().toPixels(gpBL, tilePosBL);

		Point tilePosBR = new Point();
		mapview.getProjection().toPixels(gpBR, tilePosBR);
		
		Point tilePosTL = new Point();
		mapview.getProjection().toPixels(gpTL, tilePosTL);

		Point tilePosTR = new Point();
		mapview.getProjection().toPixels(gpTR, tilePosTR);

        // The anchor is a corner away from the world's top row and left column: row 0 hangs up
        // from its bottom edge, column 0 reaches left from its right edge, all others grow down
        // and right from the top-left.
        Rect rect = new Rect();
        if (y == 0) {
			if (x == 0) {
		        rect.top = tilePosBL.y - tileWidth;
		        rect.left = tilePosBR.x - tileWidth;
		        rect.bottom = tilePosBR.y;
		        rect.right = tilePosBR.x;
			} else {
		        rect.top = tilePosBL.y - tileWidth;
		        rect.left = tilePosBL.x;
		        rect.bottom = tilePosBL.y;
		        rect.right = tilePosBL.x + tileWidth;
			}
		} else {
			if (x == 0) {
		        rect.top = tilePosTR.y;
		        rect.left = tilePosTR.x - tileWidth;
		        rect.bottom = tilePosTR.y + tileWidth;
		        rect.right = tilePosTR.x;
			} else {
		        rect.top = tilePosTL.y;
		        rect.left = tilePosTL.x;
		        rect.bottom = tilePosTL.y + tileWidth;
		        rect.right = tilePosTL.x + tileWidth;
			}
		}
        return rect;
	}
	
	private void generateTiles(Canvas canvas, MapView mapview) {
		iteration++;
		// Tiles are requested one level below the map's zoom.
		int zoomLevel = mapview.getZoomLevel() - 1;
        float lon = (float) (mapview.getMapCenter().getLongitudeE6() / 1E6); 
        float lat = (float) (mapview.getMapCenter().getLatitudeE6() / 1E6);
        float[] lonLatM = MapUtil.toMeters(lon, lat);
        lon = lonLatM[0] + MapUtil.MERCATOR_METERS;
        lat = lonLatM[1] + MapUtil.MERCATOR_METERS;
        int numberOfTiles = 1 << zoomLevel;
        double tileBounds = 40075016.0 / numberOfTiles;
        int i = (int) (lon / tileBounds);
        // With 4 rows and lat / tileBounds = 2.6, the row from the top is 4 - 2 - 1 = 1.
        int j = numberOfTiles - ((int) (lat / tileBounds)) - 1;
        // The center tile's pixel rect seeds getTilesRect; with no rect no batch is started.
        Rect r = getTileBounds(mapview, zoomLevel, i, j, TILE_SIZE);
        if (r != null) {
	        Rect tilesRect = getTilesRect(r, mapview, i, j, numberOfTiles);
			
			// The rect holds inclusive tile indices: columns 2..4 and rows 1..2 give 3 × 2 = 6.
			int tilesCount = (tilesRect.bottom - tilesRect.top + 1) * (tilesRect.right - tilesRect.left + 1);
			System.out.println("TILES NEEDED: " + tilesCount);

			// Interrupts the previous batch's downloads; their results would be dropped anyway, as
			// the iteration has moved on.
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
				System.out.println("Cancelled!");
			}
			tiles.clear();
			// The handler belongs to the drawing thread, so download results are handled there.
			TileHandler handler = new TileHandler(mapview, tilesCount, canvas);
			for (int x = tilesRect.left; x <= tilesRect.right; x++) {
				for (int y = tilesRect.top; y <= tilesRect.bottom; y++) {
					String time = getTime(date);
					// Cache hit: the tile is retagged with this batch and counted at once.
					Tile tile = cm.getFromQueue(x, y, zoomLevel, time, date.getTime());
					if (tile != null) {
						System.out.println("TILE CACHE: USING THE TILE FROM THE QUEUE!!!!");
						tile.setI(iteration);
						handler.addTile(tile);
					} else {
						// Any download makes completion repaint through invalidate instead of
						// drawing on this canvas.
						handler.setAsync(true);
						System.out.println("TILE CACHE: FETCHING A NEW TILE!!!!");
						tile = new Tile();
						tile.setI(iteration);
						tile.setX(x);
						tile.setY(y);
						tile.setZ(zoomLevel);
						tile.setTime(time);
						tile.setTimestamp(date.getTime());
						if (executor == null) {
							executor = Executors.newFixedThreadPool(tilesCount);
						}
						executor.submit(new TileTask(tile, handler));
					}
	        	}
	        }
			if (executor != null) {
				// No more tasks for this pool: its threads end once the downloads are done.
				executor.shutdown();
			}
		}
	}

	/**
	 * Widens the index range one tile at a time, moving r's pixel edges by TILE_SIZE, until r
	 * covers the view, then clamps to 0..numberOfTiles-1; r is modified. Example: a view 480 wide
	 * with r.left 100 and r.right 356 steps once each way, giving columns i-1..i+1.
	 */
	private Rect getTilesRect(Rect r, MapView mapview, int i, int j, int numberOfTiles) {
		Rect rect = new Rect();
		rect.top = j;
		rect.bottom = j;
		rect.left = i;
		rect.right = i;
		while (r.left > 0) {
			rect.left--;
			r.left -= TILE_SIZE;
		}
		while (r.right < mapview.getWidth()) {
			rect.right++;
			r.right += TILE_SIZE;
		}
		while (r.top > 0) {
			rect.top--;
			r.top -= TILE_SIZE;
		}
		while (r.bottom < mapview.getHeight()) {
			rect.bottom++;
			r.bottom += TILE_SIZE;
		}
		if (rect.bottom >= numberOfTiles) {
			rect.bottom = numberOfTiles - 1;
		}
		if (rect.right >= numberOfTiles) {
			rect.right = numberOfTiles - 1;
		}
		if (rect.top < 0) {
			rect.top = 0;
		}
		if (rect.left < 0) {
			rect.left = 0;
		}
		return rect;
	}
    /**
     * Returns the GMT time rounded to the nearest half hour, as HHmm. For 13:44, 44 / 30 = 1.47
     * rounds to 1, giving 1330; 23:50 rounds to 60 minutes, which carries to hour 24 and wraps to
     * 0000.
     */
    private String getTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		int hrInt = calendar.get(Calendar.HOUR_OF_DAY);
		int minInt = (int) (30 *  Math.round(new Double((calendar.get(Calendar.MINUTE) / 30.0))));
		String min;
		String hr;
		if (minInt == 60) {
			minInt = 0;
			hrInt++;
		}
		if (hrInt >= 24) {
			hrInt -= 24;
		}
		hr = "" + hrInt;
		if (hr.length() == 1) {
			hr = "0" + hr;
		}
		min = "" + minInt;
		if (min.length() == 1) {
			min = "0" + min;
		}
		return hr + min;
	}
	
    protected abstract boolean canShow(MapViewActivity mapViewActivity);

	/**
	 * Called on a pool thread.
	 */
	protected abstract String getUrl(Tile tile);

	/**
	 * Posts exactly one message per tile: the tile with its image, or null after a URL or I/O
	 * error.
	 */
	class TileTask implements Runnable {

		private Tile tile;
		private Handler handler;
		
		public TileTask(Tile tile, Handler handler) {
			this.tile = tile;
			this.handler = handler;
		}

		@Override
		public void run() {
			String url = getUrl(tile);
			System.out.println("TILE URL: " + url);
			Message msg = Message.obtain();
			try {
				InputStream is = (InputStream) new URL(url).getContent();
				Drawable d = Drawable.createFromStream(is, "src");
				is.close();
				tile.setD(d);
				msg.obj = tile;
			} catch (MalformedURLException e) {
				msg.obj = null;
				e.printStackTrace();
			} catch (IOException e) {
				msg.obj = null;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

	class TileHandler extends Handler {

		private MapView mapview;
		private boolean async;
		private int tilesCount;
		private Canvas canvas;
		
		public TileHandler(MapView mapview, int tilesCount, Canvas canvas) {
			this.mapview = mapview;
			this.tilesCount = tilesCount;
			this.canvas = canvas;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				Tile tile = (Tile) msg.obj;
				System.out.println("ITERATION: " + iteration + ", tiles: " + tile.getI());
				// Tiles from older batches are neither kept nor cached.
				if (tile.getD() != null && tile.getI() == iteration) {
					synchronized (tiles) {
						addTile(tile);
					}
					cm.addTile(tile);
				}
			} else {
				HttpUtil.showHttpError(mapViewActivity, mapViewActivity.getResources());
				// A failed tile still ends its part of the batch, so the others get drawn.
				tilesCount--;
				if (tilesCount == 0) {
					mapview.invalidate();
				}
			}
		}
		
		public void setAsync(boolean async) {
			this.async = async;
		}
		
		public boolean isAsync() {
			return async;
		}

		/**
		 * At zero, a batch with downloads requests a repaint; that draw finds the view unchanged
		 * and calls drawTiles. A batch served wholly from the cache is drawn straight onto the
		 * canvas of the draw in progress.
		 */
		public void addTile(Tile tile) {
			tiles.add(tile);
			tilesCount--;
			System.out.println("TILES COUNT: " + tilesCount);
			if (tilesCount == 0) {
				if (async) {
					mapview.invalidate();
				} else {
					drawTiles(canvas, mapview);
				}
			}
		}
	}
	
}
