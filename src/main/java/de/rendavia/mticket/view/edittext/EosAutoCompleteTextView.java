package de.rendavia.mticket.view.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The text input of an AutoCompleteLayout. Suggestions show from the first typed character on.
 */
public final class EosAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public EosAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EosAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }
}
