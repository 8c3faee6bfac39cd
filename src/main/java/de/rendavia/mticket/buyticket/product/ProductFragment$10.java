/*
 * Request callback for a price request. On success it passes the price response to the fragment.
 * On error it notifies the fragment before the base error handling runs. When it stops, it clears
 * loading state and shows the content.
 */
package de.rendavia.mticket.buyticket.product;

import android.view.View;

import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.model.cart.PriceResponse;

import app.timetable.ErrorResult;
import app.timetable.ErrorListener;

final class ProductFragment$10 extends RequestTask {
    final ProductFragment fragment;

    ProductFragment$10(ProductFragment productFragment, ErrorListener requestSource) {
        super(requestSource);
        this.fragment = productFragment;
    }

    @Override
    protected final void deliverResult(Object obj) {
        ProductFragment.updatePrice(this.fragment, (PriceResponse) obj);
    }

    @Override
    protected final void onStopped() {
        // Only the request still recorded as the fragment's currentRequest resets shared state, so
        // a superseded request that finishes late leaves a newer request's progress bar and
        // content alone.
        if (this.fragment.currentRequest == this) {
            ProductFragment.resetRequestState(this.fragment);
            this.fragment.updateProgressBar(false, null);
            // contentView can be null here, so it is made visible only when present.
            if (this.fragment.contentView != null) {
                this.fragment.contentView.setVisibility(View.VISIBLE);
            }
        }
        super.onStopped();
    }

    @Override
    protected final void onRequestCancelled() {
        super.onRequestCancelled();
    }

    @Override
    protected final void handleResponse(ErrorResult errorResult) {
        // The fragment is told of the error first, then the base class handles the error result.
        ProductFragment.onRequestError(this.fragment);
        super.handleResponse(errorResult);
    }
}
