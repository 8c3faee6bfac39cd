/*
 * Binds a read-only field from the attribute's JSON content. bindField runs the label, "text" and
 * "additional_info" binders first, then applyVisibility. applyVisibility reads the hasGraphicText
 * and hasText flags those binders set to decide which views show and how the value is aligned.
 * Subclasses that override a binder must set the matching flag, or the layout will not adapt.
 * Later values arrive through onInputChanged, which redraws through showState. The optional "html"
 * content flag switches value text to HTML rendering. Storing JSON and handling clicks depend
 * entirely on a behavior injected through setBehavior.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;
import de.rendavia.mticket.view.revoke.FieldBehavior;

/**
 * Read-only field that shows the attribute value as a label and/or the "text" key as a value.
 * Writing JSON and handling clicks are delegated to an optional FieldBehavior.
 */
public class ViewTypeDisplayText extends BaseFieldView implements AuthorizableViewType {

    /**
     * Set true by bindText and onInputChanged, and nothing here sets it back to false.
     */
    protected boolean    hasText;
    /**
     * Set true by bindGraphicText or a subclass override when a label was written.
     */
    protected boolean    hasGraphicText;
    /**
     * Null until setBehavior is called. While null, putJsonValue writes nothing and clicks do
     * nothing.
     */
    private   FieldBehavior behavior;

    public ViewTypeDisplayText(LayoutFieldView parentView) {
        super(parentView, true);
    }

    @Override
    protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {

        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_display, getLayoutField(), false);
        TextInputHolder holder = new TextInputHolder(parent);
        bindField(holder, attribute);
        return holder;
    }

    protected final void bindField(TextInputHolder holder, Attribute attribute) {

        // The binders must run before applyVisibility, because it reads the flags they set.
        bindGraphicText(holder, attribute);
        bindText(holder, attribute);
        bindAdditionalInfo(holder, attribute);

        applyVisibility(holder);
    }

    protected void bindGraphicText(BaseFieldHolder holder, Attribute attribute) {

        // TextUtils.isGraphic rejects whitespace-only text, so a value of "   " leaves the label
        // unset and hasGraphicText false.
        if (attribute.getValue() != null && TextUtils.isGraphic(attribute.getValue())) {
            holder.setLabelText(attribute.getValue());
            hasGraphicText = true;
        }
    }

    protected void bindText(BaseFieldHolder holder, Attribute attribute) {

        JsonObject json = attribute.getContent();
        // A missing or JSON-null "text" leaves the value view untouched and hasText false.
        if (json.has("text")) {
            JsonElement item = json.get("text");
            if (!GsonProvider.isNullOrJsonNull(item)) {

                // When "html" is true, markup is parsed, so "<b>5</b>" shows a bold 5.
                if (isHtml()) {
                    @SuppressWarnings("deprecation") final Spanned spanned = Html.fromHtml(item.getAsString());
                    holder.setValueText(spanned);
                } else {
                    holder.setValueText(item.getAsString());
                }
                hasText = true;
            }
        }
    }

    protected final void applyVisibility(BaseFieldHolder holder) {

        // There are three cases. A label with no text shows only the label. Text with no label
        // shows only the value, left-aligned. Every other case, including neither being set, shows
        // both, with the value right-aligned beside the label. For example, label "Price" plus
        // text "5" puts "5" at the right.
        if (hasGraphicText && !hasText) {

            holder.setLabelVisibility(View.VISIBLE);
            holder.setValueVisibility(View.GONE);
        } else if (hasText && !hasGraphicText) {

            holder.setLabelVisibility(View.GONE);
            holder.setValueVisibility(View.VISIBLE);
            holder.getValueView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            holder.setLabelVisibility(View.VISIBLE);
            holder.setValueVisibility(View.VISIBLE);
            holder.getValueView().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected JsonElement getDisplayValue() {
        JsonObject json = getAttribute().getContent();
        if (json.has("text")) {
            JsonElement text = json.get("text");
            if (!GsonProvider.isNullOrJsonNull(text)) {
                return text;
            }
        }
        return new JsonPrimitive("");
    }

    @Override
    public final void putJsonValue(JsonObject json, boolean ignoreLocalErrors, boolean saveFavourites) {

        FieldBehavior behavior = getBehavior();
        LogCat.v("ViewTypeDisplayText", "putJsonValue behavior=" + behavior + " json= " + json + " ignoreLocalErrors= " + ignoreLocalErrors + " saveFavourites=" + saveFavourites);
        // Without a behavior this field contributes nothing to the JSON.
        if (behavior != null) {
            behavior.putJsonValue(this, json, ignoreLocalErrors, saveFavourites);
        }
    }

    @Override
    protected void onViewClick(final BaseFieldHolder holder) {

        FieldBehavior behavior = getBehavior();
        LogCat.v("ViewTypeDisplayText", "onViewClick behavior=" + behavior);
        if (behavior != null) {
            behavior.showRevokeDialog(this);
        }
    }

    @Override
    public final void onInputChanged(final String text) {
        // Set before showState, so the applyVisibility call inside it treats the value as present.
        hasText = true;
        // State 1 is the regular display, so the text is shown as the value rather than as an
        // error.
        showState(getHolder(), text, 1);
    }

    @Override
    public final void setSummary(final String text) {
        // does not do anything
    }

    @Override
    public final boolean isChangeable() {
        return false;
    }

    /**
     * Reads the "html" content key as a boolean. A missing key or JSON null means plain text.
     */
    private boolean isHtml() {

        JsonObject json = getAttribute().getContent();
        if (json.has("html")) {

            JsonElement html = getAttribute().getContent().get("html");
            if (!GsonProvider.isNullOrJsonNull(html)) {
                return html.getAsBoolean();
            }
        }

        return false;
    }

    @Override
    protected final void showState(final BaseFieldHolder holder, final String errorText, final int state) {

        switch (state) {
            case 1: // regular value display
                boolean html = isHtml();
                if (html) {
                    @SuppressWarnings("deprecation") final Spanned spanned = Html.fromHtml(errorText);
                    holder.setValueText(spanned);
                } else {
                    holder.setValueText(errorText);
                }
                holder.setValueColor(
                        KeyboardUtil.resolveColor(getContext(),
                                                   android.R.attr.textColorPrimary));
                // Clearing the error text as well as hiding it keeps an old error from reappearing
                // when the error is next made visible.
                holder.setErrorText(null);
                holder.setErrorVisibility(View.GONE);
                applyVisibility(holder);
                break;
            case 2: // error display
                holder.setErrorColor(KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_error));
                holder.setErrorText(errorText);
                holder.setErrorVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public final void setBehavior(FieldBehavior behavior) {
        LogCat.w("ViewTypeDisplayText", "setBehavior behavior=" + behavior);
        this.behavior = behavior;
    }

    @Nullable
    private FieldBehavior getBehavior() {
        LogCat.v("ViewTypeDisplayText", "getBehavior mBehavior=" + behavior);
        return behavior;
    }


    /**
     * Only a non-null "additional_info" shows the info control. Clicking it records a tracking
     * event, then opens a dialog that reuses the display layout. The dialog's label shows the info
     * as HTML, whatever the "html" flag says.
     */
    protected final void bindAdditionalInfo(BaseFieldHolder holder, Attribute attribute) {

        JsonObject json = attribute.getContent();
        if (json.has("additional_info")) {
            JsonElement item = json.get("additional_info");
            if (!GsonProvider.isNullOrJsonNull(item)) {
                holder.showAdditionalInfo();
                holder.getAdditionalInfo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        TrackerRegistry.getInstance().trackButtonEvent(getContext().getString(R.string.tickeos_tracking_product_button_additional_info));
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setView(((LayoutInflater) getContext().
                                getSystemService(Context.
                                        LAYOUT_INFLATER_SERVICE)).
                                inflate(R.layout.tickeos_layoutfield_display,
                                        null));
                        builder.setPositiveButton(R.string.dialog_set,
                                                  new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(final DialogInterface dialog, final int which) {
                                                          dialog.dismiss();
                                                      }
                                                  });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // The label and divider are looked up after show(), once the dialog's
                        // content has been installed.
                        TextView title = (TextView) alertDialog.findViewById(R.id.tickeos_layout_field_label);
                        // item is captured when the field is bound, so later changes to the
                        // content do not reach this dialog.
                        title.setText(Html.fromHtml(item.getAsString()));
                        View divider = alertDialog.findViewById(R.id.tickeos_layout_field_divider);
                        divider.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
