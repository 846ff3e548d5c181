/*
 * Swell tile layer: getUrl builds a weather tile request from the tile's x, y, timestamp and zoom.
 * canShow allows the layer only when the swell option is on and the activity does not hide extra
 * layers.
 */
package com.obbelio.tracking.android.activity.map.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.service.MapOptionsService;

import java.util.Date;

public class SwellItemizedOverlay extends TiledItemizedOverlay {
	
	public SwellItemizedOverlay(Drawable defaultMarkers, Context context, MapViewActivity mapActivity) {		
		super(defaultMarkers, context, mapActivity);
	}

	@Override
	protected String getUrl(Tile tile)  {
		return ApplicationConstants.WEATHER_URL +
				"?requestType=tile" +
				"&layerType=swell" +
				"&x=" + tile.getX() +
				"&y=" + tile.getY() +
				"&time=" + tile.getTimestamp() +
				"&zoomLevel=" + tile.getZ() +
				"&v=" + new Date().getTime();
	}
	
	@Override
	protected boolean canShow(MapViewActivity mapActivity) {
		return MapOptionsService.getInstance().isSwell() && !mapActivity.hideExtraLayers();
	}
}
