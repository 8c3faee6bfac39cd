package de.rendavia.mticket.view.field;

import de.rendavia.mticket.view.LayoutFieldView;

/**
 * A sub-product field with "selection_mode" "multiple": several of its products can be chosen.
 */
public final class MultipleZoneViewType extends ZoneViewType {

    public MultipleZoneViewType(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected boolean isMultiChoice() {
        return true;
    }
}
