/*
 * Declares the operations the billing plugin forwards to a store-specific implementation, along
 * with shared status codes and JavaScript function names.
 */
package com.renvorio.eversify.reader.cordova.iap;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;

public interface IInAppPurchaseApi {

	/*
	 * Successfully completed the currently running function
	 */
	public static final int SUCCESS = 0;
	/**
	 * Error codes are distinct negative values from -10 to -16, so any non-zero value marks a
	 * failure, unlike SUCCESS.
	 */
	public static final int ERROR_OTHER = -16;
	public static final int ERROR_REMOTE_EXCEPTION = -10;
	public static final int ERROR_SEND_INTENT_EXCEPTION = -11;
	public static final int ERROR_JSON_EXCEPTION = -12;
	public static final int ERROR_NO_SERVICE = -13;
	public static final int ERROR_KEY_NOT_FOUND = -14;
	public static final int ERROR_NULL_ARG = -15;

	/**
	 * Names of JavaScript functions reachable by path from the page's window object;
	 * getPurchasesSuccess names the transactionRestored handler.
	 */
	static final String transactionSuccess = "window.eversify.cordova.InAppPurchasePlugin.transactionSuccess";
	static final String transactionFailed = "window.eversify.cordova.InAppPurchasePlugin.transactionFailed";
	static final String getPurchasesSuccess = "window.eversify.cordova.InAppPurchasePlugin.transactionRestored";

	void onDestroy(CordovaInterface cordova);

	void onActivityResult(int requestCode, int resultCode, Intent intent, CordovaInterface cordova);

	/**
	 * Each request method receives the current callback and Cordova interface, so an
	 * implementation can answer asynchronously after the call returns.
	 */
	void start(CallbackContext callbackContext, CordovaInterface cordova);

	public void getProducts(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova);

	void buy(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova);

	void finishTransaction(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova);
	
	void getPurchases(CallbackContext callbackContext, CordovaInterface cordova);
}
