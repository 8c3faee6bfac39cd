/*
 * Binds each credit entry to a row showing its name, its credit text and a description line. A
 * product list is read alongside the entries, so the product at a position must belong to the
 * entry at that same position. A category tree decides whether that product can be bought in the
 * shop. When it cannot, the description is replaced by a hint that starts with an info badge icon.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.timetable.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.credit.CreditEntry;
import de.rendavia.mticket.model.product.Product;


import java.util.List;

public final class CreditListAdapter extends ArrayAdapter<CreditEntry> {

    /**
     * Layout inflated for each new row; the super constructor receives 0 because getView inflates
     * rows itself.
     */
    private final int layoutResId;
    /**
     * Indexed by row position alongside the entries; an element may be null, and getView treats a
     * null product as not purchasable.
     */
    private final List<Product> metas;
    private final List<CategoryNode2> ticketFilters;

    public CreditListAdapter(final Context context, final int layoutResId, final List<CreditEntry> items, final List<Product> metas, final List<CategoryNode2> ticketFilters) {
        super(context, 0, items);
        this.metas = metas;
        this.layoutResId = layoutResId;
        this.ticketFilters = ticketFilters;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view is reused only if its tag is a ViewHolder; anything else gets a freshly
        // inflated row, so the cast below cannot fail.
        final Object tag = view == null ? null : view.getTag();
        if (!(tag instanceof ViewHolder)) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new ViewHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) tag;
        }

        final CreditEntry item = getItem(position);
        final Product product = metas.get(position);

        holder.leftText.setText(item.getName());
        holder.rightText.setText(item.getCreditText());

        CharSequence msg = item.getDescription();
        // A null product, or one whose identifier is absent from the category tree, counts as not
        // purchasable here, and the entry's own description is dropped in favour of a hint.
        if (product == null || !CategoryTreeUtils.containsProductIdentifier(ticketFilters, product.getProductIdentifier())) {
            final CharSequence infoText;
            if (product != null && product.isPurchasableViaTimetable()) {
                infoText = getContext().getText(R.string.tickeos_credit_notpurchasable_timetable_hint);
            } else {
                infoText = getContext().getText(R.string.tickeos_credit_notpurchasable_hint);
            }
            // The leading "(i)" is three characters that the ImageSpan below covers with the badge
            // drawable; the space keeps the icon apart from the hint text.
            SpannableString ss = new SpannableString("(i) " + infoText);
            msg = ss;
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.tickeos_ic_badge_info);
            int h = getContext().getResources().getDimensionPixelSize(R.dimen.tickeos_text_badge_size);
            // ImageSpan needs drawable bounds; a square of the badge dimension keeps the icon
            // matched to the text size.
            d.setBounds(0, 0, h, h);
            ImageSpan span = new ImageSpan(d);
            ss.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // An empty description hides the line entirely, and the text is cleared too so a recycled
        // row keeps no stale content.
        if (!TextUtils.isEmpty(msg)) {
            holder.descriptionText.setText(msg);
            holder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionText.setText("");
            holder.descriptionText.setVisibility(View.GONE);
        }
        return view;
    }

    static final class ViewHolder {
        TextView descriptionText;
        TextView rightText;
        TextView leftText;
        final CreditListAdapter adapter;

        public ViewHolder(CreditListAdapter owner, View view) {
            adapter = owner;

            leftText = ((TextView) view.findViewById(R.id.tv_left));
            rightText = (TextView) view.findViewById(R.id.tv_right);
            descriptionText = (TextView) view.findViewById(R.id.tv_description);
        }
    }
}
