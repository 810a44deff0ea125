/*
 * Routes web page console output to the Android log under the WebConsole tag as file:line:
 * message, trimming the source to its last path segment.
 */
package com.renvorio.eversify.reader.cordova;

import android.util.Log;
import android.webkit.ConsoleMessage;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class WebChromeClient extends CordovaChromeClient {

    public WebChromeClient(CordovaInterface ctx, CordovaWebView app) {
        super(ctx, app);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String filename = "unknown";

        if (consoleMessage.sourceId() != null) {
            filename = consoleMessage.sourceId();

            // For a source such as www/js/app.js this yields app.js; a source with no slash is
            // kept whole.
            int slashPosition = filename.lastIndexOf('/');

            if (slashPosition >= 0) {
                filename = filename.substring(slashPosition + 1);
            }
        }

        Log.i("WebConsole", String.format("%s:%d: %s",
                filename, consoleMessage.lineNumber(), consoleMessage.message()));
        // Returning true marks the message as handled.
        return true;
    }
}
