/*
 * Stand-in of the old Amazon in-app purchasing API (com.amazon.inapp.purchasing), which no
 * registry serves: only the members this app uses. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;
    private final String userId;

    PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts,
            Set<String> revokedSkus, String userId) {
        this.requestId = requestId;
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }

    public String getUserId() {
        return userId;
    }

    public Offset getOffset() {
        // Always BEGINNING here, while the Amazon API gives the offset from which the next
        // purchase-updates request continues.
        return Offset.BEGINNING;
    }
}
