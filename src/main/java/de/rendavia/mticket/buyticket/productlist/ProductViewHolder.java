/*
 * Shows one product row with the base product's ticket name and, when it has visible characters,
 * its description; a tap on the row is forwarded to the listener with the bound node. When the
 * node has no base product, an error is logged and the row gets an empty name and a hidden
 * description. The price view is emptied on each bind and hidden when a base product exists. bind
 * also calls BackendManager.sync for each row with a base product.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.timetable.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.ProductNode;


/**
 * View holder of a product row, used by {@link ProductListAdapter}.
 */
public final class ProductViewHolder extends RecyclerView.ViewHolder implements BindableHolder {
    /**
     * Package-private views, found once in the constructor and rewritten by every bind.
     */
    TextView priceView;
    TextView descriptionView;
    TextView nameView;
    View itemView;

    /**
     * Construct new ProductViewHolder.
     *
     * @param itemView the row view.
     */
    ProductViewHolder(@NonNull final View itemView) {
        super(itemView);
        this.itemView = itemView;
        nameView = (TextView) itemView.findViewById(R.id.tickeos_product_list_entry_name);
        descriptionView = (TextView) itemView.findViewById(R.id.tickeos_product_list_entry_description);
        priceView = (TextView) itemView.findViewById(R.id.tickeos_product_list_entry_price);
    }

    @Override
    public final void bind(final ItemClickListener listener, final CategoryNode2 item) {
        String name = "";
        String description = "";

        // Assumes a ProductNode; the adapter gives view type 0, and so this holder, only to
        // ProductNode items.
        final ProductNode node = (ProductNode) item;
        // Set the product name and description
        if (node.getBaseProduct() != null) {
            final Product product = node.getBaseProduct();
            name = product.getTicketName();
            description = product.getTicketDescription();

            // Runs on every bind of such a row, so scrolling through the list calls it repeatedly.
            BackendManager.sync();

            priceView.setText("");
            priceView.setVisibility(View.GONE);
        } else {
            LogCat.e("ProductListRecyclerViewAdapter.ProductViewHolder",
                    "There ain't no content without a matching product identifier. Compare product_identifier of categories part in ProductResponse and identifier of products part in ProductResponse.");
        }
        nameView.setText(name);
        // isGraphic is false for "" and whitespace-only text, so in the missing-product case the
        // description, still "", is hidden.
        if (TextUtils.isGraphic(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        priceView.setText("");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onItemClick(item);
            }
        });
    }
}
