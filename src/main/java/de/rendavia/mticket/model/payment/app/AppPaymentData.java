package de.rendavia.mticket.model.payment.app;

/**
 * Payment that an app on the device completes (e.g. "mobile_pay", "google_pay").
 */
public class AppPaymentData {
    private String type;

    public String getType() {
        return type;
    }
}
