/*
 * Stand-in of the old Amazon in-app purchasing API's PurchasingManager, which no registry serves.
 * The Amazon Appstore, its accounts and its payments are not here: no user is signed in, the store
 * knows no product and the user owns nothing, until a test's own call adds an item or a purchase.
 * Each request is answered through the registered observer on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private static final Map<String, Receipt> purchases = new LinkedHashMap<String, Receipt>();

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /** A test's call: the store offers this item. */
    public static synchronized void addItem(Item item) {
        items.put(item.getSku(), item);
    }

    /** A test's call: the user owns this purchase; a purchase request for its SKU is answered with it. */
    public static synchronized void addPurchase(Receipt receipt) {
        purchases.put(receipt.getSku(), receipt);
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                // Always FAILED with no user id in this stub, whereas the Amazon API answers
                // SUCCESSFUL with the signed-in user's id.
                observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
                        GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    public static synchronized String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final Map<String, Item> found = new HashMap<String, Item>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (items.containsKey(sku)) {
                found.put(sku, items.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        answer(new Runnable() {
            public void run() {
                observer.onItemDataResponse(new ItemDataResponse(requestId, unavailable.isEmpty()
                        ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                        : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, found, unavailable));
            }
        });
        return requestId;
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final Receipt receipt = purchases.get(sku);
        // No purchase dialog opens here, unlike the Amazon API: an owned SKU gives SUCCESSFUL, one
        // only offered gives FAILED, and any other SKU gives INVALID_SKU.
        final PurchaseResponse.PurchaseRequestStatus status = receipt != null
                ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
                : items.containsKey(sku) ? PurchaseResponse.PurchaseRequestStatus.FAILED
                : PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        answer(new Runnable() {
            public void run() {
                observer.onPurchaseResponse(new PurchaseResponse(requestId, status, receipt, null));
            }
        });
        return requestId;
    }

    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        // The offset is ignored and every owned receipt comes at once, with no revoked SKUs,
        // unlike the Amazon API, which answers from the given offset.
        final Set<Receipt> receipts = new HashSet<Receipt>(purchases.values());
        answer(new Runnable() {
            public void run() {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts,
                        new HashSet<String>(), null));
            }
        });
        return requestId;
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }
}
