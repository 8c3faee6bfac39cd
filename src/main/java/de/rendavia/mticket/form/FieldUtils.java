package de.rendavia.mticket.form;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.List;

/**
 * Checks on form blocks.
 */
public final class FieldUtils {

    private FieldUtils() {
    }

    /**
     * True when a block holds a field the user must fill in: one that is not hidden and has no
     * value yet.
     */
    public static boolean requiresInput(List<CustomerCredit> blocks) {
        if (blocks != null) {
            for (CustomerCredit block : blocks) {
                if (block.getItems() == null) {
                    continue;
                }
                for (Attribute field : block.getItems()) {
                    if (!"hidden".equals(field.getType()) && (field.getValue() == null || field.getValue().isEmpty())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
