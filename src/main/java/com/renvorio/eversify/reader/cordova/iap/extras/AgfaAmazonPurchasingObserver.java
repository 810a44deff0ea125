/*
 * Receives the asynchronous results of Amazon in-app purchasing requests for the user id, item
 * data, purchases and purchase updates, and turns each one into a single success or error call on
 * the Cordova CallbackContext given at construction. A successful user-id response stores the user
 * and request ids in fields. Later handlers only log those stored ids beside the ids in their own
 * responses, so the ids can be compared. Each error path sends one of the fixed message strings
 * below as its payload. All handlers report to the same shared context.
 */
package com.renvorio.eversify.reader.cordova.iap.extras;

import android.content.Context;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;

public class AgfaAmazonPurchasingObserver extends BasePurchasingObserver {
static final String TAG = "AgfaAmazonPurchasingObserver";
	
	/**
	 * These strings are passed as-is to callbackContext.error, so the callback receives exactly
	 * this text; editing one changes what the caller sees.
	 */
	static final String PurchaseRequestStatus_INVALID_SKU =  "Purchase Request Error: Invalid SKU Error";
	static final String PurchaseRequestStatus_FAILED =  "Purchase Request Failed";
	static final String PurchaseRequestStatus_ALREADY_ENTITLED =  "Purchase Request Error: Already Entitled";
	
	static final String ItemDataRequestStatus_SUCCESSFUL_WITH_UNAVAILABLE_SKUS =  "Item Data Request does not have available SKU";
	static final String ItemDataRequestStatus_FAILED =  "Item Data Request Failed";
	
	static final String GetUserRequestStatus_FAILED =  "User Request Status Failed";

	/**
	 * Unlike the other messages, this one is the same text as the constant's name.
	 */
	static final String PurchaseUpdatesRequestStatus_FAILED =  "PurchaseUpdatesRequestStatus_FAILED";

	
	/**
	 * Every response handler reports through this one context; it is assigned once in the
	 * constructor and never replaced.
	 */
	public final CallbackContext callbackContext;

	/**
	 * Set only by a SUCCESSFUL user-id response; both fields stay null until then and are
	 * otherwise only read for logging.
	 */
	String userId;
	String requestId;

	public AgfaAmazonPurchasingObserver(final Context activityContext, CallbackContext callbackContext) {
		super(activityContext);
		this.callbackContext = callbackContext;
	}

	/**
	 * When invoked, the corresponding purchasing request has completed, and the result is
	 * contained in the response. Use the {@link GetUserIdResponse#getUserIdRequestStatus()}
	 * method to determine if the request was successful or not.
	 */
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse );
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus() );

		// A status other than SUCCESSFUL or FAILED matches neither branch, so the callback gets no
		// reply.
		if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdRequestStatus.SUCCESSFUL) {
		
			this.userId = getUserIdResponse.getUserId();
			this.requestId = getUserIdResponse.getRequestId();
		
			
			// No payload is sent; the user id stays only on this object.
			callbackContext.success();
			
		} else if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdRequestStatus.FAILED) {
			callbackContext.error(GetUserRequestStatus_FAILED);
		
		}
	}

	/**
	 * When invoked, the corresponding purchasing request has completed, and the result is
	 * contained in the response. Use the {@link ItemDataResponse#getItemDataRequestStatus()}
	 * method to determine if the request was successful or not.
	 */
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		Log.v(TAG, "itemDataResponse: " + itemDataResponse);
		if (ItemDataRequestStatus.SUCCESSFUL == itemDataResponse.getItemDataRequestStatus()) {
			
			// These values are only logged; success() below sends none of them back to the caller.
			final Map<String, Item> itemData = itemDataResponse.getItemData();
			final String requestId = itemDataResponse.getRequestId();
			final Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
			
			
			Log.v(TAG, "this.requestId: " +this.requestId + ", requestId: " + requestId);
			Log.v(TAG, "itemData: " +itemData);
			Log.v(TAG, "unavailableSkus: " +unavailableSkus);
			
			callbackContext.success();
		} else if (ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS == itemDataResponse.getItemDataRequestStatus()) {

			// A response with some unavailable SKUs is reported as an error rather than a partial
			// success.
			callbackContext.error(ItemDataRequestStatus_SUCCESSFUL_WITH_UNAVAILABLE_SKUS);
			
		} else if (ItemDataRequestStatus.FAILED == itemDataResponse.getItemDataRequestStatus()) {
			
			callbackContext.error(ItemDataRequestStatus_FAILED);
			
		}
	}

	/**
	 * When invoked, the corresponding purchasing request has completed, and the result is
	 * contained in the response. Use the {@link PurchaseResponse#getPurchaseRequestStatus()}
	 * method to determine if the request was successful or not.
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		Log.v(TAG, "purchaseResponse: " + purchaseResponse);

		// Four statuses are handled; any other status leaves the callback unanswered.
		if (purchaseResponse.getPurchaseRequestStatus() == PurchaseRequestStatus.SUCCESSFUL) {
			final Receipt receipt = purchaseResponse.getReceipt();
			final String requestId = purchaseResponse.getRequestId();
			// This local shadows the field, and the log below prints both so they can be compared.
			final String userId = purchaseResponse.getUserId();

			Log.v(TAG, "receipt: " + receipt);
			Log.v(TAG, "this.requestId: " + this.requestId + ", requestId: " + requestId);
			Log.v(TAG, "this.userId: " + this.userId + ", userId: " + userId);
			
			callbackContext.success();
			
		} else if (purchaseResponse.getPurchaseRequestStatus() == PurchaseRequestStatus.FAILED) {
			
			callbackContext.error(PurchaseRequestStatus_FAILED);
			
		} else if (purchaseResponse.getPurchaseRequestStatus() == PurchaseRequestStatus.INVALID_SKU) {
			
			callbackContext.error(PurchaseRequestStatus_INVALID_SKU);
			
		}else if (purchaseResponse.getPurchaseRequestStatus() == PurchaseRequestStatus.ALREADY_ENTITLED) {
		
			callbackContext.error(PurchaseRequestStatus_ALREADY_ENTITLED);
				
		
		}
	}

	/**
	 * When invoked, the corresponding purchase updates request has completed, and the result is
	 * contained in the response. Use the {@link PurchaseUpdatesResponse#getPurchaseUpdatesRequestStatus()}
	 * method to determine if the request was successful or not.
	 */
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Log.v(TAG, "purchaseUpdatesResponse: " + purchaseUpdatesResponse);
	
		// Only SUCCESSFUL and FAILED produce a reply; the offset, receipts and revoked SKUs are
		// logged but not returned.
		if (PurchaseUpdatesRequestStatus.SUCCESSFUL == purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
			final Offset offset = purchaseUpdatesResponse.getOffset();
			final Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
			final String requestId = purchaseUpdatesResponse.getRequestId();
			final Set<String> revokedSkues = purchaseUpdatesResponse.getRevokedSkus();
			final String userId = purchaseUpdatesResponse.getUserId();
		
			Log.v(TAG, "offset: " + offset);
			Log.v(TAG, "receipts: " + receipts);
			Log.v(TAG, "requestId: " + requestId + ", this.requestId: " + this.requestId);
			Log.v(TAG, "revokedSkues: " + revokedSkues);
			Log.v(TAG, "userId: " + userId + ", this.userId: " + this.userId);
			
		
			callbackContext.success();
			
		}
		else {
			if (PurchaseUpdatesRequestStatus.FAILED == purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {

				callbackContext.error(PurchaseUpdatesRequestStatus_FAILED);
			}
		}
	}

	/**
	 * Only logs the sandbox flag; it never calls the callback context.
	 */
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		 Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode );
	}

	
	
	 	
}
