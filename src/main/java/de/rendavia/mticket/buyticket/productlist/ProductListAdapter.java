/*
 * Feeds a RecyclerView with a flat list of category and product nodes, choosing a row holder per
 * node type and playing a slide-in animation each time a row is bound. getItemViewType maps
 * CategoryNode to 1, ProductNode to 0 and anything else to -1, and onCreateViewHolder turns those
 * codes into category, product and empty holders. Each holder receives this adapter as its click
 * listener, so taps come back to onItemClick, which forwards categories and products to the two
 * handlers. Every click resets the direction to right-sliding, so a left slide holds only until
 * the next tap.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.timetable.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.model.category.CategoryNode;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.ProductNode;
import de.rendavia.mticket.model.category.core.Category;


import java.util.Collections;
import java.util.List;

public final class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemClickListener {

    private final ProductClickHandler productSelectListener;
    /**
     * Null until setItems or clearItems is called, and getItemCount treats null as zero rows;
     * setItems stores the caller's list by reference.
     */
    private List<CategoryNode2> items;
    /**
     * Read on every onBindViewHolder, so a change affects rows bound afterwards, not rows already
     * on screen.
     */
    private boolean slideInLeft = false;
    private CategoryClickHandler categoryListener;

    /**
     * Constructor.
     *
     * @param productSelectListener Listener for selecting of products.
     * @param categoryListener      Listener for selecting of categories.
     */
    ProductListAdapter(final ProductClickHandler productSelectListener,
                       CategoryClickHandler categoryListener) {
        this.productSelectListener = productSelectListener;
        this.categoryListener = categoryListener;
    }

    /**
     * Sets the animation direction.
     *
     * @param slideInLeft true if animation should go to left
     */
    final void setSlideInLeft(final boolean slideInLeft) {
        this.slideInLeft = slideInLeft;
    }

    /**
     * Set new list of items. The previously set list will be dropped.
     *
     * @param items List of items to show.
     */
    final void setItems(@NonNull final List<CategoryNode2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, which also empties the list object the caller passed to
     * setItems; with no list yet, an empty list is installed so later calls see a non-null list.
     */
    final void clearItems() {
        if (items != null) {
            items.clear();
        } else {
            items = Collections.emptyList();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Codes come from getItemViewType: 0 product, 1 category, any other value (-1) an empty
        // row.
        if (viewType == 0) {
            // the product row layout is looked up by name
            final View view = layoutInflater.inflate(
                    parent.getResources().getIdentifier(
                            "fragment_productlist_row", "layout", parent.getContext().getPackageName()),
                    parent,
                    false
            );
            return new ProductViewHolder(view);
        } else if (viewType == 1) {
            final View view = layoutInflater.inflate(R.layout.fragment_productlist_category_row_button,
                    parent,
                    false
            );
            return new CategoryViewHolder(view);
        } else {
            final View view = layoutInflater.inflate(R.layout.empty_layout,
                    parent,
                    false
            );
            return new EmptyViewHolder(view);
        }
    }

    /**
     * Example: a CategoryNode at position 3 yields 1 and thus a CategoryViewHolder; a node of
     * another subtype yields -1 and an EmptyViewHolder.
     */
    @Override
    public int getItemViewType(final int position) {
        final CategoryNode2 item = items.get(position);

        if (item instanceof CategoryNode) {
            return 1;
        } else if (item instanceof ProductNode) {
            return 0;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final CategoryNode2 item = items.get(position);

        // Every holder created above implements BindableHolder, so this check only matters for
        // other holder types.
        if (holder instanceof BindableHolder) {
            ((BindableHolder) holder).bind(this, item);
        }

        // animate creation
        final View view = holder.itemView;
        // Runs on every bind, including rebinds of recycled rows while scrolling, not only on
        // first display.
        if (slideInLeft) {
            view.startAnimation(
                    AnimationUtils.loadAnimation(view.getContext(), R.anim.list_element_slide_in_left)
            );
        } else {
            view.startAnimation(
                    AnimationUtils.loadAnimation(view.getContext(), R.anim.list_element_slide_in_right)
            );
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Sets the animation to slide in from the right before notifying, so the next list animates
     * that way unless setSlideInLeft is called again. For a product, the category handler is told
     * first with a null category and true, then the product handler gets the node.
     */
    @Override
    public void onItemClick(final CategoryNode2 categoryNode) {
        slideInLeft = false;
        if (categoryNode instanceof CategoryNode) {
            final Category topLevelCategory = ((CategoryNode) categoryNode).getCategory();
            categoryListener.onCategorySelected(topLevelCategory, false);
        } else if (categoryNode instanceof ProductNode) {
            categoryListener.onCategorySelected(null, true);
            productSelectListener.onProductSelected((ProductNode) categoryNode);
        }
    }
}
