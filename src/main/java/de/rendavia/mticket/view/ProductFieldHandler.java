/*
 * Field handler tied to one product identifier, built either from layout blocks or from existing
 * field views. The block-based constructor links the first zone-type view to the view of the field
 * named "zones", gives every constrained field every relation constraint and registers the
 * listener, and both constructors call setup last. When reading JSON the "subproducts" object gets
 * a pass of its own before the rest; when writing JSON the product identifier is added. The
 * summary adds the product's ticket name, looked up in the local database.
 */
package de.rendavia.mticket.view;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.constraint.ConstrainedField;
import de.rendavia.mticket.model.constraint.RelationConstraint;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.ZoneViewType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ProductFieldHandler extends FieldHandler {
    /**
     * Set the first time readJson finds a "subproducts" object and never reset afterwards.
     */
    private boolean subproductsHandled = false;
    private ProductIdentifier product;

    public ProductFieldHandler(Context context, List<Block> blocks, ProductIdentifier product, FieldViewListener listener) {
        super(context, blocks, null);
        this.product = product;
        Iterator fieldNames = this.getFields().keySet().iterator();

        while(fieldNames.hasNext()) {
            String fieldName = (String)fieldNames.next();
            LayoutFieldView fieldView = (LayoutFieldView)this.getFields().get(fieldName);
            BaseFieldView viewType = fieldView.getViewType();
            // Only the first zone-type view found is linked, and only when a field named "zones"
            // exists; that field's view type must implement FieldZoneListener or the cast fails.
            if (viewType instanceof ZoneViewType && this.getFieldsByName().containsKey("zones")) {
                LayoutFieldView zoneFieldView = (LayoutFieldView)this.getFieldsByName().get("zones");
                ((ZoneViewType)viewType).setZoneListener((FieldZoneListener)zoneFieldView.getViewType());
                break;
            }
        }

        List relConstraints = this.getRelationConstraints();
        List summaryListeners = this.getConstrainedFields();
        Iterator listenerIterator = summaryListeners.iterator();

        while(listenerIterator.hasNext()) {
            ConstrainedField rc = (ConstrainedField)listenerIterator.next();

            // Every constrained field gets every relation constraint, so 2 fields and 3
            // constraints make 6 addConstraint calls.
            for(Iterator constraintIterator = relConstraints.iterator(); constraintIterator.hasNext(); rc.addConstraint((RelationConstraint)constraintIterator.next())) {
            }
        }

        if (listener != null) {
            this.addListener(listener);
        }

        // setup runs after zone wiring, constraints and the listener are in place.
        this.setup();
    }

    public ProductFieldHandler(Context context, List<LayoutFieldView> fields, ProductIdentifier product, Collection<FieldViewListener> listeners) {
        // Null blocks and the given field views are handed to the parent, and each given listener
        // is registered one by one before setup.
        super(context, null, fields);
        this.product = product;
        if (listeners != null) {
            Iterator listenerIterator = listeners.iterator();

            while(listenerIterator.hasNext()) {
                FieldViewListener listener = (FieldViewListener)listenerIterator.next();
                this.addListener(listener);
            }
        }

        this.setup();
    }

    @Override
    public final ProductIdentifier getProductIdentifier() {
        return this.product;
    }

    @Override
    public final void readJson(JsonObject result) {
        JsonElement emb = result.get("subproducts");
        JsonElement restoreElement = null;

        try {
            if (emb != null) {
                // A "subproducts" value that is not an object is only logged and stays in the
                // result, so the main pass below reads it like any other key.
                if (!emb.isJsonObject()) {
                    LogCat.e("ProductFieldHandler", "expected json object but have " + emb);
                } else {
                    // subproducts are read on their own and put back afterwards
                    this.subproductsHandled = true;
                    JsonObject innerobj = new JsonObject();
                    innerobj.add("subproducts", emb);
                    super.readJson(innerobj);
                    // Removing it keeps the main pass from reading the subproducts a second time;
                    // the finally block puts it back even if a read throws, so the caller's object
                    // ends up with the same keys.
                    result.remove("subproducts");
                    restoreElement = emb;
                }
            }

            super.readJson(result);
        } finally {
            if (restoreElement != null) {
                result.add("subproducts", restoreElement);
            }

        }

    }

    public final boolean isSubproductsHandled() {
        return this.subproductsHandled;
    }

    @Override
    public final void writeJson(JsonObject result, boolean isForInterface, boolean doVerify) {
        // The identifier is added after the parent's output, so it replaces any "identifier"
        // member the parent wrote and is serialized with the shared Gson instance.
        super.writeJson(result, isForInterface, doVerify);
        result.add("identifier", GsonProvider.getGson().toJsonTree(this.product));
    }

    @Override
    public final SummaryResult buildSummaryResult(boolean doVerify) {
        SummaryResult descr = super.buildSummaryResult(doVerify);

        // Any failure in the lookup, including a product that cannot be found, is logged, and the
        // summary is returned without a product name set here.
        try {
            TicketProductDao productDao = new TicketProductDao(this.context, DatabaseProvider.getInstance(this.context));
            String productName = productDao.findProduct(this.product).getTicketName();
            descr.setProductName(productName);
        } catch (Exception e) {
            LogCat.e("ProductFieldHandler", "buildSummaryResult: error resolving product name: " + e);
        }

        return descr;
    }

    @Override
    public final boolean isSummaryEnabled() {
        return true;
    }
}
