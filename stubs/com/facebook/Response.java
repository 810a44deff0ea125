/*
 * Stand-in of the Facebook Android SDK 3.x (a sign-in service, not served whole by any registry
 * here): only the members FBAgfaPlugin calls. There is no Facebook account or server on this
 * machine. See Session and widget/WebDialog.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
