package de.rendavia.mticket.attributes;

import de.rendavia.mticket.model.product.Attribute;

import java.util.List;

/**
 * Lookups in the attribute lists of payment methods.
 */
public final class AttributeUtils {

    private AttributeUtils() {
    }

    /**
     * The attribute with this name, or null (also for a null list).
     */
    public static Attribute findAttribute(List<Attribute> attributes, String name) {
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                if (name.equals(attribute.getName())) {
                    return attribute;
                }
            }
        }
        return null;
    }

    /**
     * True when the list holds a "blocked" attribute whose value is "true".
     */
    public static boolean isBlocked(List<Attribute> attributes) {
        Attribute blocked = findAttribute(attributes, "blocked");
        return blocked != null && "true".equalsIgnoreCase(blocked.getValue());
    }
}
