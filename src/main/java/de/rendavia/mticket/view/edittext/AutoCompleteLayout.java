/*
 * Wraps an auto-complete text field and a progress bar, inflated from one layout, in a
 * RelativeLayout. Its setters for text, hint and input type pass straight through to the inner
 * field. The layout registers itself as the field's focus listener. When the field gains focus and
 * a window was given through setWindow, it changes that window's soft input mode so the keyboard
 * stays visible. asView returns the layout itself for callers that hold it as a FieldListener.
 */
package de.rendavia.mticket.view.edittext;

import app.timetable.R;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.rendavia.mticket.view.field.FieldListener;


public class AutoCompleteLayout extends RelativeLayout implements View.OnFocusChangeListener, FieldListener {

    private ProgressBar progressBar;
    private EosAutoCompleteTextView autoCompleteView;
    private Window window;

    public AutoCompleteLayout(Context context) {
        super(context);
        // Inflating with attachToRoot true adds the layout's children to this view and returns
        // this view, so the lookups below search inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tickeos_autocomplete, this, true);
        progressBar = view.findViewById(R.id.tickeos_dialog_progress);
        // The progress bar starts hidden, and nothing in this class shows it again.
        progressBar.setVisibility(View.GONE);
        autoCompleteView = view.findViewById(R.id.tickeos_autocomplete_view);
        autoCompleteView.setOnFocusChangeListener(this);
    }

    public final void setInputType(int inputType) {
        autoCompleteView.setInputType(inputType);
    }

    public final void setHint(String hint) {
        autoCompleteView.setHint(hint);
    }

    @Override
    public final void setText(String text) {
        autoCompleteView.setText(text);
        // The selection is placed after the last character so the cursor sits at the end; text
        // "Berlin" puts it at index 6.
        autoCompleteView.setSelection(autoCompleteView.getText().length());
    }

    public final String getText() {
        return autoCompleteView.getText().toString();
    }

    public final AutoCompleteTextView getAutoCompleteView() {
        return autoCompleteView;
    }

    @Override
    public final void moveCursorToEnd() {
        autoCompleteView.setSelection(autoCompleteView.getText().length());
    }

    public final void setWindow(Window window) {
        this.window = window;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Until setWindow is called, focus changes have no effect; losing focus never restores the
        // previous mode.
        if (hasFocus && window != null) {
            // change the soft input mode
            int mode;
            // From API 14 the window is resized around the keyboard, and older versions pan
            // instead; ALWAYS_VISIBLE is then OR-ed into either mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            } else {
                mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            }
            mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            window.setSoftInputMode(mode);
        }
    }

    @Override
    public final View asView() {
        return this;
    }
}
