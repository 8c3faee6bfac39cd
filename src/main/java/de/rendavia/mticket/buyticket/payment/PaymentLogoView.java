/*
 * Compound view that inflates its own layout holding a logo image and a check mark, and shows a
 * logo from either a resource id or a drawable. Both setLogo overloads also make the whole view
 * visible, so a view hidden earlier appears as soon as a logo is set.
 */
package de.rendavia.mticket.buyticket.payment;

import app.timetable.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class PaymentLogoView extends RelativeLayout {

    private ImageView checkMarkView;
    private ImageView logoImage;

    public PaymentLogoView(Context context) {
        super(context);
        initView(context);
    }

    public PaymentLogoView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    /**
     * Both constructors call this; inflating with this view as attached parent makes the layout's
     * children its own children.
     */
    private void initView(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.tickeos_payment_logo_view, this, true);

        checkMarkView = (ImageView) this.findViewById(R.id.payment_logo_view_checked);
        logoImage = (ImageView) this.findViewById(R.id.img_logo);
    }

    public final void hideCheckMark() {
        if (checkMarkView != null) {
            checkMarkView.setVisibility(View.GONE);
        }
    }

    public final void setLogo(int resId) {
        setVisibility(View.VISIBLE);
        logoImage.setImageResource(resId);
    }

    public final void setLogo(Drawable drawable) {
        setVisibility(View.VISIBLE);
        logoImage.setImageDrawable(drawable);
    }
}
