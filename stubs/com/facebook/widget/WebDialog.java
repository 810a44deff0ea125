/*
 * Stand-in of the Facebook Android SDK 3.x (a sign-in service, not served whole by any registry
 * here): only the members FBAgfaPlugin calls. There is no Facebook account or server on this
 * machine. See Session and widget/WebDialog.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * The feed dialog: shows what would be posted. Without an open session the builder throws a
 * FacebookException; with one, the dialog completes when a test's own call says the user posted.
 */
public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        TextView text = new TextView(context);
        text.setText(parameters.getString("name") + "\n" + parameters.getString("caption") + "\n"
                + parameters.getString("description") + "\n" + parameters.getString("link"));
        // The SDK's dialog loads the feed page in a WebView, but this one only shows the
        // parameters as text. Closing it never calls the listener, whereas the SDK reports a
        // cancel to the listener as an error.
        setContentView(text);
    }

    /** A test's call: the user posted. */
    public void complete(Bundle values) {
        dismiss();
        listener.onComplete(values, null);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("The session is not open");
            }
            this.context = context;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }
}
