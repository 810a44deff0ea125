/*
 * Stand-in of the Facebook Android SDK 3.x (a sign-in service, not served whole by any registry
 * here): only the members FBAgfaPlugin calls. There is no Facebook account or server on this
 * machine. See Session and widget/WebDialog.
 */
package com.facebook;

import android.os.AsyncTask;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/** Runs requests; no Facebook server is reachable here, so each is answered with an error. */
public class RequestAsyncTask extends AsyncTask<Void, Void, Void> {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        for (Request request : requests) {
            // Beside the error, the callback gets an empty, non-null graph object, whereas the
            // SDK's error response carries none.
            request.callback.onCompleted(new Response(new GraphObject(new JSONObject()),
                    new FacebookRequestError("Facebook is not reachable from this device")));
        }
    }
}
