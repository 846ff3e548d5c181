/*
 * Wind layer: it shows only while the wind option is on and extra layers are not hidden. Each tile
 * URL carries x, y, zoom and the timestamp in milliseconds, plus the current time as v, so no two
 * requests share a URL.
 */
package com.obbelio.tracking.android.activity.map.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.service.MapOptionsService;

import java.util.Date;

public class WindItemizedOverlay extends TiledItemizedOverlay {
	
	public WindItemizedOverlay(Drawable defaultMarkers, Context context, MapViewActivity mapViewActivity) {
		super(defaultMarkers, context, mapViewActivity);
	}

	@Override
	protected String getUrl(Tile tile) {
		return "http://weather-tiles.example/weatherTile" +
				"?requestType=tile" +
				"&layerType=wind" +
				"&x=" + tile.getX() +
				"&y=" + tile.getY() +
				"&time=" + tile.getTimestamp() +
				"&zoomLevel=" + tile.getZ() + 
				"&v=" + new Date().getTime();
				
	}

	protected boolean canShow(MapViewActivity mapViewActivity) {
		return MapOptionsService.getInstance().isWind() &&
				!mapViewActivity.hideExtraLayers();
	}

}
