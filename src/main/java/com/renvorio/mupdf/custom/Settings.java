/*
 * Loads two app-wide typefaces once, from font asset paths named in string resources, and hands
 * them out through static getters. init must run before either getter, or they return null.
 */
package com.renvorio.mupdf.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.artifex.mupdfdemo.R;

public class Settings {
    
    private static final String TAG = "EDC Settings";
    
    private static Typeface plainTypeface;
    private static Typeface plainTypefaceBold;
    private static Context context;

    /**
     * Falls back to defaultTypeFace when the resource string is empty or the asset cannot be
     * loaded, so init stores Typeface.DEFAULT or DEFAULT_BOLD rather than null; for example an
     * empty plainFont yields Typeface.DEFAULT.
     */
    private static Typeface getTypeface(int resStringId, Typeface defaultTypeFace) {
        Typeface result = null;
        String fontPath = context.getResources().getString(resStringId);

        if (fontPath != null && fontPath.length() > 0) {
        	try {
                result = Typeface.createFromAsset(context.getAssets(), fontPath);
            }
            catch (Exception e) {
                Log.w(TAG, "Could not create native typeface from asset " + fontPath);
            }
        }
        
        if (result == null) {
        	result = defaultTypeFace;	
        }
        return result;
    }
    
    public static void init(Context appContext) {
	    // context is set first because getTypeface reads resources and assets through it.
	    context = appContext;
	    
	    plainTypeface = getTypeface(R.string.plainFont, Typeface.DEFAULT);
	    plainTypefaceBold = getTypeface(R.string.boldFont, Typeface.DEFAULT_BOLD);
    }
    
    public static Typeface getPlainTypeface() {
    	return plainTypeface;
    }

    public static Typeface getPlainTypefaceBold(){
    	return plainTypefaceBold;
    }
    
}
