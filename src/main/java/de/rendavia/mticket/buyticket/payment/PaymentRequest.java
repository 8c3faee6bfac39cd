/*
 * Payment request task which, when it stops, clears its fragment's pendingRequest and calls
 * onRequestReset, but only if it is still the task being tracked, so a task that was replaced
 * leaves its successor alone.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.RequestTask;

import app.timetable.ErrorListener;

public abstract class PaymentRequest<T> extends RequestTask<T> {
    final BasePaymentFragment fragment;

    protected PaymentRequest(BasePaymentFragment basePaymentFragment, ErrorListener errorListener) {
        super(errorListener);
        fragment = basePaymentFragment;
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        if (this == fragment.pendingRequest) {
            fragment.pendingRequest = null;
            fragment.onRequestReset();
        }
    }
}
