/*
 * Robolectric shadow that answers false for every intent, so starting a tab activity never reaches
 * the sandbox check that needs a system context.
 */
package com.obbelio.tracking.android.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric host configuration: on SDK 35 ActivityThread asks SdkSandboxActivityAuthority with a
 * null system context when LocalActivityManager starts a tab activity. Tab activities are never
 * SDK-sandbox activities.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxActivityShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Context and intent are ignored, so the answer never depends on them.
		return false;
	}
}
