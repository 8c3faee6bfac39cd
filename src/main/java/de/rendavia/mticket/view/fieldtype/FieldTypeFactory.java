package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * Creates the view type of a field from the model of its owner view.
 */
public abstract class FieldTypeFactory {

    private final BaseFieldView viewType;
    private LayoutFieldView owner;

    /**
     * The view type is built inside this constructor, before any subclass fields are initialised.
     * Implementations should rely only on the model argument and getOwner().
     */
    FieldTypeFactory(LayoutFieldView ownerView) {
        // Must be assigned before createViewType, because every implementation passes getOwner()
        // to the new view.
        this.owner = ownerView;
        viewType = createViewType(ownerView.getModel());
    }

    public abstract BaseFieldView createViewType(Attribute m);

    /**
     * @return the owner
     */
    public final LayoutFieldView getOwner() {
        return owner;
    }

    /**
     * @return the viewType
     */
    public final BaseFieldView getViewType() {
        return viewType;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
