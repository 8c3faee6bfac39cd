package de.rendavia.mticket.view.field;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.parser.ValidatorFactory;
import de.rendavia.mticket.view.FieldEvent;
import de.rendavia.mticket.view.FieldEventListener;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.validator.ValidatorList;

/**
 * The view type of one form field: builds the field's views (createView), holds its value, writes
 * it into the form's JSON under the field's group and name (putJsonValue), reads it back
 * (applyJsonValue), and checks it with the validators named in the field's content.
 */
public abstract class BaseFieldView {
    /** State passed to updateState/showState: 0 plain, 1 shown as entered, 2 editing, 3 error. */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ERROR = 3;

    private final LayoutFieldView layoutField;
    private boolean clickable;
    private BaseFieldHolder holder;
    private String value;
    private boolean enabled = true;
    private boolean active = true;
    private String errorMessage;
    private ValidatorList validators;

    protected BaseFieldView(LayoutFieldView layoutField) {
        this(layoutField, true);
    }

    /**
     * @param clickable true when a click on the field's row calls onViewClick (dialog, link and
     *                  display fields)
     */
    protected BaseFieldView(LayoutFieldView layoutField, boolean clickable) {
        this.layoutField = layoutField;
        this.clickable = clickable;
        this.value = layoutField.getModel().getValue();
    }

    public final LayoutFieldView getLayoutField() {
        return layoutField;
    }

    public final Attribute getAttribute() {
        return layoutField.getModel();
    }

    public final Context getContext() {
        return layoutField.getContext();
    }

    public final Resources getResources() {
        return layoutField.getResources();
    }

    public final String getFieldName() {
        return getAttribute().getName();
    }

    /** The id of the form this field belongs to: its fragment's tag, or "" outside a screen. */
    public final String getFormId() {
        TickeosBaseFragment fragment = getFieldCallback();
        return fragment != null && fragment.getTag() != null ? fragment.getTag() : "";
    }

    /** The fragment that hosts the form, which starts activities and fragments for the field. */
    public final TickeosBaseFragment getFieldCallback() {
        return layoutField.getBlock().getFragment();
    }

    /** A key for this field's entries in a saved-state bundle. */
    public final String getStateKey(Class<?> owner, String name) {
        return owner.getName() + ":" + getFormId() + "/" + getAttribute().getGroup() + "/" + getFieldName() + "/" + name;
    }

    /** The field's views; built on first use. Null for fields without views. */
    public final View getView() {
        if (holder == null) {
            holder = createView(LayoutInflater.from(getContext()), getAttribute());
            if (holder == null) {
                return null;
            }
            if (clickable) {
                holder.getContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enabled) {
                            onViewClick(holder);
                        }
                    }
                });
            }
            setHolderValue(holder, value, STATE_NORMAL);
            onViewBound(holder);
        }
        return holder.getContainer();
    }

    /** Whether a tap on the field's row calls onViewClick; set before the views are built. */
    public final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public final BaseFieldHolder getHolder() {
        return holder;
    }

    /** The parent view group the field's views are inflated against. */
    public final ViewGroup getContainerView() {
        return layoutField;
    }

    protected abstract BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute);

    /** Called once the holder is built and filled with the current value. */
    protected void onViewBound(BaseFieldHolder holder) {
    }

    /** A tap on the field binds it to its input (a dialog field opens its dialog). */
    protected void onBind(BaseFieldHolder holder) {
    }

    protected void onViewClick(BaseFieldHolder holder) {
        onBind(holder);
        onFieldSelected(holder);
    }

    protected void onFieldSelected(BaseFieldHolder holder) {
    }

    public String getValue() {
        return value;
    }

    /** The value as last set, also where a subclass's getValue gives a pending one (dialogs). */
    protected final String getStoredValue() {
        return value;
    }

    /** Shows text as the field's value without changing the value. */
    protected final void setDisplayText(String text) {
        if (holder != null) {
            holder.setValueText(text);
        }
    }

    public void setValue(String value) {
        setValue(value, true);
    }

    /** Sets the value and shows it; notify tells the field's listeners that it changed. */
    public void setValue(String value, boolean notify) {
        this.value = value;
        if (holder != null) {
            setHolderValue(holder, value, STATE_NORMAL);
        }
        if (notify) {
            notifyValueChanged(value);
        }
    }

    public void clearValue() {
        setValue(null);
    }

    /** The value the field shows; subclasses may show another form of it. */
    protected Object getDisplayValue() {
        return value;
    }

    /** The field's value as a line of the purchase summary. */
    protected String getSummaryText() {
        return value;
    }

    /** A summary for the field to show; the base field shows none. */
    public void setSummary(String text) {
    }

    /** Shows value in the holder's value view. */
    protected void setHolderValue(BaseFieldHolder holder, String value, int state) {
        if (holder.getValueView() != null && !TextUtils.equals(holder.getValueView().getText(), value == null ? "" : value)) {
            holder.getValueView().setText(value);
        }
        updateState(holder, value, state);
    }

    /** Called while the user edits the text. */
    public void onTextChanged(String value) {
        onInputChanged(value);
    }

    /** Takes the entered text as the value. */
    public void onInputChanged(String text) {
        this.value = text;
        clearError();
        notifyValueChanged(text);
    }

    /** Tells the field's listeners that its value changed. */
    protected void notifyValueChanged(String value) {
        layoutField.notifyChanged();
    }

    /** Shows the error text of a state, if any. */
    protected void updateState(BaseFieldHolder holder, String value, int state) {
        showState(holder, errorMessage, errorMessage != null ? STATE_ERROR : state);
    }

    protected void showState(BaseFieldHolder holder, String errorText, int state) {
        if (holder == null) {
            return;
        }
        if (state == STATE_ERROR && errorText != null) {
            holder.setErrorText(errorText);
            holder.setErrorVisibility(View.VISIBLE);
        } else {
            holder.setErrorVisibility(View.GONE);
        }
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
        if (holder != null) {
            showState(holder, message, message != null ? STATE_ERROR : STATE_NORMAL);
        }
    }

    public void clearError() {
        if (errorMessage != null) {
            setErrorMessage(null);
        }
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /** Moves the input focus to the next field of the form. */
    protected void moveFocusToNext() {
        View view = getView();
        if (view != null) {
            View next = view.focusSearch(View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus();
            }
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            onEnabledChanged(enabled);
        }
    }

    protected void onEnabledChanged(boolean isEnabled) {
        if (holder != null) {
            holder.getContainer().setEnabled(isEnabled);
        }
    }

    /** Content flag "hidden": a stored value that is sent but not shown. */
    public boolean isHidden() {
        return flag("hidden");
    }

    /** Content flag "read_only": the value is shown but can't be changed. */
    public boolean isReadOnly() {
        return flag("read_only");
    }

    /** Content flag "removable": cart items that may be taken out of the cart. */
    public boolean isRemovable() {
        return flag("removable");
    }

    /** Whether a dialog field's dialog stays open after its positive button. */
    public boolean isKeepOpen() {
        return flag("keep_open");
    }

    private boolean flag(String key) {
        JsonElement e = getAttribute().getContent().get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    /** The visibility a "visible_if" of type "on_demand" gives: shown unless a subclass decides. */
    public de.rendavia.mticket.view.field.choice.BaseFieldValidator getOnDemandVisible() {
        return new de.rendavia.mticket.view.field.choice.AlwaysVisible(this);
    }

    /** Whether the field is on a shown part of the form. */
    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (active) {
                onActivate();
            } else {
                onDeactivate();
            }
        }
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    /** Commits a value chosen in a dialog: it is shown, and the listeners are told. */
    public void applyValue() {
        notifyValueChanged(getValue());
    }

    /** Whether the field has no value (checkRecursive: also of its nested fields). */
    public boolean isEmpty(boolean checkRecursive) {
        return TextUtils.isEmpty(getValue());
    }

    public boolean isChangeable() {
        return enabled && !isReadOnly();
    }

    /** The validators the field's content names ("validators"). */
    public final ValidatorList getValidators() {
        if (validators == null) {
            validators = new ValidatorList();
            JsonElement list = getAttribute().getContent().get("validators");
            if (list != null && list.isJsonArray()) {
                validators.addAll(ValidatorFactory.createValidators(this, list.getAsJsonArray()));
            }
        }
        return validators;
    }

    /**
     * Runs the validators; the first failing one's message becomes the field's error when
     * showErrors. A required field must have a value.
     *
     * @return true when the value is valid
     */
    public boolean validate(boolean showErrors, Validator skip) {
        String message = null;
        if (layoutField.isRequired() && isEmpty(false) && !isHidden()) {
            message = getResources().getString(app.timetable.R.string.field_required);
        }
        if (message == null) {
            for (Validator validator : getValidators()) {
                if (validator != skip && !validator.validate(this, false)) {
                    message = validator.getErrorMessage();
                    break;
                }
            }
        }
        if (showErrors) {
            setErrorMessage(message);
        }
        return message == null;
    }

    /**
     * Writes the field's value into json (the form's object). ignoreLocalErrors: write even when
     * invalid; forFavourite: the JSON is stored as a favourite.
     */
    public void putJsonValue(JsonObject json, boolean ignoreLocalErrors, boolean forFavourite) {
        String value = getValue();
        if (value != null || layoutField.isEmptyValue()) {
            putValue(json, value);
        }
    }

    /** Puts value under the field's name in its group's object of root. */
    protected final void putValue(JsonObject root, String value) {
        putJsonValue(root, value == null ? com.google.gson.JsonNull.INSTANCE : new JsonPrimitive(value));
    }

    protected final void putJsonValue(JsonObject root, JsonElement value) {
        groupObject(root).add(getFieldName(), value);
    }

    /** Marks the field with an action for the backend ("revoke", ...). */
    public final void putActionValue(JsonObject root, String action) {
        JsonObject actionObject = new JsonObject();
        actionObject.addProperty("action", action);
        groupObject(root).add(getFieldName(), actionObject);
    }

    private JsonObject groupObject(JsonObject root) {
        String group = getAttribute().getGroup();
        if (group == null) {
            return root;
        }
        JsonElement e = root.get(group);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            root.add(group, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    /** Reads the field's value from the JSON the form was given. */
    public void applyJsonValue(JsonElement value) {
        setValue(value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString(), false);
    }

    public void saveState(Bundle outState) {
        outState.putString(getStateKey(BaseFieldView.class, "VALUE"), value);
    }

    public void restoreState(Bundle savedInstanceState) {
        String key = getStateKey(BaseFieldView.class, "VALUE");
        if (savedInstanceState.containsKey(key)) {
            setValue(savedInstanceState.getString(key), false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDetach() {
    }

    /** Hands an event to the event listeners of every field of this field's block. */
    protected final void dispatchEvent(FieldEvent event) {
        event.setTarget(this);
        for (LayoutFieldView field : layoutField.getBlock().getFields()) {
            for (FieldEventListener listener : field.getFieldEventListeners()) {
                if (listener != this) {
                    listener.onEvent(event);
                }
            }
        }
    }

    /** Opens fragment on the screen's navigator, with the form's fragment as its target. */
    public final void showFragment(Fragment fragment, String tag) {
        TickeosBaseFragment host = getFieldCallback();
        host.getEosFragmentManager().showFragment(fragment, tag);
    }

    /** Starts an activity whose result comes back to this field's onActivityResult. */
    public final void startActivityForResult(Intent intent, int requestCode) {
        getFieldCallback().startActivityForResult(intent, new de.rendavia.mticket.view.FormField(getFormId(), getAttribute().getGroup(), getFieldName()), requestCode);
    }

    /** Shows a short notice under the field. */
    public void showNotice(CharSequence text) {
        if (holder != null && holder.getAdditionalInfo() != null) {
            holder.getAdditionalInfo().setText(text);
            holder.getAdditionalInfo().setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getAttribute().getGroup() + "/" + getFieldName() + "}";
    }
}
