/*
 * Callback a FingerprintAuthDialog uses to report a successful scan.
 */
package de.rendavia.mticket.fragment.login.purchase;

public interface FingerprintAuthListener {
    void onAuthenticated(FingerprintAuthDialog dialog);
}
