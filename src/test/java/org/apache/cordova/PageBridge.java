/*
 * Drives the activity's Cordova bridge through promptOnJsPrompt, as the launch page would. The
 * constructor sends gap_init and keeps the secret it returns, which exec and poll must send back.
 * exec sends a plugin call, and poll collects the results that are queued. decode splits the
 * returned text into length-prefixed messages and turns each plugin result into a Result.
 */
package org.apache.cordova;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Test helper: reaches the plugins the way cordova.js does from the launch page, through the
 * prompt bridge of the activity's Cordova web view (gap_init, gap: exec, gap_poll), and decodes
 * the messages that come back.
 */
public class PageBridge {

    /** One plugin result as the page receives it. */
    public static class Result {
        public final boolean success;
        public final boolean keepCallback;
        public final String callbackId;
        /** JSON text, or the plain text of a string message */
        public final String message;

        Result(boolean success, boolean keepCallback, String callbackId, String message) {
            this.success = success;
            this.keepCallback = keepCallback;
            this.callbackId = callbackId;
            this.message = message;
        }
    }

    private static final String PAGE = "file:///android_asset/www/index.html";

    private final CordovaBridge bridge;
    private final int secret;
    private int nextCallbackId = 1;

    public PageBridge(Activity activity) {
        CordovaWebView webView = (CordovaWebView) activity.findViewById(100);
        bridge = webView.bridge;
        // The bridge answers gap_init with its secret as decimal text. Every later call carries
        // this secret.
        secret = Integer.parseInt(bridge.promptOnJsPrompt(PAGE, "0", "gap_init:0"));
    }

    /** Calls the action; returns the results that are ready when it returns. */
    public List<Result> exec(String service, String action, Object... args) throws Exception {
        // The call is [secret, service, action, callbackId]. Callback ids are the service name
        // plus a counter that counts up from 1 across all calls on this bridge.
        JSONArray call = new JSONArray().put(secret).put(service).put(action).put(service + nextCallbackId++);
        // The arguments travel as JSON array text in the prompt's message field.
        return decode(bridge.promptOnJsPrompt(PAGE, new JSONArray(args).toString(), "gap:" + call));
    }

    /** The results that arrived since the last call. */
    public List<Result> poll() {
        return decode(bridge.promptOnJsPrompt(PAGE, "0", "gap_poll:" + secret));
    }

    /**
     * The text is a run of "<length> <message>" entries, and a '*' or the end of the text stops
     * the loop. For example, "15 S01 Device1 sok" gives success true, keepCallback false (the
     * second character is '0'), callbackId "Device1" and message "ok". A null input gives an empty
     * list.
     */
    private static List<Result> decode(String encoded) {
        List<Result> results = new ArrayList<Result>();
        int at = 0;
        while (encoded != null && at < encoded.length() && encoded.charAt(at) != '*') {
            int space = encoded.indexOf(' ', at);
            int length = Integer.parseInt(encoded.substring(at, space));
            String message = encoded.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            // Only messages starting with S or F are results. Any other message is skipped.
            if (message.charAt(0) != 'S' && message.charAt(0) != 'F') {
                continue; // a JavaScript statement
            }
            int statusEnd = message.indexOf(' ');
            int idEnd = message.indexOf(' ', statusEnd + 1);
            String payload = message.substring(idEnd + 1);
            // A leading 's' marks a string payload and is removed.
            if (payload.startsWith("s")) {
                payload = payload.substring(1);
            }
            results.add(new Result(message.charAt(0) == 'S', message.charAt(1) == '1',
                    message.substring(statusEnd + 1, idEnd), payload));
        }
        return results;
    }
}
