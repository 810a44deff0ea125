/*
 * Tests InAppPurchasePlugin against two stores. One is Google Play billing, reached through a
 * service that the shadow package manager resolves and binds to playStore. The other is the Amazon
 * purchasing library, used when the build reports manufacturer Amazon and a Kindle model. setUp
 * lowers the connect retries, lists one product with playStore and makes a fresh RSA public key
 * for start. Each test calls start first; buy opens the purchase screen, the test hands that
 * screen's result back to the activity, and the deferred answer is then awaited by polling the
 * bridge while idling the main looper.
 */
package com.renvorio.eversify.reader.cordova.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.android.vending.billing.StandInBillingService;
import com.renvorio.eversify.reader.ReaderActivity;
import com.renvorio.eversify.reader.cordova.iap.extras.Security;

import java.security.KeyPairGenerator;

import org.apache.cordova.PageBridge;
import org.apache.cordova.PageBridge.Result;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchasePluginTest {
    /**
     * An unconsumed purchase of issue_42 whose token finishTransaction consumes; the same data is
     * both sent from the purchase screen and seeded as an owned purchase.
     */
    private static final String PURCHASE = "{\"productId\":\"issue_42\",\"purchaseToken\":\"token-42\",\"purchaseState\":0}";
    /**
     * Plain text encoded as Base64: it decodes, yet it is no signature over PURCHASE.
     */
    private static final String NOT_A_SIGNATURE = Base64.encodeToString("not signed by the store".getBytes(), Base64.NO_WRAP);

    private ReaderActivity activity;
    private PageBridge page;
    /**
     * The billing service the tests bind to; it holds the product catalogue and the owned
     * purchases that are queried again after consumption.
     */
    private StandInBillingService playStore;
    /** An RSA public key whose private half nobody keeps: no signature passes under it */
    private String appKey;

    @Before
    public void setUp() throws Exception {
        // A static field set before the activity is built, so every start in these tests sees -1
        // retries.
        GooglePlayInAppPurchaseImpl.GOOGLE_IAP_SERVICE_CONNECT_RETRIES = -1;
        activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        page = new PageBridge(activity);
        playStore = new StandInBillingService(activity);
        // The catalogue entry that getProducts is expected to answer as id and price, with the
        // price text kept exactly as given.
        playStore.addProduct("{\"productId\":\"issue_42\",\"type\":\"inapp\",\"title\":\"Issue 42\",\"price\":\"1,99 EUR\"}");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Only the public half is kept, Base64 without line breaks, as the argument to start.
        generator.initialize(1024);
        appKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Provides the stand-in as the Play Store's billing service, as the device would. */
    private void installPlayStore() {
        // The shadow resolves and binds only an intent equal to this one; any other bind intent
        // finds nothing, and start answers not connected.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        // The resolve entry lets a service lookup find the store, and the bind mapping then hands
        // playStore back as the connected service.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), playStore);
    }

    private Result answer(String action, Object... args) throws Exception {
        // A synchronous answer comes back in the exec list; when that list is empty, the answer is
        // awaited from poll.
        return await(page.exec("InAppPurchasePlugin", action, args).toArray(new Result[0]));
    }

    /**
     * Returns the first ready answer if there is one. Otherwise it idles the main looper and polls
     * every 10 ms for up to 10 seconds, and fails with an AssertionError when nothing arrives. The
     * real sleep gives other threads time to progress between polls.
     */
    private Result await(Result... ready) throws Exception {
        if (ready.length > 0) {
            return ready[0];
        }
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The loop body returns on the first polled result, so any further results of the same
            // poll are dropped.
            for (Result result : page.poll()) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void startWithoutThePlayStoreAnswersNotConnected() throws Exception {
        // Without installPlayStore no billing service resolves, so start fails with the
        // not-connected message.
        Result result = answer("start", appKey);
        assertFalse(result.success);
        assertEquals("Android service not connected", result.message);
    }

    /**
     * Leaves a buy pending: buy has no synchronous answer, and the purchase screen it started is
     * returned for the test to answer.
     */
    private ShadowActivity.IntentForResult startAndBuy() throws Exception {
        installPlayStore();
        assertTrue(answer("start", appKey).success);
        // getProducts answers JSON text whose productList holds entries with id and price.
        JSONObject product = new JSONObject(answer("getProducts", new JSONArray().put("issue_42")).message)
                .getJSONArray("productList").getJSONObject(0);
        assertEquals("issue_42", product.getString("id"));
        assertEquals("1,99 EUR", product.getString("price"));
        assertTrue(page.exec("InAppPurchasePlugin", "buy", "issue_42").isEmpty());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Result purchaseScreenAnswers(ShadowActivity.IntentForResult purchaseScreen, Intent data) throws Exception {
        // Delivers RESULT_OK to the activity; the outcome, including any error given by
        // RESPONSE_CODE, then arrives through poll.
        shadowOf(activity).receiveResult(purchaseScreen.intent, Activity.RESULT_OK, data);
        return await();
    }

    /** What the purchase screen answers for a purchase that the store did not sign. */
    private static Intent unverifiedPurchase() {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", NOT_A_SIGNATURE);
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        ShadowActivity.IntentForResult purchaseScreen = startAndBuy();
        // The purchase screen is started with the requested product in its sku extra.
        assertEquals("issue_42", purchaseScreen.intent.getStringExtra("sku"));

        Result result = purchaseScreenAnswers(purchaseScreen, unverifiedPurchase());
        assertFalse(result.success);
        assertEquals("Signature Validation Failed", result.message);
    }

    @Test
    public void aPurchaseWithoutAKeyOrWithAnErrorCodeIsRefused() throws Exception {
        ShadowActivity.IntentForResult purchaseScreen = startAndBuy();
        // RESPONSE_CODE 1 is answered as a user cancellation, even though the activity result
        // itself is RESULT_OK.
        Result cancelled = purchaseScreenAnswers(purchaseScreen, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("User Cancellation Error", cancelled.message);

        page.exec("InAppPurchasePlugin", "buy", "issue_42");
        purchaseScreen = shadowOf(activity).getNextStartedActivityForResult();
        // The key is a static field that start had set; clearing it turns the answer for the same
        // unsigned purchase into Pvt Key Null instead of the signature failure.
        Security.base64EncodedPrivateKey = null;
        Result noKey = purchaseScreenAnswers(purchaseScreen, unverifiedPurchase());
        assertFalse(noKey.success);
        assertEquals("Pvt Key Null", noKey.message);
    }

    @Test
    public void finishTransactionConsumesAndRestoreAnswersOnlyVerifiedPurchases() throws Exception {
        installPlayStore();
        // An owned purchase with the bad signature exists before start, so restore has an
        // unverified entry to leave out.
        playStore.addPurchase("inapp", PURCHASE, NOT_A_SIGNATURE);
        answer("start", appKey);

        // restoreTransactions answers a JSON array; the unverified purchase is not included, so
        // the array is empty.
        assertEquals(0, new JSONArray(answer("restoreTransactions").message).length());

        // finishTransaction consumes by product id and answers the consumed purchase's JSON.
        Result consumed = answer("finishTransaction", "issue_42");
        assertTrue(consumed.success);
        assertEquals("issue_42", new JSONObject(consumed.message).getString("productId"));
        // Queried with API version 3 and the app's package name: no inapp item is owned after
        // consumption.
        assertEquals(0, playStore.getPurchases(3, "de.evrador.eversify", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }

    @Test
    public void onAKindleFireTheAmazonStoreAnswers() throws Exception {
        // A manufacturer of Amazon and model KFTT make the plugin use the Amazon store for every
        // action below.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("KFTT");
        // Lists an item with the purchasing library; its price comes back with a dollar sign in
        // front.
        PurchasingManager.addItem(new Item("amazon_issue", "1.99", "Amazon issue", "An issue"));

        // start answers the user-status failure here, yet the later actions still work.
        Result start = answer("start", appKey);
        assertEquals("User Request Status Failed", start.message);

        JSONObject product = new JSONObject(answer("getProducts", new JSONArray().put("amazon_issue")).message)
                .getJSONArray("productList").getJSONObject(0);
        assertEquals("amazon_issue", product.getString("id"));
        assertEquals("$1.99", product.getString("price"));

        // nobody pays here: the store refuses the purchase
        assertEquals("Purchase Request Failed", answer("buy", "amazon_issue").message);
        // An unknown SKU answers a fixed prefix followed by the store's reason.
        assertEquals("Purchase Request Error: Invalid SKU Error", answer("buy", "unknown").message);

        // Once a receipt exists for the item, buy answers that receipt and restore lists it by
        // sku.
        PurchasingManager.addPurchase(new Receipt("amazon_issue", Item.ItemType.ENTITLED, "amazon-token", null));
        JSONObject bought = new JSONObject(answer("buy", "amazon_issue").message);
        assertEquals("amazon-token", bought.getJSONObject("receipt").getString("purchaseToken"));
        JSONObject restored = new JSONObject(answer("restoreTransactions").message);
        assertEquals("amazon_issue", restored.getJSONArray("receipts").getJSONObject(0).getString("sku"));
        // On this store finishTransaction answers nothing synchronously, and the test polls
        // nothing for it.
        assertTrue(page.exec("InAppPurchasePlugin", "finishTransaction", "amazon_issue").isEmpty());
    }
}
