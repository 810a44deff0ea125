/*
 * Implements the billing interface on the Amazon in-app purchasing SDK, where every request is
 * asynchronous. start, getProducts, buy and getPurchases each store the JavaScript callback and
 * fire a PurchasingManager request; the SDK later calls one of the on...Response observer methods.
 * Those responses go to small AsyncTasks that turn items or receipts into JSON and answer through
 * the callbackContext field. Because that field is shared, every response goes to whichever
 * callback was stored last, so overlapping requests would all answer the latest one. start must
 * run first, since it registers this object as the observer.
 */
package com.renvorio.eversify.reader.cordova.iap;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonInAppPurchaseImpl extends BasePurchasingObserver implements IInAppPurchaseApi {

	static final String TAG = "AmazonInAppPurchaseImpl";
	/**
	 * Overwritten by every entry point and read by every response handler; it is the only link
	 * between a request and its answer.
	 */
	public CallbackContext callbackContext;
	public CordovaInterface cordovaInterface;
	
	/**
	 * Filled in when the user id request sent by start succeeds.
	 */
	String userId = null;
	
	/**
	 * Fixed error texts sent to JavaScript, one for each failing SDK status.
	 */
	static final String ItemDataRequestStatus_FAILED = "Item Data Request Failed";
	static final String ItemDataRequestStatus_SUCCESSFUL_WITH_UNAVAILABLE_SKUS = "Item Data Request does not have available SKU";
	static final String PurchaseRequestStatus_FAILED = "Purchase Request Failed";
	static final String PurchaseRequestStatus_INVALID_SKU = "Purchase Request Error: Invalid SKU Error";
	static final String PurchaseRequestStatus_ALREADY_ENTITLED = "Purchase Request Error: Already Entitled";
	static final String PurchaseUpdatesRequestStatus_FAILED = "PurchaseUpdatesRequestStatus_FAILED";
	static final String GetUserRequestStatus_FAILED = "User Request Status Failed";

	/**
	 * Keeps the first callback so a response arriving before start still has somewhere to report;
	 * the Context goes to the SDK observer base class.
	 */
	public AmazonInAppPurchaseImpl(Context context, final CallbackContext callbackContext) {
		super(context);
		this.callbackContext = callbackContext;
	}

	@Override
	public void start(CallbackContext callbackContext, CordovaInterface cordovaInterface) {

		// Registration comes before the first request so that the user id response reaches this
		// object.
		PurchasingManager.registerObserver(this);	// Hook up Amazon in-app billing responder
		PurchasingManager.initiateGetUserIdRequest();
		this.callbackContext = callbackContext;
		this.cordovaInterface = cordovaInterface;
	}

	@Override
	public void getProducts(JSONArray args, CallbackContext callbackContext,
			CordovaInterface cordovaInterface) {
		this.callbackContext = callbackContext;
		this.cordovaInterface = cordovaInterface;

		// args[0] must be an array of SKU strings; if it is missing, the error is reported but an
		// empty item request is still sent.
		JSONArray skus = null;
		try {
			skus = args.getJSONArray(0);
		} catch (JSONException e1) {
			callbackContext.error("JSONException: " + e1);
		}
		
		// Duplicate SKUs collapse in the set, e.g. ["a","a","b"] requests two items.
		Set<String> skuSet = new HashSet<String>();
		ArrayList<String> skuArray = new ArrayList<String>();
		if (skus != null) {
			for (int i = 0; i < skus.length(); i++) {
				try {
					String sku = skus.getString(i);
					// An entry that cannot be read reports an error and is skipped, while the
					// remaining SKUs are still collected.
					skuArray.add(sku);
				} catch (JSONException e1) {
					callbackContext.error("JSONException: " + e1);
				}
			}
		}
		skuSet.addAll(skuArray);
		PurchasingManager.initiateItemDataRequest(skuSet);
		
	}

	@Override
	public void buy(JSONArray args, CallbackContext callbackContext,
			CordovaInterface cordovaInterface) {
		this.callbackContext = callbackContext;
		this.cordovaInterface = cordovaInterface;
		// args[0] is the SKU to buy; the outcome arrives later in onPurchaseResponse.
		String skuId = null;
		try {
			skuId = args.getString(0);
		} catch (JSONException e) {
			this.callbackContext.error("JSONException: " + e);
		}

		PurchasingManager.initiatePurchaseRequest(skuId);
		
	}

	/*
	 * Called when JavaScript wants to confirm the purchase transaction. Only
	 * stores the callback and Cordova interface.
	 * 
	 * @param args A JSONArray containing the product ID
	 * 
	 * @param callback A callback for success or error cases
	 */
	@Override
	public void finishTransaction(JSONArray args, CallbackContext callbackContext, CordovaInterface cordovaInterface) {
		this.callbackContext = callbackContext;
		this.cordovaInterface = cordovaInterface;
	}

	@Override
	public void getPurchases(CallbackContext callbackContext,
			CordovaInterface cordovaInterface) {
		this.callbackContext = callbackContext;
		this.cordovaInterface = cordovaInterface;
		// Offset.BEGINNING asks for every receipt from the start of the user's history, which is
		// how restoreTransactions rebuilds past purchases.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: " + "Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		
		// Only a failure answers JavaScript; on success the id is stored and nothing is sent.
		if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			this.userId = getUserIdResponse.getUserId();
		} else if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.FAILED) {
			callbackContext.error(GetUserRequestStatus_FAILED);
		}
		
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		// Conversion to JSON runs on an AsyncTask background thread, not on the thread that
		// delivered the response.
		new ItemDataAsyncTask().execute(itemDataResponse);
	}
	
	class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		
		@Override
		protected Void doInBackground(ItemDataResponse... params) {						
			
			ItemDataResponse itemDataResponse = params[0];
			JSONArray jsonArray = new JSONArray();
			// SUCCESSFUL_WITH_UNAVAILABLE_SKUS is treated like full success: only the items that
			// came back are listed, and the unavailable SKUs are dropped without notice.
			if(itemDataResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL ||
				itemDataResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS){
				Map<String, Item> itemData = itemDataResponse.getItemData();
				Set<String> allKeys = itemData.keySet();
				for(String key : allKeys){
					Item value = itemData.get(key);
					String sku = value.getSku();
					String title = value.getTitle();
					String description = value.getDescription();
					// Whatever getPrice returns gets a dollar sign in front, e.g. "0.99" becomes
					// "$0.99".
					String price = "$" + value.getPrice();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", sku);
						jsonObject.put("title", title);
						jsonObject.put("description", description);
						jsonObject.put("price", price);
					} catch (JSONException e) {
						callbackContext.error("JSONException: " + e);
						return null;
					}
					jsonArray.put(jsonObject);
				}
				// Result shape: {"productList": [{"id", "title", "description", "price"}, ...]}.
				JSONObject jsonObjectProductList = new JSONObject();
				
				try {
					jsonObjectProductList.put("productList", jsonArray);
				} catch (JSONException e) {
					callbackContext.error("JSONException:" + e);
					return null;
				}						
				callbackContext.success(jsonObjectProductList);						
			}else if(itemDataResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED){
				callbackContext.error(ItemDataRequestStatus_FAILED);
			}
			return null;
		}
	}

	class PurchaseResponseAsyncTask extends AsyncTask<PurchaseResponse, Void, Void>
	{		
		
		@Override
		protected Void doInBackground(PurchaseResponse... params) {
			
			PurchaseResponse purchaseResponse = params[0];
			
			// Success answers {"userId", "receipt"}; the three failure statuses each map to their
			// own error text, and any other status sends nothing.
			if(purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL){
				Receipt receipt = purchaseResponse.getReceipt();
				String userId = purchaseResponse.getUserId();
				try {
					JSONObject retObject = new JSONObject();
					retObject.put("userId", userId);					
					JSONObject receiptJSON = getJSONReceipt(receipt);					
					retObject.put("receipt", receiptJSON);
					callbackContext.success(retObject);					
				} catch (JSONException e) {
					callbackContext.error("JSONException: " + e);
				}
			}else if(purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED){
				callbackContext.error(PurchaseRequestStatus_FAILED);
			}else if(purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU){
				callbackContext.error(PurchaseRequestStatus_INVALID_SKU);
			}else if(purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED){
				callbackContext.error(PurchaseRequestStatus_ALREADY_ENTITLED);
			}
			
			return null;
		}				
	}
	
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		new PurchaseResponseAsyncTask().execute(purchaseResponse);
	}
	
	/**
	 * Builds {itemType, purchaseToken, sku}, plus startDate and endDate when the receipt has a
	 * subscription period. For a receipt without one, or with a missing date, the exception is
	 * caught and printed and the date keys are left out, while the other three keys are still
	 * written.
	 */
	JSONObject getJSONReceipt(Receipt receipt) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		
		String itemTypeStr = receipt.getItemType().toString();
		String purchaseTokenStr = receipt.getPurchaseToken();
		String skuStr = receipt.getSku();
		SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();

		try{
			Date startDate = subscriptionPeriod.getStartDate();
			Date endDate = subscriptionPeriod.getEndDate();				
			
			// Dates use Date.toString, so JavaScript receives the default text form, not a number.
			jsonObject.put("startDate", startDate.toString());
			jsonObject.put("endDate", endDate.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
			jsonObject.put("itemType", itemTypeStr);
			jsonObject.put("purchaseToken", purchaseTokenStr);
			jsonObject.put("sku", skuStr);
		
		
		return jsonObject;
	}
	
	
	class PurchaseUpdateResponseAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Void>
	{			
		@Override
		protected Void doInBackground(PurchaseUpdatesResponse... params) {
			
			PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
		    // Success answers {"userId", "receipts": [...]} with one getJSONReceipt object per
		    // receipt; an empty set gives an empty array.
		    if(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL == purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()){
		        // Return every receipt in the response together with the user id
		        Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
		        String userId = purchaseUpdatesResponse.getUserId();
		        
		        try {
					JSONArray receiptArray = new JSONArray();
					for(Receipt receipt : receipts){						
						JSONObject receiptObject = getJSONReceipt(receipt);						
						receiptArray.put(receiptObject);						
					}
					JSONObject jsonRet = new JSONObject();
					jsonRet.put("userId", userId);
					jsonRet.put("receipts", receiptArray);
					callbackContext.success(jsonRet);
		        } catch (JSONException e) {
					callbackContext.error("JSONException: " + e);
				}
		        
		    }else if(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED == purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()){		    	
		    	callbackContext.error(PurchaseUpdatesRequestStatus_FAILED);
		    }
			return null;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdatesResponse) {
		new PurchaseUpdateResponseAsyncTask().execute(purchaseUpdatesResponse);
	}

	@Override
	public void onDestroy(CordovaInterface cordovaInterface) {
	}

	/**
	 * Purchase results arrive through the observer methods above, so activity results are ignored
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent,
			CordovaInterface cordovaInterface) {
	}


}
