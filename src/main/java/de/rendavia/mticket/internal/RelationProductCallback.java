/*
 * Adapts a product request started by TickeosLibraryManager.loadRelationProduct to the caller's
 * relation callback. A loaded ProductHolder becomes a TICKeosMobileShopRelationProduct, and an
 * error response becomes a readable message. In both outcomes the caller's relation data object is
 * passed back unchanged.
 */
package de.rendavia.mticket.internal;

import android.content.Context;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.TICKeosMobileShopRelationData;
import de.rendavia.mticket.TICKeosMobileShopRelationProduct;
import de.rendavia.mticket.TickeosLibraryRelationProductRequestCallback;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.ProductHolder;
import de.rendavia.mticket.request.HttpResponseStatus;

import app.timetable.ErrorResult;

final class RelationProductCallback
        extends RequestTask<ProductHolder> {
    private final ExternalProductIdentifier relation;
    private final TICKeosMobileShopRelationData data;
    private final TickeosLibraryRelationProductRequestCallback callback;
    private final Context context;

    RelationProductCallback(Context context,
                            ExternalProductIdentifier relation,
                            TICKeosMobileShopRelationData data,
                            TickeosLibraryRelationProductRequestCallback callback) {
        super(null, null);
        this.relation = relation;
        this.data = data;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected final void deliverResult(ProductHolder holder) {
        // The product carries the ref, path and service of the identifier the caller gave, not
        // those of the request's copy, whose service is empty.
        TICKeosMobileShopRelationProduct product = new TICKeosMobileShopRelationProduct(holder.getProduct(),
                this.relation.getRef(),
                this.relation.getPath(),
                this.relation.getService());

        this.callback.onRelationProductLoaded(this.data, product);
    }

    @Override
    protected final void handleResponse(ErrorResult result) {
        HttpResponseStatus status = result.getResponse().getStatus();
        // The error text comes from ErrorDialog for the response's HTTP status; no dialog is shown
        // here.
        CharSequence errorMessage = ErrorDialog.getErrorMessage(this.context, status, null);

        this.callback.onRelationProductDownloadFailed(this.data, errorMessage);
    }

    @Override
    protected final void onStopped() {
        super.onStopped();
    }
}
