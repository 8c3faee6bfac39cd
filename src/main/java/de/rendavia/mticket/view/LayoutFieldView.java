/*
 * Builds one form field as a vertical Android view from an Attribute model and the Block it
 * belongs to. The constructor reads the model's type string, picks a matching FieldTypeFactory,
 * asks it for a BaseFieldView and adds that view's Android view as this layout's only child.
 * Whether the field is required is worked out from the model's content and can be recomputed
 * later. Change listeners live in a copy-on-write set, and are also handed to the field handler of
 * a view type that has one, so changes inside nested forms reach them.
 */
package de.rendavia.mticket.view;

import app.timetable.R;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.revoke.TConnectRevokeBehavior;
import de.rendavia.mticket.view.fieldtype.FieldTypeFactory;
import de.rendavia.mticket.view.fieldtype.CreditAmountFieldType;
import de.rendavia.mticket.view.fieldtype.CustomerCreditFieldFactory;
import de.rendavia.mticket.view.fieldtype.DefaultFieldType;
import de.rendavia.mticket.view.fieldtype.DisplayFieldFactory;
import de.rendavia.mticket.view.fieldtype.FixedFieldType;
import de.rendavia.mticket.view.fieldtype.GeneralFieldFactory;
import de.rendavia.mticket.view.fieldtype.OriginFieldType;
import de.rendavia.mticket.view.fieldtype.ProductFieldType;
import de.rendavia.mticket.view.fieldtype.SimpleFieldFactory;
import de.rendavia.mticket.view.fieldtype.SubProductFieldFactory;
import de.rendavia.mticket.view.fieldtype.VoucherFieldType;
import de.rendavia.mticket.view.field.AuthorizableViewType;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.ListenableViewType;
import de.rendavia.mticket.view.field.PersonalizationState;


import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

public final class LayoutFieldView extends LinearLayout {
    /**
     * True only when the view type produced a non-null Android view and it was added as a child;
     * stays false when the view type itself is null.
     */
    private boolean viewAttached;
    private boolean required;
    /**
     * From the model content's "empty_value" entry, read once in the constructor and never
     * recomputed.
     */
    private boolean emptyValue;
    private FieldTypeFactory fieldType;
    private BaseFieldView viewType;
    private final TickeosBaseFragment config;
    private Attribute model;
    private Block block;
    /**
     * Copy-on-write, so notifyChanged can iterate while a callback adds or removes listeners, and
     * adding the same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<FieldViewListener> listeners = new CopyOnWriteArraySet();
    private final CopyOnWriteArraySet<FieldEventListener> fieldEventListeners = new CopyOnWriteArraySet<>();

    /**
     * Context, model and block must be non-null or a NullPointerException is thrown; config is
     * stored as given without a check.
     */
    public LayoutFieldView(Context context, TickeosBaseFragment config, Attribute model, Block block) {
        super(context);
        if (context == null) {
            throw new NullPointerException("context == null");
        } else if (model == null) {
            throw new NullPointerException("model == null");
        } else if (block == null) {
            throw new NullPointerException("block == null");
        } else {
            this.config = config;
            // -1 and -2 are the platform's MATCH_PARENT width and WRAP_CONTENT height, and
            // orientation 1 below is VERTICAL.
            LayoutParams layoutParams = new LayoutParams(-1, -2);
            this.setLayoutParams(layoutParams);
            this.setOrientation(1);
            this.model = model;
            String type = model.getType();
            String label = model.getLabel();
            LogCat.v("LayoutFieldView", "------------");
            LogCat.v("LayoutFieldView", "Name: " + model.getName() + "  Label: " + label + "  Type: " + type + "  Content: " + model.getContent().toString());
            // Runs before the type is chosen, since it reads only the model and the factories
            // built below may ask isRequired().
            this.updateRequired();
            JsonElement elem = this.model.getContent().get("empty_value");
            if (elem != null) {
                // The JSON element's text is parsed, so a JSON boolean true gives true, while any
                // other value, including a quoted string, gives false.
                this.emptyValue = Boolean.valueOf(elem.toString());
            } else {
                this.emptyValue = false;
            }

            this.block = block;
            FieldTypeFactory selectedType;
            // Null and unknown types both fall back to DefaultFieldType and log a warning, so the
            // constructor never ends without a factory.
            if (type == null) {
                LogCat.w("LayoutFieldView", "setupTypes: type is null");
                selectedType = new DefaultFieldType(this);
            } else if (type.equals("fixed")) {
                selectedType = new FixedFieldType(this);
            } else if (type.equals("subproduct")) {
                selectedType = new SubProductFieldFactory(this);
            } else if (!type.equals("personalization_property") && !type.equals("customer_consent") && !type.equals("account_field") && !type.equals("tickeos_connect_client") && !type.equals("tickeos_connect_client_authorized")) {
                if (type.equals("payment_property")) {
                    selectedType = new SimpleFieldFactory(this);
                } else if (type.equals("display")) {
                    selectedType = new DisplayFieldFactory(this);
                } else if (type.equals("customer_credit")) {
                    selectedType = new CustomerCreditFieldFactory(this);
                } else if (type.equals("origin")) {
                    selectedType = new OriginFieldType(this);
                } else if (type.equals("product")) {
                    selectedType = new ProductFieldType(this);
                } else if (type.equals("voucher")) {
                    selectedType = new VoucherFieldType(this);
                } else if (type.equals("credit_amount")) {
                    selectedType = new CreditAmountFieldType(this);
                } else if (type.equals("customer")) {
                    selectedType = new GeneralFieldFactory(this);
                } else {
                    LogCat.w("LayoutFieldView", "setupTypes: no FieldType found for type: " + type);
                    selectedType = new DefaultFieldType(this);
                }
            } else {
                selectedType = new GeneralFieldFactory(this);
            }

            this.fieldType = selectedType;
            this.viewType = this.fieldType.getViewType();
            // A revoke behavior is attached only when the type is the authorized connect-client
            // variant and the view type supports authorization.
            if (this.viewType instanceof AuthorizableViewType && "tickeos_connect_client_authorized".equals(type)) {
                ((AuthorizableViewType)this.viewType).setBehavior(new TConnectRevokeBehavior());
            }

            // A factory may return no view type, or a view type without an Android view, and the
            // field is then left with no child.
            if (this.viewType != null) {
                View viewTypeView = this.viewType.getView();
                if (viewTypeView != null) {
                    this.viewAttached = true;
                    this.addView(viewTypeView);
                    // The divider inside the child view is forced visible when the child's layout
                    // has one.
                    View divider = viewTypeView.findViewById(R.id.tickeos_layout_field_divider);
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.viewAttached = false;
                }
            }

            LogCat.v("LayoutFieldView", "LayoutFieldView: fieldType=" + this.fieldType + " viewType=" + this.viewType);
        }
    }

    private void updateRequired() {
        if (this.model.getContent().has("required")) {
            // Any explicit value other than "false" or "no", compared without case, counts as
            // required, so "YES", "1" or "" all give true.
            String value = this.model.getContent().get("required").getAsString().toLowerCase(Locale.ENGLISH);
            this.required = !value.equals("false") && !value.equals("no");
        } else {
            // without an explicit flag: fixed non-product fields, payment fields or a "required" error code
            this.required = this.model.getType() != null && (this.model.getType().equals("fixed") && !this.model.getName().equals("product") || this.model.getType().equals("payment_property")) || this.model.getContent().has("error_code") && this.model.getContent().get("error_code").getAsString().equals("required");
        }

    }

    /**
     * The listener is also registered with the field handler of a listenable view type, so changes
     * raised by that nested handler reach it without passing through notifyChanged.
     */
    public final void addListener(FieldViewListener listener) {
        this.listeners.add(listener);
        if (this.viewType instanceof ListenableViewType) {
            ListenableViewType listenableViewType = (ListenableViewType)this.viewType;
            FieldHandler handler = listenableViewType.getFieldHandler();
            if (handler != null) {
                handler.addListener(listener);
            }
        }

    }

    /** Adds a view type that gets the events the fields of this field's form send. */
    public final void addFieldEventListener(FieldEventListener listener) {
        this.fieldEventListeners.add(listener);
    }

    public final void removeFieldEventListener(FieldEventListener listener) {
        this.fieldEventListeners.remove(listener);
    }

    /**
     * Returns the live set itself, so callers that change it change who receives events.
     */
    public final Collection<FieldEventListener> getFieldEventListeners() {
        return this.fieldEventListeners;
    }

    /** Whether this field sits inside another field's view (a sub-product's form). */
    public final boolean isNested() {
        // Walks up the whole parent chain, so a field counts as nested even when other view groups
        // lie between it and the enclosing field.
        for (android.view.ViewParent parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof LayoutFieldView) {
                return true;
            }
        }
        return false;
    }

    /**
     * The live set, not a copy; ProductFieldHandler's second constructor takes such a collection
     * and registers each listener.
     */
    public final Collection<FieldViewListener> getListeners() {
        return this.listeners;
    }

    /**
     * The copy-on-write iterator works on a snapshot, so listeners added during a callback are
     * first called on the next change.
     */
    public final void notifyChanged() {
        if (this.listeners != null) {
            Iterator i = this.listeners.iterator();

            while(i.hasNext()) {
                FieldViewListener it = (FieldViewListener)i.next();
                it.onFieldChanged(this);
            }
        }

    }

    /**
     * Only fields in the "personalization" category can be pending, and a block without a
     * personalization state counts as not pending.
     */
    public final boolean isPersonalizationPending() {
        boolean ret = false;
        if ("personalization".equals(this.model.getCategory())) {
            PersonalizationState pstate = this.block.getPersonalizationState();
            if (pstate == null) {
                ret = false;
            } else {
                ret = !pstate.isComplete();
            }
        }

        return ret;
    }

    public final boolean isRequired() {
        return this.required;
    }

    /**
     * refreshRequired recomputes from the model and so can turn this forced flag back to false.
     */
    public final void setRequired() {
        this.required = true;
    }

    public final void refreshRequired() {
        this.updateRequired();
    }

    public final boolean isEmptyValue() {
        return this.emptyValue;
    }

    public final boolean isViewAttached() {
        return this.viewAttached;
    }

    public final Attribute getModel() {
        return this.model;
    }

    public final Block getBlock() {
        return this.block;
    }

    public final FieldTypeFactory getFieldType() {
        return this.fieldType;
    }

    public final BaseFieldView getViewType() {
        return this.viewType;
    }

    public final TickeosBaseFragment getConfig() {
        return this.config;
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + "{" + "viewType=" + this.viewType + " " + "fieldType=" + this.fieldType + "}";
    }

    /**
     * Forwards to the view type chosen in the constructor, which then handles the result of an
     * activity it started.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.viewType.onActivityResult(requestCode, resultCode, data);
    }
}
