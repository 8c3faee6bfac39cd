/*
 * Tints the button background from the themeColor XML attribute, but only below API 21. On later
 * versions, in layout preview, or when the button is built without attributes, the constructors
 * change nothing here.
 */
package de.rendavia.mticket.view;

import app.timetable.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import de.rendavia.mticket.backend.BackendManager;


public class ThemeButton extends AppCompatButton {

    public ThemeButton(Context context) {
        super(context);
        applyThemeColor(null);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColor(attrs);
    }

    public ThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyThemeColor(attrs);
    }

    private void applyThemeColor(AttributeSet attrs)
    {
        if (isInEditMode())
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && attrs != null)
        {
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeButton);
            // 1 serves as the "not set" default, so a themeColor equal to that value is treated as
            // absent.
            int colorOverride = ta.getColor(R.styleable.ThemeButton_themeColor, 1);
            if (colorOverride != 1)
            {
                Drawable background = getBackground();
                if (null != background)
                {
                    // MULTIPLY tints the existing background; a button without one gets a plain
                    // background color instead.
                    background.setColorFilter(colorOverride, PorterDuff.Mode.MULTIPLY);
                }
                else
                {
                    setBackgroundColor(colorOverride);
                }
            }
            // Recycles the TypedArray once the color has been read.
            ta.recycle();
        }

        BackendManager.getInstance();
    }

}
