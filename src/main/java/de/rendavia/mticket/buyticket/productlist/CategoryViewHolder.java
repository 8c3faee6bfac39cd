/*
 * Shows one category row: the category's name, plus its description only when that text is
 * non-empty, and forwards a tap on the whole row to the listener with the bound node. Views are
 * looked up once in the constructor and reused by every bind, so bind must reset each view it may
 * have changed for an earlier item.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.timetable.R;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.model.category.CategoryNode;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.core.Category;


/**
 * View holder of a category row, used by {@link ProductListAdapter}.
 */
public final class CategoryViewHolder extends RecyclerView.ViewHolder implements BindableHolder {
    private TextView nameView;

    private TextView descriptionView;

    private View itemView;

    /**
     * Construct new CategoryViewHolder.
     *
     * @param view the row view.
     */
    CategoryViewHolder(@NonNull final View view) {
        super(view);
        itemView = view;
        nameView = (TextView) view.findViewById(R.id.tickeos_product_list_entry_name);
        descriptionView = (TextView) view.findViewById(R.id.tickeos_category_discription_text);
    }

    @Override
    public final void bind(final ItemClickListener listener, final CategoryNode2 item) {
        // The cast assumes only CategoryNode items reach this holder, which holds because the
        // adapter gives view type 1 only to CategoryNode.
        final Category category = ((CategoryNode) item).getCategory();
        nameView.setText(category.getName());

        // Null and "" both hide the description; clearing the text as well keeps a recycled holder
        // from keeping the previous category's description.
        if (category.getDescription() != null && !category.getDescription().equals("")) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(category.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
            descriptionView.setText(null);
        }

        // Replaced on every bind, so a click reports the item currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onItemClick(item);
            }
        });

    }
}
