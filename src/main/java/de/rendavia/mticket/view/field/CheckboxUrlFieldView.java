package de.rendavia.mticket.view.field;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;

/**
 * A checkbox whose label links to a page (terms and conditions, privacy): a tap on the label opens
 * the content's "url" in the browser, a tap elsewhere on the row toggles the box.
 */
public final class CheckboxUrlFieldView extends CheckboxFieldView {

    public CheckboxUrlFieldView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {
        BaseFieldHolder holder = super.createView(inflater, attribute);
        if (attribute.getContent().has("url") && holder.getLabelView() != null) {
            final String url = attribute.getContent().get("url").getAsString();
            holder.getLabelView().setPaintFlags(holder.getLabelView().getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
            holder.getLabelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogCat.w("CheckboxUrlFieldView", "no browser for " + url);
                    }
                }
            });
        }
        return holder;
    }
}
