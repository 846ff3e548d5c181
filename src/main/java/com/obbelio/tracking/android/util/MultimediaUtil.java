/*
 * Opens the multimedia screen for a map item, passing its details as intent extras.
 */
package com.obbelio.tracking.android.util;

import android.content.Context;
import android.content.Intent;

import com.obbelio.tracking.android.activity.map.MultimediaOverlayItem;
import com.obbelio.tracking.android.activity.multimedia.MultimediaActivity;

public class MultimediaUtil {
	
	public static void showMultimedia(MultimediaOverlayItem item, Context context) {
		// Intent to the multimedia activity with the item details
		Intent openInfo = new Intent(context, MultimediaActivity.class);
		openInfo.putExtra("title", item.getTitle());
		openInfo.putExtra("url", item.getUrl());
		openInfo.putExtra("publishedBy", item.getPublishedBy());
		// Sent already formatted as short date-and-time text in the default locale, not as a Date.
		openInfo.putExtra("publishedDate", DateUtil.getFormattedDate(item.getPublishedDate()));
		openInfo.putExtra("description", item.getDescription());
		context.startActivity(openInfo);
	}
}
