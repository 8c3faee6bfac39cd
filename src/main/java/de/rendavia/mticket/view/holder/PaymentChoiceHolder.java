/*
 * Shows a payment method as a logo, a name and an optional hint, using views found in the
 * container. The label, value and additional-info getters return null, so the base setters for
 * those do nothing. A logo can be given as a Drawable or as a resource path opened through the
 * library manager. When nothing loads, a bundled unknown-payment drawable is shown instead.
 */
package de.rendavia.mticket.view.holder;

import app.timetable.R;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rendavia.mticket.buyticket.payment.PaymentLogoView;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryManager;


import java.io.IOException;
import java.io.InputStream;

public final class PaymentChoiceHolder extends DetailFieldHolder {

    private final PaymentLogoView logo;
    private final TextView paymentName;
    private final TextView hint;

    public PaymentChoiceHolder(ViewGroup container) {
        super(container);
        this.logo = container.findViewById(R.id.payment_logo);
        this.paymentName = container.findViewById(R.id.tv_payment_name);
        this.hint = container.findViewById(R.id.tv_payment_hint);
    }

    public void setLogoFromPath(String path) {
        // A null path, a stream that cannot be opened or data that does not decode all give null
        // here, which setLogo turns into the fallback logo.
        Drawable drawable = loadDrawable(path);
        setLogo(drawable);
    }

    public void setLogo(Drawable drawable) {
        if (drawable != null) {
            logo.setLogo(drawable);
        } else {
            logo.setLogo(R.drawable.payment_logo_unknown);
        }
    }

    public void setPaymentName(CharSequence name) {
        paymentName.setText(name);
    }

    public void setHint(CharSequence hintText) {
        // isGraphic is false for empty or whitespace-only text, so a hint of "  " hides the view
        // just as null does.
        if (hintText == null || !TextUtils.isGraphic(hintText)) {
            hint.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.VISIBLE);
            hint.setText(hintText);
        }
    }

    /**
     * The stream is closed right after decoding. A failure to close is only logged, and the
     * decoded drawable is still returned.
     */
    private Drawable loadDrawable(String assetsImage) {
        Drawable drawable = null;
        if (assetsImage != null) {
            InputStream input = TickeosLibraryManager.openResourceStream(getContainer().getContext(), assetsImage);
            if (input != null) {
                drawable = Drawable.createFromStream(input, null);
                try {
                    input.close();
                } catch (IOException e) {
                    LogCat.e("PaymentChoiceViewHolder", "IOException: " + e.getMessage());
                }
            }
        }
        return drawable;
    }

    @Override
    public TextView getValueView() {
        return null;
    }

    @Override
    public TextView getLabelView() {
        return null;
    }

    @Override
    public TextView getAdditionalInfo() {
        return null;
    }
}
