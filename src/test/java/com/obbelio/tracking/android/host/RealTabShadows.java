/*
 * Groups four shadows with no methods of their own. The two activity shadows add only the parent
 * lookup of ParentAwareShadowActivity, and the TabHost one only ShadowViewGroup's behaviour, so
 * every other call runs the framework code.
 */
package com.obbelio.tracking.android.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric host configuration: empty shadows that replace Robolectric's fake TabActivity,
 * ActivityGroup, TabHost and TabSpec, so the real Android code starts the tab activities.
 */
public class RealTabShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ParentAwareShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentAwareShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Extends nothing, so no shadow behaviour at all is added for TabSpec.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
