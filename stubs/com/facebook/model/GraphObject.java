/*
 * Stand-in of the Facebook Android SDK 3.x (a sign-in service, not served whole by any registry
 * here): only the members FBAgfaPlugin calls. There is no Facebook account or server on this
 * machine. See Session and widget/WebDialog.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * In the SDK this is an interface, created through GraphObject.Factory; here it is a plain class
 * that wraps the JSON object.
 */
public class GraphObject {
    private final JSONObject innerJSONObject;

    public GraphObject(JSONObject innerJSONObject) {
        this.innerJSONObject = innerJSONObject;
    }

    public JSONObject getInnerJSONObject() {
        return innerJSONObject;
    }
}
