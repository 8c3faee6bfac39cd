/*
 * Shows a line of text between a form's fields and never writes anything into the form's JSON.
 */
package de.rendavia.mticket.view.field;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import app.timetable.R;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;

/**
 * Display type "display_headline": the label as a headline between a form's fields. It sends
 * nothing.
 */
public final class HeadlineFieldView extends BaseFieldView {

    public HeadlineFieldView(LayoutFieldView layoutField) {
        // Not clickable, so a tap on the headline calls nothing.
        super(layoutField, false);
    }

    @Override
    protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {
        TextInputHolder holder = new TextInputHolder((ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_headline, getLayoutField(), false));
        // The attribute's value, when present, is shown in place of its label.
        holder.setLabelText(attribute.getValue() != null ? attribute.getValue() : attribute.getLabel());
        return holder;
    }

    /**
     * Without this override the base method would put the headline's value, when it has one, into
     * the form's JSON.
     */
    @Override
    public void putJsonValue(JsonObject json, boolean ignoreLocalErrors, boolean forFavourite) {
        // a headline has no value
    }
}
