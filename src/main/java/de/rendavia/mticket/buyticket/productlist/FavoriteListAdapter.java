/*
 * Binds favorite items to rows of a draggable list, reusing each row's text views through a holder
 * stored in the view tag. Each row shows the item's name. It shows a description line only when a
 * product descriptor built from the item supplies one, and collapses that line otherwise.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.timetable.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rendavia.mticket.model.ProductDescriptor;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.view.draggablelistview.DraggableListAdapter;


import java.util.ArrayList;

public final class FavoriteListAdapter extends DraggableListAdapter<FavoriteItem> {

    public FavoriteListAdapter(Context context, ArrayList<FavoriteItem> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FavoriteViewHolder holder;
        final FavoriteItem item = getItem(position);
        // Rows are recycled. A row is inflated and gets a new holder as its tag only when no
        // convertView is passed, and a recycled row brings its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_favoritelist_row, parent, false);
            holder = new FavoriteViewHolder();
            holder.name = convertView.findViewById(R.id.tickeos_fav_name);
            holder.description = convertView.findViewById(R.id.tickeos_fav_description);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }

        if ((item != null) && (holder != null)) {
            holder.name.setText(item.getName());
            if (holder.description != null) {
                final ProductDescriptor productDescriptor = ProductDescriptor.from(item);
                boolean hasDescription = productDescriptor != null && productDescriptor.getDescription() != null;
                if (hasDescription) {
                    holder.description.setText(productDescriptor.getDescription());
                }
                // Visibility is set on every bind, not only when hiding. A recycled row that hid
                // its description shows it again for an item that has one, and the reverse.
                holder.description.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
            }
        }
        return convertView;
    }

    private class FavoriteViewHolder {
        TextView name;
        TextView description;
    }
}
