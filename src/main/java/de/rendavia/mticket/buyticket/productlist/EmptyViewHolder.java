/*
 * Holder for nodes that are neither categories nor products; it shows an empty layout and its bind
 * does nothing, so no click listener is set.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.model.category.CategoryNode2;

public final class EmptyViewHolder extends RecyclerView.ViewHolder implements BindableHolder {
    EmptyViewHolder(@NonNull final View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final ItemClickListener listener, final CategoryNode2 item) {
        // no setup required
    }
}
