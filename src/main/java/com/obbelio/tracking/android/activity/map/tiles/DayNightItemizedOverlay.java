/*
 * Day/night tile layer: getUrl builds a request on DAY_NIGHT_URL from the tile's time, z, x and y.
 * canShow allows the layer only when the day/night map option is on and the activity is not hiding
 * its extra layers.
 */
package com.obbelio.tracking.android.activity.map.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.service.MapOptionsService;

public class DayNightItemizedOverlay extends TiledItemizedOverlay {
	
	public DayNightItemizedOverlay(Drawable defaultMarkers, Context context, MapViewActivity mapActivity) {		
		super(defaultMarkers, context, mapActivity);
	}

	@Override
	protected String getUrl(Tile tile)  {
		return ApplicationConstants.DAY_NIGHT_URL + 
				"?time=" + tile.getTime() +
				"&z=" + tile.getZ() +
				"&x=" + tile.getX() +
				"&y=" + tile.getY();
	}
	
	@Override
	protected boolean canShow(MapViewActivity mapActivity) {
		return MapOptionsService.getInstance().isDayNight() && !mapActivity.hideExtraLayers();
	}
}
