package de.rendavia.mticket.view.holder;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Base holder for the views of one form field. Every sub-view is optional, and each setter checks
 * its getter for null, so a field lacking a view silently ignores the call.
 */
public abstract class BaseFieldHolder {

    private final ViewGroup container;

    public BaseFieldHolder(final ViewGroup container) {
        this.container = container;
    }

    public final ViewGroup getContainer() {
        return container;
    }

    /**
     * Optional {@link TextView} for the description text of this field.
     *
     * @return the view, or null if this field has none
     */
    public abstract TextView getDescriptionView();

    /**
     * Optional {@link TextView} for the correction text of this field.
     *
     * @return the view, or null if this field has none
     */
    public abstract TextView getCorrectionView();

    /**
     * Optional {@link TextView} for the error text of this field.
     *
     * @return the view, or null if this field has none
     */
    public abstract TextView getErrorView();

    /**
     * optional {@link View} for the divider of an error text
     *
     * @return the view, or null if this field has none
     */
    public abstract View getErrorDivider();

    /**
     * optional {@link View} for the divider of this field, hidden while the error is shown
     *
     * @return the view, or null if this field has none
     */
    public abstract View getDivider();

    /**
     * Optional {@link TextView} for the label/key of this detail field
     *
     * @return the view, or null if this field has none
     */
    public abstract TextView getLabelView();

    /**
     * Optional {@link TextView} for the value of this detail field
     *
     * @return the view, or null if this field has none
     */
    public abstract TextView getValueView();

    /**
     * Optional {@link TextView} for the additional information of this detail field
     *
     * @return the view, or null if this field has none
     */
    public abstract TextView getAdditionalInfo();

    public void setErrorText(CharSequence text) {
        if (getErrorView() != null) {
            getErrorView().setText(text);
        }
    }

    /**
     * The error divider is tinted in the same colour as the error text.
     */
    public void setErrorColor(int color) {
        if (getErrorView() != null) {
            getErrorView().setTextColor(color);
        }

        if (getErrorDivider() != null) {
            getErrorDivider().setBackgroundColor(color);
        }
    }

    /**
     * The error text and the error divider share one visibility. The normal divider takes the
     * opposite: it is hidden only for VISIBLE, so both INVISIBLE and GONE show it again.
     */
    public void setErrorVisibility(int visibility) {
        if (getErrorView() != null) {
            getErrorView().setVisibility(visibility);
        }

        if (getErrorDivider() != null) {
            getErrorDivider().setVisibility(visibility);
        }
        if (getDivider() != null) {
            if (visibility == View.VISIBLE) {
                getDivider().setVisibility(View.GONE);
            } else {
                getDivider().setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLabelText(CharSequence text) {
        if (getLabelView() != null) {
            getLabelView().setText(text);
        }
    }

    public void setLabelColor(int color) {
        if (getLabelView() != null) {
            getLabelView().setTextColor(color);
        }
    }

    public void setLabelVisibility(int visibility) {
        if (getLabelView() != null) {
            getLabelView().setVisibility(visibility);
        }
    }

    /**
     * A new value always hides the error first, even when this field has no value view.
     */
    public void setValueText(CharSequence text) {
        setErrorVisibility(View.GONE);
        if (getValueView() != null) {
            getValueView().setText(text);
        }
    }

    public void setValueColor(int color) {
        if (getValueView() != null) {
            getValueView().setTextColor(color);
        }
    }

    public void setValueVisibility(int visibility) {
        if (getValueView() != null) {
            getValueView().setVisibility(visibility);
        }
    }

    /**
     * Nothing in this class hides the additional info again once shown.
     */
    public final void showAdditionalInfo() {
        if (getAdditionalInfo() != null) {
            getAdditionalInfo().setVisibility(View.VISIBLE);
        }
    }

    public void setDescriptionText(CharSequence text) {
        if (getDescriptionView() != null) {
            getDescriptionView().setText(text);
        }
    }

    public void setDescriptionVisibility(int visibility) {
        if (getDescriptionView() != null) {
            getDescriptionView().setVisibility(visibility);
        }
    }

    public void setCorrectionText(CharSequence text) {
        if (getCorrectionView() != null) {
            getCorrectionView().setText(text);
        }
    }

    public void setCorrectionVisibility(int visibility) {
        if (getCorrectionView() != null) {
            getCorrectionView().setVisibility(visibility);
        }
    }

    /**
     * Sets the input type on the value field.
     *
     * @param type specifying the input type, as defined by {@link android.text.InputType}
     */
    public final void setValueInputType(int type) {
        if (getValueView() != null) {
            getValueView().setInputType(type);
        }
    }

    /**
     * Sets the IME action "next" on the value field and registers the given listener for editor actions.
     *
     * @param listener listener for editor actions on the value field
     */
    public final void setValueEditorActionListener(TextView.OnEditorActionListener listener) {
        if (getValueView() != null) {
            // The IME action is always NEXT; other IME options must be set after this call to take
            // effect.
            getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            getValueView().setOnEditorActionListener(listener);
        }
    }

    /** Empties the value view. */
    public void resetValue() {
        setValueText(null);
    }

    /** Shows the field as valid (no error) or with the error text. */
    public void updateState(boolean valid, CharSequence errorText) {
        if (valid) {
            setErrorVisibility(View.GONE);
        } else {
            setErrorText(errorText);
            setErrorVisibility(View.VISIBLE);
        }
    }
}
