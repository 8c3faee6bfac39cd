/*
 * Request callback for a price request tied to an index and its request body. On success the
 * fragment first updates its price, then handles the response together with the original request
 * and index. On error the fragment is notified before base handling. When the current request
 * stops, it clears loading state and shows the content.
 */
package de.rendavia.mticket.buyticket.product;

import android.view.View;

import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.model.cart.PriceRequest;
import de.rendavia.mticket.model.cart.PriceResponse;

import app.timetable.ErrorListener;
import app.timetable.ErrorResult;

final class ProductFragment$2 extends RequestTask {
    final ProductFragment fragment;
    final int index;
    final PriceRequest requestBody;

    ProductFragment$2(ProductFragment productFragment, ErrorListener requestSource, int i, PriceRequest requestBody) {
        super(requestSource);
        this.fragment = productFragment;
        this.index = i;
        this.requestBody = requestBody;
    }

    @Override
    protected final void deliverResult(Object obj) {
        PriceResponse priceResponse = (PriceResponse) obj;
        // updatePrice runs before handlePriceResponse, so the new price is applied before the
        // response is processed with its request and index.
        ProductFragment.updatePrice(this.fragment, priceResponse);
        ProductFragment.handlePriceResponse(this.fragment, this.index, this.requestBody, priceResponse);
    }

    @Override
    protected final void onStopped() {
        // Only the fragment's current request resets state and loading flags; a stale request
        // finishing later leaves them untouched.
        if (this.fragment.currentRequest == this) {
            ProductFragment.resetRequestState(this.fragment);
            this.fragment.setLoading(false);
            this.fragment.updateProgressBar(false, null);
            if (this.fragment.contentView != null) {
                this.fragment.contentView.setVisibility(View.VISIBLE);
            }
        }
        super.onStopped();
    }

    @Override
    protected final void handleResponse(ErrorResult errorResult) {
        ProductFragment.onRequestError(this.fragment);
        super.handleResponse(errorResult);
    }
}
