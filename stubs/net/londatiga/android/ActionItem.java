/*
 * Stand-in of the QuickAction popup menu library (net.londatiga.android), which no registry
 * serves: only the members this app calls. A small popup that lists the items and reports the
 * chosen one.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
