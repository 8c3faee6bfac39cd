/*
 * Fills the products widget list from the items stored for it. Each data refresh requests a
 * backend sync and then reads all stored items ordered by their position column. Each row shows
 * the item's title, an optional styled description and a buy button, and gets a fill-in intent
 * whose extras identify the item for ProductsAppWidgetProvider.onItemClick.
 */
package de.rendavia.mticket.services.widget;

import app.timetable.R;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.RemoteViews;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.widget.WidgetData;
import de.rendavia.mticket.model.widget.WidgetItem;


import java.util.Collections;
import java.util.List;

/**
 * Generate RemoteViews that shows the products cached in database.
 */
public class ProductsRemoteViewsFactory extends BaseRemoteViewsFactory {

    private static final String TAG = ProductsRemoteViewsFactory.class.getSimpleName();

    /**
     * Field initializers run after the super constructor, so mContext is already set here.
     */
    private final AppWidgetItemPeer mDataPeer = new AppWidgetItemPeer(mContext);
    /**
     * Null until onDataSetChanged runs; getCount and getViewAt read it.
     */
    private List<WidgetItem> mData;

    public ProductsRemoteViewsFactory(Context context, AppWidgetPeer peer, WidgetData data) {
        super(context, peer, data);
    }

    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();

        // Trigger a backend sync
        BackendManager.sync();
        mData = mDataPeer.queryAll(null, true, "position");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        final RemoteViews rv = super.getViewAt(position);
        // position indexes the list loaded in the last onDataSetChanged, and the base call has
        // already chosen the layout by size.
        final WidgetItem item = mData.get(position);
        
        // Titel
        rv.setTextViewText(R.id.tv_title, item.getTitle());

        // Beschreibung
        if(item.getDescription() != null) {
        	SpannableString descString  = new SpannableString(item.getDescription());
        	// Both spans cover the whole text: the shared relative-size span shrinks it to 0.78
        	// and the color span from the base class tints it.
        	descString.setSpan(SPAN_DESC, 0, descString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	descString.setSpan(mSpanTextDesc, 0, descString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	rv.setTextViewText(R.id.tv_description, descString);
            rv.setViewVisibility(R.id.tv_description, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.tv_description, View.GONE);
        }


        // Status ausblenden
        rv.setTextViewText(R.id.tv_status, null);
        // Product rows never show a status, and the buy button is always visible.
        rv.setViewVisibility(R.id.tv_status, View.GONE);
        rv.setViewVisibility(R.id.img_status, View.GONE);
        rv.setViewVisibility(R.id.btn_buy, View.VISIBLE);

        final Intent intent = new Intent();
        intent.putExtra(ProductsAppWidgetProvider.EXTRA_ITEM_TYPE, item.getType());
        // Only one identifying extra is set per row: the favorite id for type 2, the top seller id
        // for type 3, and otherwise the product identifier string, which onItemClick parses back.
        if (item.getType() == 2) {
            intent.putExtra(ProductsAppWidgetProvider.EXTRA_OBJECT_ID, item.getFavoriteId());
        } else if (item.getType() == 3) {
            intent.putExtra(ProductsAppWidgetProvider.EXTRA_OBJECT_ID, item.getTopSellerId());
        } else {
            intent.putExtra(ProductsAppWidgetProvider.EXTRA_OBJECT_IDENTIFIER, item.getProductIdentifier().getIdentifier());
        }
        intent.putExtra(ProductsAppWidgetProvider.EXTRA_DATA, item.getExtraData());
        // The fill-in intent is merged into the list's click template when the row is tapped.
        rv.setOnClickFillInIntent(R.id.tickeos_widget_listrow, intent);

        return rv;
    }
}
