/*
 * Cordova entry point for in-app billing that picks a store backend once and forwards each
 * JavaScript action to it. On the first execute it checks the device build, choosing Amazon on
 * Kindle Fire devices and Google Play everywhere else, and keeps that instance for the plugin's
 * lifetime. Activity results and destruction go to the same instance.
 */
package com.renvorio.eversify.reader.cordova.iap;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.renvorio.eversify.reader.cordova.iap.extras.Security;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin for accessing Google Play or Amazon in-app billing services
 * 
 */
public class InAppPurchasePlugin extends CordovaPlugin {

    static final String TAG = "InAppPurchasePlugin";

	/**
	 * Created on the first execute call and reused afterwards.
	 */
	IInAppPurchaseApi iInAppPurchaseApi = null;

    public InAppPurchasePlugin() { }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    	boolean actionFound = true;

		// Save this plugin in the native activity results callback
        cordova.setActivityResultCallback(this);
		
		if (iInAppPurchaseApi == null) {

            // Determine if we are on a Kindle Fire
            boolean isKindleFire = Build.MANUFACTURER.equals("Amazon") &&
               (Build.MODEL.equals("Kindle Fire") ||
                    Build.MODEL.startsWith("KF"));

            // Create the impl
            if (!isKindleFire) {
            	iInAppPurchaseApi = new GooglePlayInAppPurchaseImpl();
            } else {
            	// The Amazon backend keeps this first callback until start or another request
            	// replaces it.
            	iInAppPurchaseApi = new AmazonInAppPurchaseImpl(cordova.getActivity(), callbackContext);
            }
		
		}

        // Try to find the behavior
        if ("start".equals(action)) {
            // args[0] is written to a static field of Security before start runs, so it applies to
            // all code in the process that reads that field.
            String key = args.getString(0);
            
            // Store the key passed in from JavaScript
            Security.base64EncodedPrivateKey = key;

            iInAppPurchaseApi.start(callbackContext, cordova);

        } else if ("getProducts".equals(action)) {
            iInAppPurchaseApi.getProducts(args, callbackContext, cordova);
            
        } else if ("buy".equals(action)) {
            iInAppPurchaseApi.buy(args, callbackContext, cordova);
            
        } else if ("finishTransaction".equals(action)) {
            iInAppPurchaseApi.finishTransaction(args, callbackContext, cordova);

        } else if ("restoreTransactions".equals(action)) {
            // JavaScript's restoreTransactions maps to getPurchases on the backend.
            iInAppPurchaseApi.getPurchases(callbackContext, cordova);
            
        } else {
        	Log.v(TAG, "about to return MethodNotFound error");
        	// Returning false lets Cordova report the action as not found.
        	actionFound = false;
        }
        return actionFound;
    }

    /**
     * Release the inAppPurchase helper when we're destroyed
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();

		iInAppPurchaseApi.onDestroy(cordova);
    }

    /*
     * Passes activity results on to the billing implementation
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		iInAppPurchaseApi.onActivityResult(requestCode, resultCode, data, cordova);
	}	
}
