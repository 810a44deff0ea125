/*
 * Lets the web layer restrict the screen orientation: execute accepts only the
 * "setSupportedOrientations" action, reads portrait and landscape flags from the first argument's
 * JSON object, maps them to one ActivityInfo constant and applies it to the Cordova activity
 * before reporting success.
 */
package com.renvorio.eversify.reader.cordova;

import android.content.pm.ActivityInfo;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class OrientationControl extends CordovaPlugin {

    private static final String TAG = "eversify.OrientationControl";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // Stays false for any other action, so Cordova treats the action as unknown and the
        // callback is not invoked here.
        boolean result = false;

        if (action.equals("setSupportedOrientations")) {

            JSONObject param = args.getJSONObject(0);

            // optBoolean yields false for a missing key, so an empty object counts as neither
            // orientation allowed.
            boolean allowPortrait = param.optBoolean("portrait");
            boolean allowLandscape = param.optBoolean("landscape");

            int orientation;

            // if both admit, allow the display to autorotate between portrait & landscape
            if (allowPortrait && allowLandscape) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                Log.i(TAG, "Allowing both portrait and landscape orientation.");
            }
            // otherwise, select whichever is allowed
            else if (allowLandscape) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                Log.i(TAG, "Restricting orientation to landscape only.");
            }
            else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                Log.i(TAG, "Restricting orientation to portrait only.");
            }

            cordova.getActivity().setRequestedOrientation(orientation);
            callbackContext.success();
            result = true;
        }

        return result;
    }
}
