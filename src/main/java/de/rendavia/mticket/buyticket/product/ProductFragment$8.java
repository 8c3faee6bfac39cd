/*
 * Request callback for loading the product. On success it stores the product holder and its root
 * node in the fragment, then configures and shows the root's options. If the fragment is
 * restoring, it reapplies the saved cart product, then refreshes the options menu and views. When
 * it stops, it resets product state, hides the progress and error views and shows the content.
 */
package de.rendavia.mticket.buyticket.product;

import android.view.View;

import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.model.product.ProductHolder;

import app.timetable.ErrorListener;

final class ProductFragment$8 extends RequestTask {
    final ProductFragment fragment;

    ProductFragment$8(ProductFragment productFragment, ErrorListener requestSource) {
        super(requestSource);
        this.fragment = productFragment;
    }

    @Override
    protected final void deliverResult(Object obj) {
        this.fragment.productHolder = (ProductHolder) obj;
        this.fragment.rootNode = this.fragment.productHolder.getRootNode();
        // A holder without a root node skips option setup but still updates the menu and views.
        if (this.fragment.rootNode != null) {
            ProductFragment.configureNode(this.fragment, this.fragment.rootNode);
            ProductFragment.showOptions(this.fragment, this.fragment.rootNode);
        }
        // The cart product is applied only when restoring, and only after the root node's options
        // have been set up.
        if (this.fragment.restoring && this.fragment.cartProduct != null) {
            ProductFragment.applyCartProduct(this.fragment, this.fragment.cartProduct);
        }
        this.fragment.mActivity.invalidateOptionsMenu();
        this.fragment.updateViews();
    }

    @Override
    protected final void onStopped() {
        // Product loads are tracked in currentProductRequest, separate from the currentRequest
        // used by price requests, so one kind never resets the other's state.
        if (this.fragment.currentProductRequest == this) {
            ProductFragment.resetProductState(this.fragment);
            this.fragment.updateProgressBar(false, null);
            if (this.fragment.contentView != null) {
                this.fragment.contentView.setVisibility(View.VISIBLE);
            }
            this.fragment.setLoading(false);
            this.fragment.errorView.setVisibility(View.GONE);
        }
        super.onStopped();
    }
}
