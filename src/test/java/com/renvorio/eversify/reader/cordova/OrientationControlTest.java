/*
 * Drives the OrientationControl plugin through the page bridge and checks which requested
 * orientation each combination of flags leaves on a fully set up ReaderActivity.
 */
package com.renvorio.eversify.reader.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.renvorio.eversify.reader.ReaderActivity;

import org.apache.cordova.PageBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationControlTest {

    @Test
    public void setSupportedOrientationsRestrictsTheActivity() throws Exception {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        PageBridge page = new PageBridge(activity);

        // Only the first result of the call is read; a map with landscape alone is expected to pin
        // the activity to sensor landscape.
        assertTrue(page.exec("OrientationControl", "setSupportedOrientations",
                new JSONObject("{\"landscape\": true}")).get(0).success);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // With both flags true the restriction is lifted entirely, so the activity no longer
        // requests any orientation.
        page.exec("OrientationControl", "setSupportedOrientations", new JSONObject("{\"portrait\": true, \"landscape\": true}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // An empty map, with no flag true, is expected to fall back to sensor portrait rather than
        // leave the orientation open.
        page.exec("OrientationControl", "setSupportedOrientations", new JSONObject("{}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }
}
