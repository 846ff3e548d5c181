/*
 * Starts the route screen for a map overlay item. It copies the item's description, image URL, URL
 * and name into the launching Intent as extras under fixed keys.
 */
package com.obbelio.tracking.android.util;

import android.content.Context;
import android.content.Intent;

import com.obbelio.tracking.android.activity.map.RouteOverlayItem;
import com.obbelio.tracking.android.activity.route.RouteActivity;

public class RouteUtil {


    public static void showRoute(RouteOverlayItem route, Context context) {
        Intent openInfo = new Intent(context, RouteActivity.class);
        // The started activity finds these values by key, so these four key strings are the
        // contract with it.
        openInfo.putExtra("description", route.getDescription());
        openInfo.putExtra("imageUrl", route.getImageUrl());
        openInfo.putExtra("url", route.getUrl());
        openInfo.putExtra("name", route.getName());
        context.startActivity(openInfo);
    }


}
