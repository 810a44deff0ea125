/*
 * Stand-in of the old Amazon in-app purchasing API (com.amazon.inapp.purchasing), which no
 * registry serves: only the members this app uses. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Receives the answers to PurchasingManager's requests, on the main thread. */
public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
