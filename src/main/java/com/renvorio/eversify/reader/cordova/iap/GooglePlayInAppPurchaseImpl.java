/*
 * Connects a Cordova plugin to Google Play's in-app billing service at API version 3 and turns
 * that service's Bundle replies into JSON for JavaScript callbacks. start binds the service, and
 * mService is then shared by getProducts, getPurchases, buy and finishTransaction; each of these
 * calls startOnSameThread to rebind when mService is null. getProducts must run before buy,
 * because buy looks up a product's type in the list that getProducts caches. A purchase opens
 * Play's purchase screen through startIntentSenderForResult; the outcome comes back in
 * onActivityResult, which checks the signature with Security and answers through the saved
 * buyCallbackContext. Most entry points do their work on a new thread, but buy runs on the
 * caller's thread.
 */
package com.renvorio.eversify.reader.cordova.iap;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renvorio.eversify.reader.cordova.iap.extras.Security;
import com.renvorio.eversify.reader.cordova.iap.extras.SimpleCrypto;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayInAppPurchaseImpl implements IInAppPurchaseApi {

    /**
     * Billing API version passed to every mService call; both the support check and the product,
     * purchase, buy and consume requests use it.
     */
    static final int API_VERSION = 3;
    static final String TAG = "GooglePlayInAppPurchaseImpl";
    /**
     * Static, so all instances and calls share one retry budget, and it is only ever incremented
     * here. Starting at -1 against a maximum of 3, it allows four attempts (-1→0, 0→1, 1→2, 2→3);
     * after that the check 3 < 3 fails and callers get ERROR_NO_SERVICE_STR.
     */
    static int GOOGLE_IAP_SERVICE_CONNECT_RETRIES = -1;
    static int GOOGLE_IAP_SERVICE_CONNECT_MAX_RETRIES = 3;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every billing
     * method tests it before use and falls back to startOnSameThread when it is null.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Holds the callback of the most recent buy so that onActivityResult can answer it later; a
     * second buy before the first returns replaces it, so only one purchase can be awaiting its
     * result.
     */
    CallbackContext buyCallbackContext;


    /**
     * Values of the purchaseState field in purchase JSON; getPurchases keeps only state 0 entries
     * by comparing against the literal.
     */
    final public static int PURCHASESTATE_PURCHASED = 0;
    final public static int PURCHASESTATE_CANCELED = 1;
    final public static int PURCHASESTATE_REFUNDED = 2;


    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    final static String RESPONSE_CODE = "RESPONSE_CODE";
    final static String RESPONSE_BUY_INTENT = "BUY_INTENT";
    /**
     * Request codes passed to startIntentSenderForResult; onActivityResult uses them to tell a
     * subscription purchase (1) from a one-time purchase (2).
     */
    final public static int REQUEST_CODE_BUY_ITEM = 1;
    final public static int REQUEST_CODE_BUY_ITEM_ONE_TIME = 2;
    final static String ITEM_TYPE_SUBSCRIPTION = "subs";
    final static String ITEM_TYPE_ONE_TIME = "inapp";

    public static final int    BILLING_RESPONSE_RESULT_OK =0;//Success
    public static final int    BILLING_RESPONSE_RESULT_USER_CANCELED=1;//User pressed back or canceled a dialog
    public static final int    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE =3;//Billing API version is not supported for the type requested
    public static final int    BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE =4;//Requested product is not available for purchase
    public static final int    BILLING_RESPONSE_RESULT_DEVELOPER_ERROR =5;//Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
    public static final int    BILLING_RESPONSE_RESULT_ERROR=6;//Fatal error during the API action
    public static final int    BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED=7;//Failure to purchase since item is already owned
    public static final int    BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED=8;//Failure to consume since item is not owned

    public static final String BILLING_RESPONSE_RESULT_USER_CANCELED_STR = "User Cancellation Error";
    public static final String BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE_STR = "Billing Currently Unavailable Error";
    public static final String BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE_STR = "Item currently Unavailable Error";
    public static final String BILLING_RESPONSE_RESULT_DEVELOPER_ERROR_STR = "Developer Error";
    public static final String BILLING_RESPONSE_RESULT_ERROR_STR=  "Result Error";
    public static final String BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED_STR=  "Item Already Owned";
    public static final String BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED_STR = "Item not Owned";

    public static final String ERROR_OTHER_STR = "Unlisted Error";
    public static final String ERROR_NULL_ARG_STR = "Null arg Error";
    public static final String ERROR_NO_SERVICE_STR = "Android service not connected";
    public static final String ERROR_NULL_PVT_KEY = "Pvt Key Null";
    public static final String ERROR_KEY_NOT_FOUND_STR = "Key not Found";

    /**
     * Negative codes, so they can never collide with the billing response codes 0 to 8 above.
     */
    public static final int SECURITY_ERROR_INCORRECT_SIGNATURE = -1;
    public static final String SECURITY_ERROR_INCORRECT_SIGNATURE_STR = "Signature Validation Failed";

    public static final int SECURITY_ERROR_INCORRECT_DEVELOPER_PAYLOAD = -2;
    public static final String SECURITY_ERROR_INCORRECT_DEVELOPER_PAYLOAD_STR = "Developer Payload Validation Failed";

    /**
     * Replaced only when both SKU queries in getProducts succeed and every entry parses; stays
     * null until then, which makes every buy fail with ERROR_NULL_ARG_STR.
     */
    JSONArray productListJSONArray; //cache for getProducts

    /**
     * Binds the billing service off the calling thread, because startOnSameThread queries the
     * PackageManager and may call itself again before it returns.
     */
    @Override
    public void start(final CallbackContext callbackContext, final CordovaInterface cordovaInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startOnSameThread(callbackContext, cordovaInterface);
            }

        }).start();
    }

    /**
     * Returns true when a bind was attempted within the retry budget, not when the service is
     * connected: bindService is asynchronous and mService is set later in onServiceConnected.
     * Callers that pass a null callback use the return value to decide whether to repeat their own
     * request.
     */
    public boolean startOnSameThread(final CallbackContext callbackContext, final CordovaInterface cordovaInterface){

        boolean retryWasSuccessful = false;

        // Each call spends one unit of the shared static budget, whether or not it comes from a
        // user request or from a reconnect after onServiceDisconnected.
        if (GOOGLE_IAP_SERVICE_CONNECT_RETRIES < GOOGLE_IAP_SERVICE_CONNECT_MAX_RETRIES) {
            GOOGLE_IAP_SERVICE_CONNECT_RETRIES++;
            Log.v(TAG, "start threadName: " + Thread.currentThread().getName());

            // A new connection object is made on each attempt and stored in mServiceConn, which
            // onDestroy later passes to unbindService.
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing mService makes the other methods take their rebind path; the
                    // reconnect passes a null callback, so no JavaScript caller is notified of the
                    // drop.
                    mService = null;
                    start(null, cordovaInterface);
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The callback captured here is the one given to this attempt, so the
                    // JavaScript caller of start learns the outcome only after the asynchronous
                    // connection completes.
                    mService = IInAppBillingService.Stub.asInterface(service);
                    isBillingSupported(callbackContext, cordovaInterface);
                }
            };

            // Restricting the intent to the Play Store package means only Play's billing service
            // can match it; Android 5.0 and later also reject bindService with an implicit intent.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");

            PackageManager packageManager = cordovaInterface.getActivity().getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentServices(serviceIntent, 0);
            // When no service answers the intent and a callback is present, the method calls
            // itself and spends another retry, until the budget runs out and the callback receives
            // ERROR_NO_SERVICE_STR. Without a callback it falls through and reports true.
            if (list == null || list.isEmpty()) {

                if (callbackContext != null) {
                    return startOnSameThread(callbackContext, cordovaInterface);
                }
            } else {

                // BIND_AUTO_CREATE starts the remote service if it is not already running; the
                // result arrives on the ServiceConnection callbacks above.
                cordovaInterface.getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            }
            retryWasSuccessful = true;
        }
        else {//max retries have been exceeded
            // With a null callback, as from reconnects and retries, exhaustion is signalled only
            // by the false return value.
            if (callbackContext != null) {
                callbackContext.error(ERROR_NO_SERVICE_STR);}
        }
        return retryWasSuccessful;
    }

    /**
     * Runs from onServiceConnected and asks Play whether subscriptions ("subs") are supported for
     * this package; a zero response completes start with success, and any other code is turned
     * into text by getStringErrorFromResponseError.
     */
    private void isBillingSupported(final CallbackContext callbackContext , final CordovaInterface cordovaInterface){
        int response = 0;
        Log.v(TAG, "start isBillingSupported: " + Thread.currentThread().getName());

        if (mService!=null){

            String packageName = cordovaInterface.getActivity().getPackageName();
            try {
                //"subs" const means request subscriptions, do we support them
                response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBSCRIPTION);
            } catch (RemoteException e) {
                if (callbackContext!=null) callbackContext.error("remote exception: "+e);
            }
            if (response == BILLING_RESPONSE_RESULT_OK) {
                if (callbackContext!=null) callbackContext.success();
            }
            else if (callbackContext!=null){
                String errorStr = getStringErrorFromResponseError(response);
                callbackContext.error("isBillingSupported error: "+errorStr);
            }
        }
        else {
            // Reached only if the service was dropped between connecting and this check; it
            // schedules another bind without a callback.
            start(null, cordovaInterface);
        }
    }

    /**
     * Unbinds only when a connection exists; calling unbindService on a connection that was never
     * bound throws IllegalArgumentException.
     */
    @Override
    public void onDestroy(CordovaInterface cordovaInterface){
        if (mService != null) {
            Context context = cordovaInterface.getActivity();
            context.unbindService(mServiceConn);
        }
    }

    /**
     * The plugin arguments arrive as an outer array whose first element is the array of product
     * ids, for example [["a","b"]]; a missing or non-array first element ends in a JSONException
     * error.
     */
    @Override
    public void getProducts(final JSONArray jsonArray, final CallbackContext callbackContext, final CordovaInterface cordovaInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "getProducts threadName: " + Thread.currentThread().getName());

                JSONArray productIds = null;
                try {
                    productIds = jsonArray.getJSONArray(0);
                } catch (JSONException e) {
                    callbackContext.error("JSONException: "+e);
                    return;
                }
                getProducts(callbackContext, productIds, cordovaInterface);

            }
        }).start();
    }

    /**
     * Queries the same id list twice, once as subscriptions and once as one-time products, so a
     * caller may mix both kinds in a single request. The success payload is {"productList":[...]},
     * and the same array is cached for buy.
     */
    void getProducts(CallbackContext callbackContext, JSONArray productIds, CordovaInterface cordovaInterface) {
        Log.v(TAG, "getProducts 2 threadName: " + Thread.currentThread().getName());

        if (mService!=null ){

            String packageName = cordovaInterface.getActivity().getPackageName();

            try {
                // Every id must read as a string; the first element that does not aborts the whole
                // request with a JSONException message.
                ArrayList<String> skuList = new ArrayList<String> ();
                try {
                    for (int i = 0; i < productIds.length(); i++) {
                        String productId = productIds.getString(i);
                        skuList.add(productId);
                    }
                } catch (JSONException e) {
                    callbackContext.error("JSONException: "+e);
                    return;

                }

                // "ITEM_ID_LIST" is the key the billing service reads the requested ids from; both
                // getSkuDetails calls reuse this one Bundle.
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);


                Bundle skuDetails = mService.getSkuDetails(API_VERSION, packageName,
                        ITEM_TYPE_SUBSCRIPTION, querySkus);

                // A missing RESPONSE_CODE counts as 0 here, so a reply without a code is treated
                // as success.
                int response = getResponseCodeFromBundle(skuDetails);

                if (response != 0) {
                    String errorStr = getStringErrorFromResponseError(response);
                    callbackContext.error("getProducts: "+errorStr);
                } else {

                    JSONArray jsonArray = new JSONArray();

                    ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);

                    // Runs only after the subscription query succeeded; a failure here reports an
                    // error even though the subscription details were already fetched.
                    Bundle skuDetailsOneTime = mService.getSkuDetails(API_VERSION, packageName,
                            ITEM_TYPE_ONE_TIME, querySkus);
                    response = getResponseCodeFromBundle(skuDetailsOneTime);
                    if (response == 0){
                        ArrayList<String> responseListOneTime = skuDetailsOneTime.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                        // Appending keeps subscriptions first and one-time products after them in
                        // the returned and cached list.
                        responseList.addAll(responseListOneTime);

                        for (String thisResponse : responseList) {
                            try{
                                JSONObject jsonObject = new JSONObject(thisResponse);


                                // Renames the key so that each cached entry carries "id", which
                                // checkProductType reads, for example
                                // {"productId":"p1","type":"subs"} becomes
                                // {"type":"subs","id":"p1"}.
                                String id = jsonObject.getString("productId");
                                jsonObject.put("id", id);
                                jsonObject.remove("productId");
                                jsonArray.put(jsonObject);
                            }
                            catch(JSONException e){
                                callbackContext.error("JSON Exception: "+e);
                                return;
                            }
                        }
                        productListJSONArray = jsonArray;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("productList", jsonArray);
                        } catch (JSONException e) {
                            callbackContext.error("JSONException:"+ e);
                            return;
                        }

                        callbackContext.success(jsonObject);
                    }
                    else {
                        String errorStr = getStringErrorFromResponseError(response);
                        callbackContext.error("getProducts: "+errorStr);
                    }

                }

            } catch (RemoteException e) {
                callbackContext.error("remote exception: "+e);
            }
        } else {
            // On a null service it tries to rebind synchronously with no callback and, if an
            // attempt was allowed, repeats the whole request; once the budget is spent it reports
            // ERROR_NO_SERVICE_STR.
            boolean retrySuccessful = startOnSameThread(null, cordovaInterface);
            if (retrySuccessful){
                getProducts(callbackContext, productIds, cordovaInterface);
            }
            else {
                callbackContext.error(ERROR_NO_SERVICE_STR);
            }


        }
    }

    /**
     * Returns the "type" of the first cached entry whose "id" equals productId, or null when the
     * list is null or nothing matches. org.json's getString throws JSONException when an entry
     * lacks "id" or "type", which buy reports as an error.
     */
    String checkProductType(String productId, JSONArray productDataList) throws JSONException {
        String responseType = null;

        if (productDataList != null) {

            for (int i = 0; i < productDataList.length(); i++) {
                JSONObject jsonObject = productDataList.getJSONObject(i);


                String id = jsonObject.getString("id");
                if (id.equals(productId))
                {
                    responseType = jsonObject.getString("type");
                    break;
                }

            }

        }
        return responseType;
    }

    /**
     * Collects owned subscriptions, then owned one-time products, into one JSON array of purchase
     * objects; the first step that returns an error message stops the sequence, and that message
     * goes to the callback instead of a partial list.
     */
    @Override
    public void getPurchases(final CallbackContext callbackContext, final CordovaInterface cordovaInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "getPurchases thread: " + Thread.currentThread().getName());

                if (mService!=null) {

                    JSONArray ownedItems = new JSONArray();

                    String packageName = cordovaInterface.getActivity().getPackageName();

                    // Each helper call returns null on success and otherwise an error string, so
                    // the one-time query runs only if the subscription query succeeded.
                    String error = getPurchases(packageName, ITEM_TYPE_SUBSCRIPTION, ownedItems);
                    if (error == null) {
                        error = getPurchases(packageName, ITEM_TYPE_ONE_TIME, ownedItems);
                    }

                    if (error != null) callbackContext.error(error);
                    else callbackContext.success(ownedItems);

                } else {
                    // Rebinding retries the public method, which starts yet another thread; each
                    // retry consumes one unit of the shared static budget.
                    boolean retrySuccessful = startOnSameThread(null, cordovaInterface);
                    if (retrySuccessful) {
                        getPurchases(callbackContext, cordovaInterface);
                    } else {
                        callbackContext.error(ERROR_NO_SERVICE_STR);
                    }
                }
            }
        }).start();
    }

    /**
     * Appends to ownedItems only purchases whose purchaseState is 0 and whose signature
     * Security.verifyPurchase accepts; others are left out without an error. Returns null on
     * success, or a message for a non-zero response, a null key, a null list entry, bad JSON or a
     * RemoteException.
     */
    private String getPurchases(String packageName, String type, JSONArray ownedItems) {

        try {
            Bundle ownedItemsBundle = mService.getPurchases(API_VERSION, packageName, type, null);
            int response = (Integer) ownedItemsBundle.get("RESPONSE_CODE");

            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                // The data list and signature list are parallel: entry i of one is signed by entry
                // i of the other.
                ArrayList<String> purchaseDataList = ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItemsBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


                //Security Check
                if (Security.base64EncodedPrivateKey != null) {
                    // Verification needs a key, so when Security.base64EncodedPrivateKey is null
                    // the whole query fails with ERROR_NULL_PVT_KEY instead of returning
                    // unverified items.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);

                        // A null entry at any index ends the scan with ERROR_NULL_ARG_STR,
                        // dropping items gathered from this call but keeping those already
                        // appended.
                        if (purchaseData ==null || signature==null) return ERROR_NULL_ARG_STR;

                        try {
                            JSONObject jsonObject = new JSONObject(purchaseData);
                            Integer purchaseState = jsonObject.getInt("purchaseState");
                            if (purchaseState == 0) { //if data is for valid purchase do security check
                                boolean secure = Security.verifyPurchase(
                                        Security.base64EncodedPrivateKey, purchaseData, signature);
                                if (secure) {
                                    //if purchase is secure, add it to returned array
                                    ownedItems.put(jsonObject);

                                }
                            }
                        } catch (JSONException e) {
                            return "JSONException: "+e;
                        }
                    }
                    return null;
                }
                else return(ERROR_NULL_PVT_KEY);
            }
            else { //error on purchases request.
                String errorStr = getStringErrorFromResponseError(response);
                return ("getPurchases: "+errorStr);

            }

        } catch (RemoteException e) {
            return"Remote exception: "+e;
        }
    }

    /**
     * Dispatches on the type cached by getProducts: exactly "inapp" goes to buyUnmanaged, a type
     * ending in "subs" goes to buySubscription, a product absent from the cache gives
     * ERROR_NULL_ARG_STR, and any other type gives ERROR_OTHER_STR.
     */
    @Override
    public void buy(JSONArray jsonArray, CallbackContext callbackContext, CordovaInterface cordovaInterface) {
        Log.v(TAG, "buy thread: " + Thread.currentThread().getName());

        String product = null;
        try {
            // The first plugin argument is the product id to buy.
            product = jsonArray.getString(0);
        } catch (JSONException e) {
            callbackContext.error("JSONException: "+e);
            return;
        }
        String type = null;
        try {
            type = checkProductType(product, productListJSONArray);
        } catch (JSONException e) {
            callbackContext.error("JSONException: "+e);
            return;
        }
        if (type == null) callbackContext.error(ERROR_NULL_ARG_STR);
        else if (type.equals(ITEM_TYPE_ONE_TIME)) buyUnmanaged(callbackContext, product, cordovaInterface);
        else if (type.endsWith(ITEM_TYPE_SUBSCRIPTION)) buySubscription(callbackContext, product, cordovaInterface);
        else callbackContext.error(ERROR_OTHER_STR);

    }

    /**
     * Asks the service for a purchase intent and launches it with REQUEST_CODE_BUY_ITEM; success
     * or failure of the purchase itself is reported later by onActivityResult, while this method
     * reports only failures to obtain or launch the intent.
     */
    void buySubscription(CallbackContext callbackContext, String skuName, CordovaInterface cordovaInterface) {
        Log.v(TAG, "buySubscription thread: " + Thread.currentThread().getName());

        if (mService != null) {
            String packageName = cordovaInterface.getActivity().getPackageName();
            String developerPayload = null;
            try {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, packageName,
                        skuName, ITEM_TYPE_SUBSCRIPTION, developerPayload);
                int response = getResponseCodeFromBundle(buyIntentBundle);
                if (response == 0) {
                    // RESPONSE_BUY_INTENT holds the PendingIntent for Play's purchase screen; it
                    // is expected whenever the response code is 0.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                    try {
                        // The callback must be saved before launching, since the result can only
                        // reach JavaScript through this field.
                        this.buyCallbackContext = callbackContext;
                        cordovaInterface.getActivity().startIntentSenderForResult(
                          pendingIntent.getIntentSender(),
                           REQUEST_CODE_BUY_ITEM,
                            new Intent(),
                            Integer.valueOf(0),
                            Integer.valueOf(0),
                            Integer.valueOf(0));
                        //Response callback in overridden onActivityResult below

                    } catch (IntentSender.SendIntentException e) {
                        callbackContext.error("SendIntentException: "+e);
                    }
                }
                else {
                    String errorStr = getStringErrorFromResponseError(response);
                    callbackContext.error(errorStr+"");
                }
            } catch (RemoteException e) {
                callbackContext.error("remote exception: "+e);
            }
        }
        else {
            boolean retrySuccessful = startOnSameThread(null, cordovaInterface);
            if (retrySuccessful){
                buySubscription(callbackContext, skuName, cordovaInterface);
            }
            else {
                callbackContext.error(ERROR_NO_SERVICE_STR);
            }
        }
    }

    /**
     * Same flow as buySubscription but for one-time ("inapp") products, using
     * REQUEST_CODE_BUY_ITEM_ONE_TIME so onActivityResult takes its second branch.
     */
    void buyUnmanaged(CallbackContext callbackContext, String skuName, CordovaInterface cordovaInterface) {
        Log.v(TAG, "buyUnmanaged thread: " + Thread.currentThread().getName());

        if (mService!=null) {
            String packageName = cordovaInterface.getActivity().getPackageName();
            String developerPayload = null;
            try {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, packageName,
                        skuName, ITEM_TYPE_ONE_TIME, developerPayload);
                int response = getResponseCodeFromBundle(buyIntentBundle);
                if (response==0) { //success
                    PendingIntent pendingIntent =  buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                    try {
                        this.buyCallbackContext = callbackContext;
                        cordovaInterface.getActivity().startIntentSenderForResult(
                                pendingIntent.getIntentSender(),
                                REQUEST_CODE_BUY_ITEM_ONE_TIME,
                                new Intent(),
                                Integer.valueOf(0),
                                Integer.valueOf(0),
                                Integer.valueOf(0));

                        //Response callback in overridden onActivityResult below

                    } catch (IntentSender.SendIntentException e) {
                        callbackContext.error("SendIntentException: "+e);
                    }
                }
                else {
                    String errorStr = getStringErrorFromResponseError(response);
                    callbackContext.error(errorStr+"");
                }
            } catch (RemoteException e) {
                callbackContext.error("remote exception: "+ e);
            }
        }
        else {
            boolean retrySuccessful = startOnSameThread(null, cordovaInterface);
            if (retrySuccessful){
                buyUnmanaged(callbackContext, skuName, cordovaInterface);
            }
            else {
                callbackContext.error(ERROR_NO_SERVICE_STR);
            }
        }

    }

    /**
     * Consumes a one-time purchase so it can be bought again; the first plugin argument is the
     * product id, and the work runs on a new thread because consumeProduct makes blocking remote
     * calls.
     */
    @Override
    public void finishTransaction(final JSONArray jsonArray, final CallbackContext callbackContext, final CordovaInterface cordovaInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {

                    try {
                        String productId;
                        // A missing id at index 0 ends in a JSONException error before any service
                        // call is made.
                        productId = jsonArray.getString(0);
                        consumeProduct(callbackContext, productId, cordovaInterface);

                    } catch (JSONException e) {
                        callbackContext.error("JSONException: "+e);
                        return;
                    }
                } else {
                    boolean retrySuccessful = startOnSameThread(null, cordovaInterface);
                    if (retrySuccessful) {
                        finishTransaction(jsonArray, callbackContext, cordovaInterface);
                    } else {
                        callbackContext.error(ERROR_NO_SERVICE_STR);
                    }
                }
            }
        }).start();
    }

    /**
     * Finds the owned one-time purchase for skuArg, consumes it by its purchase token and answers
     * with {"productId":...}. A non-zero consume response is reported as text from
     * getStringErrorFromResponseError.
     */
    void consumeProduct(CallbackContext callbackContext, String skuArg, CordovaInterface cordovaInterface){
        Log.v(TAG, "consumeProduct thread: " + Thread.currentThread().getName());

        if (mService!= null) {
            String packageName = cordovaInterface.getActivity().getPackageName();

            try {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(skuArg);

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                // getPurchases with a null continuation token returns the first page of owned
                // one-time items; the querySkus Bundle built above is not passed to this call.
                Bundle skuDetails = mService.getPurchases(API_VERSION, packageName,
                        ITEM_TYPE_ONE_TIME, null);
                int response = getResponseCodeFromBundle(skuDetails);
                if (response==0){
                    // The item list and data list are parallel, so index i of the product-id list
                    // locates the JSON for that purchase in the data list.
                    ArrayList<String> responseItemList = skuDetails.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> responsePurchaseList = skuDetails.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // Every matching index is consumed and answered, so the callback fires once
                    // per match.
                    for (int i=0;i<responseItemList.size();++i){
                        String responsePurchaseItem = responseItemList.get(i);
                        if (responsePurchaseItem.equals(skuArg))
                        {
                            try {
                                String responsePurchase = responsePurchaseList.get(i);

                                JSONObject jsonObject = new JSONObject(responsePurchase);
                                JSONObject pgSuccessCB = new JSONObject();
                                pgSuccessCB.put("productId",jsonObject.get("productId"));

                                // Consumption is by purchaseToken, not by product id; the token
                                // comes from the purchase's own JSON.
                                String token = jsonObject.getString("purchaseToken");
                                response = mService.consumePurchase(API_VERSION, packageName, token);
                                if (response==0) {// success
                                    callbackContext.success(pgSuccessCB);
                                }
                                else {
                                    String responseString = getStringErrorFromResponseError(response);
                                    callbackContext.error(responseString);
                                }

                            } catch (JSONException e) {
                                callbackContext.error("JSONException: "+e);
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                callbackContext.error("remote exception: "+e);
            }
        } else {
            boolean retrySuccessful = startOnSameThread(null, cordovaInterface);
            if (retrySuccessful){
                consumeProduct(callbackContext, skuArg, cordovaInterface);
            }
            else {
                callbackContext.error(ERROR_NO_SERVICE_STR);
            }
        }
    }

    /**
     * Called with the result of the purchase screen launched by buySubscription or buyUnmanaged;
     * request codes other than 1 and 2 are ignored. Both branches check for data, read the
     * response code, then verify INAPP_PURCHASE_DATA against INAPP_DATA_SIGNATURE before answering
     * buyCallbackContext.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, CordovaInterface cordovaInterface) {
        // The outcome of a purchase is read from the RESPONSE_CODE extra, not from resultCode.
        if (requestCode==REQUEST_CODE_BUY_ITEM)
        {

            // With no Intent there is no response code or purchase data to read, so the saved
            // callback receives an error message instead.
            if (data == null) { //to be safe
                String noDataMsg = "Native Dev Note: NO DATA";
                buyCallbackContext.error(noDataMsg);
                return;
            }

            // getResponseCodeFromIntent treats a missing RESPONSE_CODE as 0, so a result without
            // that extra is handled as a success.
            int responseCode = getResponseCodeFromIntent(data);
            if (responseCode!=0) {//Error
                String errorStr = getStringErrorFromResponseError(responseCode);
                buyCallbackContext.error(errorStr);
            }
            else {

                try {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    // Both the purchase JSON and its signature are required; either missing yields
                    // ERROR_NULL_ARG_STR without parsing anything.
                    if (purchaseData != null && signature != null) {
                        JSONObject purchaseDataJSONObject = new JSONObject(purchaseData);
                        String productId = purchaseDataJSONObject.getString("productId");
                        JSONObject jsSuccessArgs = new JSONObject();
                        jsSuccessArgs.put("productId", productId);
                        // A purchase is reported as successful only after its signature verifies;
                        // with no key set it is reported as ERROR_NULL_PVT_KEY even though Play
                        // returned code 0.
                        if (Security.base64EncodedPrivateKey != null) {

                            boolean secure = Security.verifyPurchase(
                                    Security.base64EncodedPrivateKey, purchaseData, signature);
                            if (secure) {
                                buyCallbackContext.success(jsSuccessArgs);
                            } else {
                                buyCallbackContext.error(SECURITY_ERROR_INCORRECT_SIGNATURE_STR);
                                return;
                            }
                        } else {
                            buyCallbackContext.error(ERROR_NULL_PVT_KEY);
                            return;
                        }
                    } else {
                        buyCallbackContext.error(ERROR_NULL_ARG_STR);
                        return;
                    }
                } catch (JSONException e) {
                    buyCallbackContext.error("JSONException: "+e);
                    return;
                }
            }
            return;
        }

        // One-time branch; it mirrors the subscription branch and answers with {"productId":sku}
        // after verification.
        if (requestCode==REQUEST_CODE_BUY_ITEM_ONE_TIME)
        {
            if  (data == null) { //to be safe
                String noDataMsg = "Native Dev Note: NO DATA";
                buyCallbackContext.error(noDataMsg);
                return;
            }
            else {
                // Non-zero codes, such as 1 when the user backs out, become text from
                // getStringErrorFromResponseError.
                int responseCode = getResponseCodeFromIntent(data);
                if (responseCode!=0) {//Error
                    String errorStr = getStringErrorFromResponseError(responseCode);
                    buyCallbackContext.error(errorStr);
                }
                else {

                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    if (purchaseData != null && signature != null) {

                        JSONObject purchaseJSON = null;
                        try {
                            purchaseJSON = new JSONObject(purchaseData);
                            String sku = purchaseJSON.getString("productId");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("productId", sku);
                            if (Security.base64EncodedPrivateKey != null) {

                                boolean secure = Security.verifyPurchase(
                                        Security.base64EncodedPrivateKey, purchaseData, signature);
                                if (secure){
                                    buyCallbackContext.success(jsonObject);
                                }
                                else {
                                    buyCallbackContext.error(SECURITY_ERROR_INCORRECT_SIGNATURE_STR);
                                    return;
                                }
                            }
                            else {
                                buyCallbackContext.error(ERROR_NULL_PVT_KEY);
                                return;
                            }

                        } catch (JSONException e) {
                            buyCallbackContext.error("JSONException: "+e);
                        }
                    }
                    else{
                        buyCallbackContext.error(ERROR_NULL_ARG_STR);
                    }
                }
            }
        }

    }

    /**
     * Normalises the RESPONSE_CODE entry of a service reply to an int. A missing entry means 0
     * (OK), an Integer is used as is, a Long is narrowed, and any other type throws
     * RuntimeException, which the callers above do not catch.
     */
    int getResponseCodeFromBundle(Bundle bundle) {
        Object responseCode = bundle.get(RESPONSE_CODE);
        if (responseCode == null) {
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            // The Long case is narrowed with a plain cast; response codes lie between 0 and 8,
            // well within int range.
            return (int) ((Long) responseCode).longValue();
        } else {
            throw new RuntimeException("Unexpected type for bundle response code: "
                    + responseCode.getClass().getName());
        }
    }
    /**
     * Same rules as getResponseCodeFromBundle but reads the Intent's extras; getExtras returns
     * null when the Intent carries no extras, and the following get call then throws.
     */
    int getResponseCodeFromIntent(Intent i){
        Object responseCode = i.getExtras().get(RESPONSE_CODE);
        if (responseCode == null) {
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " +
                    responseCode.getClass().getName());
        }
    }
    /**
     * Maps a billing response code to its message; codes 0 and 1 and 3 to 8 have entries, while
     * any other value, such as 2 or -1, returns "Unknown Error".
     */
    String getStringErrorFromResponseError(int responseErrorNum){
        String retStr= "Unknown Error";
        switch (responseErrorNum){
            case BILLING_RESPONSE_RESULT_OK : //No error in billing response, should never get here
                retStr = "No Error: Billing Response OK!";
                break;
            case BILLING_RESPONSE_RESULT_USER_CANCELED :
                retStr = BILLING_RESPONSE_RESULT_USER_CANCELED_STR;
                break;
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE :
                retStr = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE_STR;
                break;
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                retStr = BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE_STR;
                break;
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR :
                retStr = BILLING_RESPONSE_RESULT_DEVELOPER_ERROR_STR;
                break;
            case BILLING_RESPONSE_RESULT_ERROR:
                retStr = BILLING_RESPONSE_RESULT_ERROR_STR;
                break;
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                retStr = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED_STR;
                break;
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                retStr = BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED_STR;
                break;
        }


        return retStr;
    }

    boolean isDeveloperPayloadCorrect(String developerPayload, String productId){

        return true;
    }
    /**
     * Concatenates the account name and product id and encrypts the result with SimpleCrypto under
     * the given seed; any exception from encryption is swallowed and null is returned.
     */
    String getDeveloperPayload(String productId, String googlePlayAccountName){
        String obfuscatedIdentifier = googlePlayAccountName+productId;

        String seed = "YOUR_SEED_HERE";
        String retStr = null;
        try {
            retStr = SimpleCrypto.encrypt(seed, obfuscatedIdentifier);
        } catch (Exception e){}
        return retStr;
    }
}
