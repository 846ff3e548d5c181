/*
 * Installed through Robolectric for all activities. RealTabShadows extends it so that TabActivity
 * and ActivityGroup keep the same parent lookup.
 */
package com.obbelio.tracking.android.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host configuration: getParent() falls back to the real mParent, so the activities of
 * a TabActivity see it as their parent, as on a device.
 */
@Implements(Activity.class)
public class ParentAwareShadowActivity extends ShadowActivity {
	/**
	 * The activity this shadow belongs to, injected by Robolectric; mParent is read from it.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		// Robolectric's own answer wins when it has one, so activities it started with a parent
		// behave as before.
		Activity parent = super.getParent();
		return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
	}
}
