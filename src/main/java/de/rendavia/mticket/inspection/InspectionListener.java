package de.rendavia.mticket.inspection;

/**
 * Told while one of the customer's tickets is being inspected; purchases wait for it.
 */
public interface InspectionListener {
    void onTicketInspectionInProgress(InspectionInfo info);
}
