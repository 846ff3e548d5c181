// Stand-in for the Google Maps v1 add-on class MapActivity, written from the app's callers.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
