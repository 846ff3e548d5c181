/*
 * Builds view animations: a quick fade-in and a bouncing drop for map markers.
 */
package com.obbelio.tracking.android.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtil {
	
	/**
	 * Fade-in animation
	 */
	public static Animation fadeAnimation() {
		AlphaAnimation alpha = new AlphaAnimation(0.05F, 1.0F);
		alpha.setDuration(400);
		alpha.setInterpolator(new AccelerateInterpolator());
		return alpha;
	}
	
	public static Animation showMarkerAnimated(){
		// Starts 400 pixels above the view's place and falls to it; the bounce interpolator makes
		// it rebound within 1.5 seconds.
		Animation anim = new TranslateAnimation(0f, 0f, -400f, 0f);
		
		anim.setInterpolator(new BounceInterpolator());
		
		anim.setDuration(1500);
		
		return anim;
	}
}
