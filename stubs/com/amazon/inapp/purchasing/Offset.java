/*
 * Stand-in of the old Amazon in-app purchasing API (com.amazon.inapp.purchasing), which no
 * registry serves: only the members this app uses. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** Where a purchase-updates request starts. */
public final class Offset {
    public static final Offset BEGINNING = new Offset();

    private Offset() {
    }
}
