package de.rendavia.mticket.model;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.FavoriteItem;

import java.util.Map;

/**
 * A favourite told in one text: its saved form summary's fields, "label: value" per line.
 */
public final class ProductDescriptor
{
    private final String description;

    private ProductDescriptor(String description)
    {
        this.description = description;
    }

    /**
     * @return the favourite's descriptor, or null when it has no saved summary.
     */
    public static ProductDescriptor from(FavoriteItem item)
    {
        String json = item.getFieldSummary();
        SummaryResult summary = json != null ? GsonProvider.getGson().fromJson(json, SummaryResult.class) : null;
        if (summary == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : summary.getValues().entrySet()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return new ProductDescriptor(text.length() > 0 ? text.toString() : null);
    }

    public String getDescription()
    {
        return description;
    }
}
