/*
 * Stand-in of the old Amazon in-app purchasing API (com.amazon.inapp.purchasing), which no
 * registry serves: only the members this app uses. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
    public enum PurchaseRequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
    }

    private final String requestId;
    private final PurchaseRequestStatus status;
    private final Receipt receipt;
    private final String userId;

    PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt, String userId) {
        this.requestId = requestId;
        this.status = status;
        this.receipt = receipt;
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getUserId() {
        return userId;
    }
}
