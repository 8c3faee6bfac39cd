package de.rendavia.mticket.inspection;

/**
 * A ticket inspection that runs on one of the customer's tickets: the ticket's purchase id.
 */
public final class InspectionInfo {
    private final String purchaseId;

    public InspectionInfo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
