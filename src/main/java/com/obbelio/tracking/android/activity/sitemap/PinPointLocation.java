package com.obbelio.tracking.android.activity.sitemap;

import com.google.android.maps.Overlay;

/**
 * Overlay marking a located place on the site map.
 */
public class PinPointLocation extends Overlay {
}
