/*
 * Loads typefaces from the app's assets fonts folder. Each call creates a new Typeface from the
 * file and also stores it in the shared myFont field, which keeps only the last one loaded.
 */
package com.obbelio.tracking.android.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtil {

	private static Typeface myFont;
	
	public static Typeface getArialFont(AssetManager myAsset){
		myFont = Typeface.createFromAsset(myAsset, "fonts/arial.ttf");
		return myFont;
	}
	
	public static Typeface getArialBlackFont(AssetManager myAsset){
		myFont = Typeface.createFromAsset(myAsset, "fonts/arial-black.ttf");
		return myFont;
	}
	
	public static Typeface getKnockout51MiddleWeight(AssetManager myAsset){
		myFont = Typeface.createFromAsset(myAsset, "fonts/knockout_htf51_middleweight.ttf");
		return myFont;
	}
}
