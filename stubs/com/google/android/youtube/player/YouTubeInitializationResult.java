/*
 * Stand-in of the YouTube Android Player API (com.google.android.youtube.player), which no registry
 * serves and whose player runs in the YouTube app, a host that is not here: only the members this
 * app calls. See YouTubeApiServiceUtil.
 */
package com.google.android.youtube.player;

/**
 * The library's enum has more results, such as SERVICE_DISABLED and
 * SERVICE_VERSION_UPDATE_REQUIRED.
 */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
