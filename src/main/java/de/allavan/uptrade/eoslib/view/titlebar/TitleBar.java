package de.allavan.uptrade.eoslib.view.titlebar;

import app.timetable.R;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.timetable.ViewUtils;

/**
 * This TitleBar adds a TextView on the left and a button/progress wheel on the right.
 *
 * @deprecated
 */
@Deprecated
public class TitleBar extends RelativeLayout
{

    private static final String TAG = TitleBar.class.getSimpleName();

    protected TitleBar()
    {
        super(null);
    }

    /**
     * Sets the title shadow behind the title bar.
     *
     * @param displayTitleShadow <code>true</code> to activate a shadow,
     *                           <code>false</code> otherwise
     *
     * @deprecated
     */
    @Deprecated
    public void setShadow( boolean displayTitleShadow )
    {
        if ( displayTitleShadow )
        {
            // display shadow
            this.setBackgroundResource(R.drawable.titlebar_background);
        }
        else
        {
            // remove shadow
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if ( params == null )
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 3 dp converted to pixels, e.g. 6 px at density 2. Removing the shadow reduces the
            // layout height by that amount.
            int padding = (int) ( 3 * this.getResources().getDisplayMetrics().density );
            params.height -= padding;
            this.setLayoutParams(params);
            this.setBackgroundResource(R.drawable.titlebar_background_color);
        }
    }

    private ViewGroup rightGroup;
    private Button rightButton;

    private TextView titleView;

    private ImageButton imageButton;
    /**
     * Sets the title of the title bar.
     *
     * @param title the title of the title bar
     */
    public void setTitle( String title )
    {
        this.titleView.setText(title);
    }

    /**
     * Returns the button on the right side of the title bar. On the first call the
     * button is taken from the layout, tinted and its container made visible.
     *
     * @return the right button
     */
    public Button getRightButton()
    {
        // The button is set up once on first access. Later calls return the cached instance.
        if ( rightButton == null )
        {
            // create it
            if ( this.rightButton == null )
            {
                this.rightButton = ( (Button) this.findViewById(R.id.titlebar_rightgroup_btn) );
                // The button's id is changed here, so it can no longer be found under
                // titlebar_rightgroup_btn. Callers must use this getter or the new id.
                this.rightButton.setId(R.id.titlebar_button);
                // use selector defined in resources, but we apply a tint
                Drawable buttonDrawable = this.getContext().getResources().getDrawable(R.drawable.eoslib_button_background);
                // A MULTIPLY colour filter tints the drawable while its state selector keeps
                // working.
                buttonDrawable.setColorFilter(this.getContext().getResources().getColor(R.color.tickeos_header_button), PorterDuff.Mode.MULTIPLY);
                ViewUtils.applyBackground(buttonDrawable, this.rightButton);
                this.rightGroup.setVisibility(View.VISIBLE);
            }
        }
        return rightButton;
    }

    /**
     * Sets the title of the title bar.
     *
     * @param titleResId the resource ID of the title bar title
     */
    public void setTitle( int titleResId )
    {
        this.titleView.setText(titleResId);
    }

    private int progressCount;

    /**
     * Returns the visible TextView of the title bar.
     *
     * @return the visible TextView of the title bar
     */
    public TextView getTitleTextView()
    {
        return this.titleView;
    }

    public ImageButton getImageButton()
    {
        return imageButton;
    }

    /**
     * Removes all views from the TitleBar's right container and adds view.
     *
     * @param view View to add to the right container. If this parameter is null
     *             the container will be hidden.
     */
    public void setRightView( View view )
    {
        rightGroup.removeAllViews();
        if ( view != null )
        {
            rightGroup.addView(view);
            rightGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the container's space in the layout, so the title does not shift.
            rightGroup.setVisibility(View.INVISIBLE);
        }
    }

    public ViewGroup getRightGroup()
    {
        return rightGroup;
    }

    /**
     * Visible or hides the progressbar
     *
     * @param visible whether or not to show the progressbar
     */
    public void setProgressVisible( boolean visible )
    {
        // Counts overlapping show requests. The bar stays visible until every show has a matching
        // hide, and extra hides never take the count below zero.
        if ( visible ) progressCount++;
        else if ( progressCount > 0 ) progressCount--;

        progressBar.setVisibility(progressCount > 0 ? View.VISIBLE : View.GONE);
    }

    private ProgressBar progressBar;

}
