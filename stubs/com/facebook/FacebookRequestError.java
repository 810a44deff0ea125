/*
 * Stand-in of the Facebook Android SDK 3.x (a sign-in service, not served whole by any registry
 * here): only the members FBAgfaPlugin calls. There is no Facebook account or server on this
 * machine. See Session and widget/WebDialog.
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
