package de.rendavia.mticket.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.constraint.ConstrainedField;
import de.rendavia.mticket.model.constraint.RelationConstraint;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.view.field.BaseFieldView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of one form, from its blocks or given one by one: reads the form's JSON into them,
 * writes their values into JSON for the backend, validates them, shows the backend's errors at
 * them and saves their state.
 */
public abstract class FieldHandler {
    protected final Context context;
    private final List<Block> blocks;
    /** Every field, keyed "group/name", in form order. */
    private final LinkedHashMap<String, LayoutFieldView> fields = new LinkedHashMap<>();
    /** Every field keyed by its name alone (the last one wins). */
    private final LinkedHashMap<String, LayoutFieldView> fieldsByName = new LinkedHashMap<>();
    private final List<FieldViewListener> listeners = new ArrayList<>();

    protected FieldHandler(Context context, List<Block> blocks, List<LayoutFieldView> fieldViews) {
        this.context = context;
        this.blocks = blocks != null ? blocks : new ArrayList<Block>();
        if (blocks != null) {
            for (Block block : blocks) {
                for (LayoutFieldView field : block.getFields()) {
                    put(field);
                }
            }
        }
        if (fieldViews != null) {
            for (LayoutFieldView field : fieldViews) {
                put(field);
            }
        }
    }

    private void put(LayoutFieldView field) {
        fields.put(field.getModel().getGroup() + "/" + field.getModel().getName(), field);
        fieldsByName.put(field.getModel().getName(), field);
    }

    /** Registers the listeners with every field; subclasses call it once their own setup is done. */
    protected void setup() {
        for (LayoutFieldView field : fields.values()) {
            for (FieldViewListener listener : listeners) {
                field.addListener(listener);
            }
        }
    }

    public void addListener(FieldViewListener listener) {
        listeners.add(listener);
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public Map<String, LayoutFieldView> getFields() {
        return fields;
    }

    public Map<String, LayoutFieldView> getFieldsByName() {
        return fieldsByName;
    }

    /** The field that field names, or null when the form has none. */
    public LayoutFieldView findField(FormField field) {
        return fields.get(field.getKey());
    }

    /** The view types of the form's fields that are of type (class or interface). */
    public <T> List<T> getFieldsOfType(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (LayoutFieldView field : fields.values()) {
            if (type.isInstance(field.getViewType())) {
                result.add(type.cast(field.getViewType()));
            }
        }
        return result;
    }

    /** The product the form belongs to; null for forms that are not a product's. */
    public ProductIdentifier getProductIdentifier() {
        return null;
    }

    public boolean isSummaryEnabled() {
        return false;
    }

    public List<RelationConstraint> getRelationConstraints() {
        List<RelationConstraint> result = new ArrayList<>();
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() instanceof RelationConstraint) {
                result.add((RelationConstraint) field.getViewType());
            }
        }
        return result;
    }

    public List<ConstrainedField> getConstrainedFields() {
        List<ConstrainedField> result = new ArrayList<>();
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() instanceof ConstrainedField) {
                result.add((ConstrainedField) field.getViewType());
            }
        }
        return result;
    }

    /** Sets each field from json's group objects: {"group": {"name": value}}. */
    public void readJson(JsonObject json) {
        for (LayoutFieldView field : fields.values()) {
            BaseFieldView view = field.getViewType();
            JsonElement group = json.get(field.getModel().getGroup());
            if (view != null && group != null && group.isJsonObject() && group.getAsJsonObject().has(field.getModel().getName())) {
                view.applyJsonValue(group.getAsJsonObject().get(field.getModel().getName()));
            }
        }
    }

    /**
     * Writes every field's value into result.
     *
     * @param isForInterface write even invalid values (for the backend's live price)
     * @param doVerify       the JSON is stored (a favourite)
     */
    public void writeJson(JsonObject result, boolean isForInterface, boolean doVerify) {
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null) {
                field.getViewType().putJsonValue(result, isForInterface, doVerify);
            }
        }
    }

    /** Sets the fields of the group "customer" from the customer values the price answer holds. */
    public void setCustomerValues(JsonObject values) {
        for (LayoutFieldView field : fields.values()) {
            BaseFieldView view = field.getViewType();
            JsonElement value = values.get(field.getModel().getName());
            if (view != null && "customer".equals(field.getModel().getGroup()) && value != null) {
                view.applyJsonValue(value);
            }
        }
    }

    /** Fills empty fields whose name is a key of the picked contact's data. */
    public void applyContactData(JsonObject contactData) {
        for (LayoutFieldView field : fields.values()) {
            BaseFieldView view = field.getViewType();
            JsonElement value = contactData.get(field.getModel().getName());
            if (view != null && value != null && !value.isJsonNull() && view.isChangeable() && TextUtils.isEmpty(view.getValue())) {
                view.setValue(value.getAsString());
            }
        }
    }

    /**
     * @return true when a field is invalid (hasErrors); with showErrors each invalid field shows
     * its message
     */
    public boolean validate(boolean showErrors) {
        boolean hasErrors = false;
        for (LayoutFieldView field : fields.values()) {
            BaseFieldView view = field.getViewType();
            if (view != null && !view.validate(showErrors, null)) {
                hasErrors = true;
            }
        }
        return hasErrors;
    }

    /** The first field that shows an error (after validate or showErrors), or null. */
    public View getFirstInvalidField() {
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null && field.getViewType().getErrorMessage() != null) {
                return field;
            }
        }
        return null;
    }

    /** Shows the backend's errors at the fields they name ("group/name" or a bare name). */
    public void showErrors(List<ErrorDetail> errors) {
        if (errors == null) {
            return;
        }
        for (ErrorDetail error : errors) {
            String name = error.getField();
            if (name == null) {
                continue;
            }
            LayoutFieldView field = fields.containsKey(name) ? fields.get(name) : fieldsByName.get(name);
            if (field != null && field.getViewType() != null) {
                field.getViewType().setErrorMessage(error.getMessage());
            }
        }
    }

    /** The product's name and every shown field's label and value. */
    public SummaryResult buildSummaryResult(boolean doVerify) {
        SummaryResult result = new SummaryResult();
        for (LayoutFieldView field : fields.values()) {
            BaseFieldView view = field.getViewType();
            String text = view != null ? view.getValue() : null;
            if (view != null && field.isViewAttached() && !view.isHidden() && !TextUtils.isEmpty(text)
                    && field.getModel().getLabel() != null) {
                result.put(field.getModel().getLabel(), text);
            }
        }
        return result;
    }

    public void saveState(Bundle outState) {
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null) {
                field.getViewType().saveState(outState);
            }
        }
    }

    /** Restores the fields' values; without a saved state (a new screen) there is nothing to restore. */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null) {
                field.getViewType().restoreState(savedInstanceState);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null) {
                field.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** Hands an activity result to the field that started the activity. */
    public void onFieldActivityResult(FormField field, int requestCode, int resultCode, Intent data) {
        LayoutFieldView view = findField(field);
        if (view != null && view.getViewType() != null) {
            view.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void resume() {
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null) {
                field.getViewType().onResume();
            }
        }
    }

    public void pause() {
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null) {
                field.getViewType().onPause();
            }
        }
    }

    public void destroy() {
        for (LayoutFieldView field : fields.values()) {
            if (field.getViewType() != null) {
                field.getViewType().onDetach();
            }
        }
        listeners.clear();
    }
}
