/*
 * Stand-in of the Facebook Android SDK 3.x (a sign-in service, not served whole by any registry
 * here): only the members FBAgfaPlugin calls. There is no Facebook account or server on this
 * machine. See Session and widget/WebDialog.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * A Facebook session. No account exists here, so a session that openActiveSession opens ends
 * closed, unless a test's own call lets the next one open.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private static boolean nextSessionOpens;

    private SessionState state = SessionState.CREATED;

    /** A test's call: the next session that is opened opens, as if the user had signed in. */
    public static synchronized void letNextSessionOpen() {
        nextSessionOpens = true;
    }

    public static synchronized Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        Exception exception = null;
        if (nextSessionOpens) {
            nextSessionOpens = false;
            session.state = SessionState.OPENED;
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new FacebookException("No Facebook account on this device");
        }
        // The callback runs at once, inside this call, and no login screen opens whatever
        // allowLoginUI says, while the SDK reports the state later, after login.
        if (callback != null) {
            callback.call(session, session.state, exception);
        }
        return session;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        // No status callback hears of this close, unlike the SDK's session.
        state = SessionState.CLOSED;
    }

    /** No login screen runs here, so no activity result belongs to a session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
