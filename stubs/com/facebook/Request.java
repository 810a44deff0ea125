/*
 * Stand-in of the Facebook Android SDK 3.x (a sign-in service, not served whole by any registry
 * here): only the members FBAgfaPlugin calls. There is no Facebook account or server on this
 * machine. See Session and widget/WebDialog.
 */
package com.facebook;

import android.os.Bundle;

/** A Graph API request; see RequestAsyncTask for how it is answered here. */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        // Only the callback is kept, while the SDK's request sends path, parameters and method to
        // the Graph API.
        this.callback = callback;
    }
}
