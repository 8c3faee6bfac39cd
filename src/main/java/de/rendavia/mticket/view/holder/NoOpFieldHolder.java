package de.rendavia.mticket.view.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * No Operation Holder: has no views and ignores all setters.
 */
public final class NoOpFieldHolder extends BaseFieldHolder {
    /**
     * The container is kept only for getContainer; no views are looked up in it.
     */
    public NoOpFieldHolder(ViewGroup container) {
        super(container);
    }

    /**
     * Every setter is overridden to ignore its input, so base methods built on them also do
     * nothing. resetValue goes through setValueText and updateState goes through the error
     * setters.
     */
    @Override
    public void setValueText(CharSequence valueText) {
        // do nothing
    }

    @Override
    public void setValueColor(int color) {
        // do nothing
    }

    @Override
    public void setValueVisibility(int visibility) {
        // do nothing
    }

    @Override
    public void setDescriptionText(CharSequence descriptionText) {
        // do nothing
    }

    @Override
    public void setDescriptionVisibility(int visibility) {
        // do nothing
    }

    @Override
    public void setCorrectionText(CharSequence correctionText) {
        // do nothing
    }

    @Override
    public void setCorrectionVisibility(int visibility) {
        // do nothing
    }

    @Override
    public void setErrorText(CharSequence errorText) {
        // do nothing
    }

    @Override
    public void setErrorColor(int color) {
        // do nothing
    }

    @Override
    public void setErrorVisibility(int visibility) {
        // do nothing
    }

    @Override
    public void setLabelText(CharSequence labelText) {
        // do nothing
    }

    @Override
    public void setLabelColor(int color) {
        // do nothing
    }

    @Override
    public void setLabelVisibility(int visibility) {
        // do nothing
    }

    /**
     * The null getters make the remaining base methods do nothing as well: showAdditionalInfo,
     * setValueInputType and setValueEditorActionListener each check their view for null first.
     */
    @Override
    public TextView getLabelView() {
        return null;
    }

    @Override
    public TextView getValueView() {
        return null;
    }

    @Override
    public TextView getDescriptionView() {
        return null;
    }

    @Override
    public TextView getCorrectionView() {
        return null;
    }

    @Override
    public TextView getErrorView() {
        return null;
    }

    @Override
    public View getErrorDivider() {
        return null;
    }

    @Override
    public View getDivider() {
        return null;
    }

    @Override
    public TextView getAdditionalInfo() {
        return null;
    }
}
