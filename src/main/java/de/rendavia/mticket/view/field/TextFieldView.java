/*
 * Shows an editable text input whose keyboard comes from the field's "keyboard_type" content,
 * mapped through a fixed table to Android input types. The value is stored, trimmed, when the
 * input loses focus, and the Next action passes the text to onInputChanged. putJsonValue writes
 * the stored value into the submitted JSON. Selecting the field focuses the input and requests the
 * soft keyboard, and the Done action toggles the keyboard. Subclasses can override configureInput
 * to change the input setup.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;


import java.util.HashMap;

/**
 * A TextFieldView can display text input field.
 * <p>
 * The input type is chosen by the field's "keyboard_type".<br>
 * This view is based on TextInputLayout from design library and Input layout
 */
public class TextFieldView extends BaseFieldView implements TextView.OnEditorActionListener {

    /**
     * Maps keyboard_type names to input type flags. An unknown name falls back to
     * capitalised-sentence text in configureInput.
     */
    private static final HashMap<String, Integer> keyboardTypes;

    static {
        keyboardTypes = new HashMap<String, Integer>();
        keyboardTypes.put("text", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        keyboardTypes.put("numbertext", InputType.TYPE_CLASS_TEXT);
        keyboardTypes.put("number", InputType.TYPE_CLASS_NUMBER);
        keyboardTypes.put("phone", InputType.TYPE_CLASS_PHONE);
        keyboardTypes.put("email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        keyboardTypes.put("url", InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
    }

    public TextFieldView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected BaseFieldHolder createView(final LayoutInflater layoutInflater, final Attribute attribute) {
        final ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.tickeos_autocomplete_inline, getLayoutField(), false);
        final TextInputHolder holder = new TextInputHolder(view);

        // A label is only set when it contains at least one visible character, so blank labels
        // stay unset.
        if (attribute.getLabel() != null && TextUtils.isGraphic(attribute.getLabel())) {
            holder.setLabelText(attribute.getLabel());
        }

        configureInput(holder);

        holder.getValueView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // When focus is lost, the trimmed text is stored only if it differs from the
                // current value, which avoids a redundant setValue.
                if (!hasFocus) {
                    String value = holder.getValueView().getText().toString().trim();
                    if (!value.equals(getValue())) {
                        setValue(value, false);
                    }
                }
            }
        });

        return holder;
    }

    protected void configureInput(final TextInputHolder holder) {
        // no password toggle per default
        holder.getInputLayout().setPasswordVisibilityToggleEnabled(false);

        // input type from the field's keyboard type
        if (getAttribute().getContent().has("keyboard_type")) {
            final String fieldInputType = getAttribute().getContent().get("keyboard_type").getAsString();
            final Integer inputType = keyboardTypes.get(fieldInputType);
            if (inputType != null) {
                holder.setValueInputType(inputType);
            } else {
                // default
                holder.setValueInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
        } else {
            // Without a keyboard_type, the same capitalised-sentence text default applies as for
            // an unknown type.
            holder.setValueInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }

        holder.setValueEditorActionListener(this);
        // With horizontal scrolling off and a limit of three lines, long text wraps instead of
        // running sideways.
        holder.getValueView().setHorizontallyScrolling(false);
        holder.getValueView().setMaxLines(3);
    }

    @Override
    protected final void onEnabledChanged(final boolean isEnabled) {
        super.onEnabledChanged(isEnabled);
        // The holder may not exist yet when the enabled state changes, so the input view is only
        // updated once it has been created.
        if (getHolder() != null && getHolder().getValueView() != null) {
            getHolder().getValueView().setEnabled(isEnabled);
        }
    }

    @Override
    public final void onTextChanged(String value) {
        updateState(getHolder(), value.toString(), 2);
        // Listeners are notified with the trimmed text of the input view, not the untrimmed
        // argument.
        notifyValueChanged(getHolder().getValueView().getText().toString().trim());
    }

    @Override
    public void onFieldSelected(BaseFieldHolder holder) {
        holder.getValueView().requestFocus();
        InputMethodManager imm = (InputMethodManager) getView().getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(holder.getValueView(), InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void putJsonValue(JsonObject values, boolean isEditable, boolean isLastFocus) {
        String value = getValue();
        putValue(values, value);
    }

    @Override
    public boolean onEditorAction(final TextView editText, final int actionId, final KeyEvent event) {
        LogCat.d("ViewTypeText", "onEditorAction actionId=" + actionId + " KeyEvent=" + event);

        // The Next action passes the current text to onInputChanged before moving focus on. Both
        // handled actions return true to consume the event.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            LogCat.v("ViewTypeText", "onEditorAction NEXT");
            onInputChanged(editText.getText().toString());
            moveFocusToNext();
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            LogCat.v("ViewTypeText", "onEditorAction DONE");
            ((InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            return true;
        }
        // Any other action returns false, so the default editor handling applies.
        return false;
    }
}
