/*
 * Stand-in of the YouTube Android Player API (com.google.android.youtube.player), which no registry
 * serves and whose player runs in the YouTube app, a host that is not here: only the members this
 * app calls. See YouTubeApiServiceUtil.
 */
package com.google.android.youtube.player;

import android.content.Context;

/** Tells whether the YouTube app's player service is installed: here it is not. */
public final class YouTubeApiServiceUtil {
    private static boolean serviceAvailable;

    private YouTubeApiServiceUtil() {
    }

    /** A test's call: the YouTube app is installed, so the player initializes. */
    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        // Ignores the context and reads only the flag set by a test, whereas the library checks
        // the installed YouTube app.
        return serviceAvailable ? YouTubeInitializationResult.SUCCESS : YouTubeInitializationResult.SERVICE_MISSING;
    }
}
