/*
 * Stand-in of the Play Store's in-app billing service: no Play Store, account or payment exists
 * here. It knows no product and no purchase until a test's own call adds one, and it never takes
 * payment: its buy intent only opens the purchase screen, whose answer the test gives.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private final Context context;
    /** type -> (sku -> details JSON) */
    private final Map<String, Map<String, String>> products = new LinkedHashMap<String, Map<String, String>>();
    /** type -> (sku -> {purchase data, signature, purchase token}) */
    private final Map<String, Map<String, String[]>> purchases = new LinkedHashMap<String, Map<String, String[]>>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    /** A test's call: the store offers this product; details hold productId and type. */
    public synchronized void addProduct(String detailsJson) throws JSONException {
        JSONObject details = new JSONObject(detailsJson);
        typed(products, details.getString("type")).put(details.getString("productId"), detailsJson);
    }

    /** A test's call: the user owns this purchase, with the signature the test gives. */
    public synchronized void addPurchase(String type, String purchaseDataJson, String signature) throws JSONException {
        JSONObject data = new JSONObject(purchaseDataJson);
        typed(purchases, type).put(data.getString("productId"),
                new String[] { purchaseDataJson, signature, data.optString("purchaseToken") });
    }

    private static <V> Map<String, V> typed(Map<String, Map<String, V>> byType, String type) {
        if (!byType.containsKey(type)) {
            byType.put(type, new LinkedHashMap<String, V>());
        }
        return byType.get(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // OK for every API version and type, where Google Play can answer that billing is
        // unavailable.
        return OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String json = typed(products, type).get(sku);
            if (json != null) {
                details.add(json);
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        // Neither ownership nor developerPayload is looked at and no purchase is recorded, whereas
        // Google Play answers ITEM_ALREADY_OWNED for an owned product and writes the payload into
        // the purchase data.
        if (!typed(products, type).containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage(packageName).putExtra("sku", sku).putExtra("type", type);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        // The continuation token is ignored and all purchases of the type come in one bundle
        // without INAPP_CONTINUATION_TOKEN, where Google Play can split them into pages.
        for (Map.Entry<String, String[]> purchase : typed(purchases, type).entrySet()) {
            items.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map<String, String[]> ofType : purchases.values()) {
            for (Map.Entry<String, String[]> purchase : ofType.entrySet()) {
                if (purchase.getValue()[2].equals(purchaseToken)) {
                    ofType.remove(purchase.getKey());
                    return OK;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
