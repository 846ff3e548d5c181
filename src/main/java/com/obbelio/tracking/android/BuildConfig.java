package com.obbelio.tracking.android;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
