/*
 * Renders a read-only summary row whose label comes from the attribute and whose value is a price
 * formatted from the attribute's JSON content. It binds nothing into submitted values, clears
 * nothing, and ignores taps and long presses; subclasses override the selection and long-click
 * hooks to add behaviour. The summary text joins the model's "parameter" list into "name: value"
 * lines. updateState sets value or error text and colours from a numeric state and the enabled
 * flag.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.model.NameValue;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;


import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SummaryFieldView extends BaseFieldView implements View.OnLongClickListener {

    public SummaryFieldView(final LayoutFieldView layoutFieldView) {
        super(layoutFieldView);
        // The long-click listener is registered here for every instance, so a subclass only needs
        // to override onLongClick to react to long presses.
        getView().setOnLongClickListener(this);
    }

    @Override
    protected final BaseFieldHolder createView(final LayoutInflater layoutInflater, final Attribute attribute) {
        final ViewGroup summaryView = (ViewGroup) layoutInflater.inflate(R.layout.tickeos_layoutfield_summary, getLayoutField(), false);
        final TextInputHolder viewHolder = new TextInputHolder(summaryView);
        viewHolder.setLabelText(attribute.getLabel());
        if (attribute.getContent() != null) {
            final JsonElement priceEl = attribute.getContent().get("price");
            final JsonElement quantityEl = attribute.getContent().get("quantity");
            final JsonElement priceTotalEl = attribute.getContent().get("price_total");
            final JsonElement currencyEl = attribute.getContent().get("currency");
            // Each content entry is used only when it is a JSON primitive. A missing or
            // non-primitive entry becomes null, except quantity, which becomes 1.
            final BigDecimal price = (priceEl instanceof JsonPrimitive ? priceEl.getAsBigDecimal() : null);
            final String currencyCode = (currencyEl instanceof JsonPrimitive ? currencyEl.getAsString() : null);
            final int quantity = (quantityEl instanceof JsonPrimitive ? quantityEl.getAsInt() : 1);
            BigDecimal priceTotal = (priceTotalEl instanceof JsonPrimitive ? priceTotalEl.getAsBigDecimal() : null);
            // When there is no price_total, the total is unit price times quantity; for example,
            // price 2.50 with quantity 3 gives 7.50. An explicit price_total is used as given.
            if (priceTotal == null && price != null) {
                priceTotal = price.multiply(new BigDecimal(quantity));
            }
            // No value text is set unless both a total and a currency code are known.
            if (priceTotal != null && currencyCode != null) {
                CharSequence priceTxt = PriceFormatter.format(priceTotal, currencyCode);
                // The breakdown is only added for more than one item with a positive unit price.
                // For example, quantity 3 at 2.50 shows the formatted 7.50, a line break, then "(3
                // x " plus the formatted 2.50 and ")".
                if (quantity > 1 && price != null && price.signum() > 0) {
                    // total price enlarged, followed by "(quantity x unit price)" in the description color
                    String quantityStr = PriceFormatter.format(price, currencyCode);
                    // The length of the formatted total marks where the enlarged span ends and
                    // where the coloured description span starts.
                    int mainTxtLen = priceTxt.length();
                    SpannableString priceDesc = new SpannableString(priceTxt + "\n(" + quantity + " x " + quantityStr + ")");
                    priceDesc.setSpan(new RelativeSizeSpan(1.18f), 0, mainTxtLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int color = KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_description);
                    priceDesc.setSpan(new ForegroundColorSpan(color), mainTxtLen, priceDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceTxt = priceDesc;
                }
                viewHolder.setValueText(priceTxt);
            }
        }
        return viewHolder;
    }

    @Override
    protected void onFieldSelected(BaseFieldHolder holder) {
        // do nothing.
    }

    @Override
    public final void putJsonValue(JsonObject values, boolean isEditable, boolean isLastFocus) {
        // nothing to bind
    }

    @Override
    protected final String getSummaryText() {
        String summary = null;
        JsonObject model = getLayoutField().getModel().getContent();
        // Without a "parameter" entry the summary stays null.
        if (model.has("parameter")) {
            Type type = new TypeToken<ArrayList<NameValue>>() {
            }.getType();
            List<NameValue> parameter = GsonProvider.getGson().fromJson(model.get("parameter"), type);
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // Entries are joined by newlines. An entry with only a name yields "name: ", and one
            // with only a value yields just the value; for example, [{a,1},{empty,2}] gives "a:
            // 1", a newline, then "2".
            for (NameValue tmp : parameter) {
                if (!first) {
                    sb.append("\n");
                }
                if (!tmp.isNameEmpty()) {
                    sb.append(tmp.getName());
                    sb.append(": ");
                }
                if (!tmp.isValueEmpty()) {
                    sb.append(tmp.getValue());
                }
                first = false;
            }
            summary = sb.toString();
        }
        return summary;
    }

    @Override
    protected final void updateState(final BaseFieldHolder holder, final String value, final int state) {
        // State 1 shows the value and hides any error. State 2 shows the value as visible error
        // text and leaves the value text as it is. Any other state changes neither.
        if (state == 1) {
            holder.setValueText(value);
            holder.setValueColor(KeyboardUtil.resolveColor(getContext(), android.R.attr.textColorPrimary));
            holder.setErrorText(null);
            holder.setErrorVisibility(View.GONE);
        } else if (state == 2) {
            holder.setErrorColor(KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_error));
            holder.setErrorText(value);
            holder.setErrorVisibility(View.VISIBLE);
        }

        // The enabled check runs after the state branch, so a disabled field ends with the
        // disabled value colour even in state 1.
        if (isEnabled()) {
            holder.getContainer().setEnabled(true);
            holder.setValueColor(KeyboardUtil.resolveColor(getContext(), android.R.attr.textColorPrimary));
        } else {
            holder.getContainer().setEnabled(false);
            holder.setValueColor(KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_disabled));
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        // do nothing.
        return false;
    }

    @Override
    public final void clearValue() {
        // nothing to clear.
    }
}
