/*
 * Shows a voucher row that opens a voucher entry screen when selected and, on submission, appends
 * its code to a JSON array of vouchers. The array is keyed by the attribute name and reused if
 * already present, so fields writing under the same name collect their codes in one array.
 * Selection clears the activity's current focus, then shows a ProductVoucherFragment with origin
 * "direct" that targets the enclosing fragment.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;


public final class VoucherFieldView extends BaseFieldView {

    public VoucherFieldView(final LayoutFieldView layoutFieldView) {
        super(layoutFieldView);
    }

    @Override
    protected final BaseFieldHolder createView(final LayoutInflater layoutInflater, final Attribute attribute) {
        final ViewGroup voucherView = (ViewGroup) layoutInflater
                .inflate(R.layout.tickeos_layoutfield_default, getLayoutField(), false);
        TextInputHolder viewHolder = new TextInputHolder(voucherView);
        viewHolder.setLabelText(attribute.getLabel());
        return viewHolder;
    }

    @Override
    public final void putJsonValue(JsonObject values, boolean isEditable, boolean isLastFocus) {
        String value = getValue();
        // A null or empty value adds nothing, and no empty array is created for it.
        if (getValue() != null && value.length() > 0) {

            String fieldName = getAttribute().getName();
            // An existing entry under this name is cast to JsonArray, so a non-array value there
            // makes the cast throw.
            JsonArray vouchers = (JsonArray) values.get(fieldName);
            if (vouchers == null) {
                vouchers = new JsonArray();
                values.add(fieldName, vouchers);
            }
            // Each code is wrapped in its own object; for example, the value "ABC" appends
            // {"code":"ABC"} to the array.
            JsonObject voucher = new JsonObject();
            voucher.addProperty("code", value);
            vouchers.add(voucher);
        }
    }

    @Override
    public final void onFieldSelected(BaseFieldHolder holder) {
        // Focus is cleared first so that a focused text field stores its value through its focus
        // listener before the voucher screen opens.
        View currentFocus = getLayoutField().getBlock().getFragment().getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        ProductVoucherFragment fragment = new ProductVoucherFragment();
        fragment.initArguments().putString("origin", "direct");
        // The enclosing fragment becomes the target with request code 10, which is how the voucher
        // screen can deliver a result back to it.
        fragment.setTargetFragment(getLayoutField().getBlock().getFragment(), 10);

        getLayoutField().getBlock().getFragment().getEosFragmentManager().showFragment(fragment, "ProductVoucherFragment");
    }
}
