package de.rendavia.mticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area of the product and summary screens for the customer's consent to the products' terms;
 * the screens show or hide it with the quick checkout.
 */
public class CustomerConsentView extends LinearLayout {

    public CustomerConsentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomerConsentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
