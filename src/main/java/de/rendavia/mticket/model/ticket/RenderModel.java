package de.rendavia.mticket.model.ticket;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a ticket's texts and pages are filled with: each {{key}} is replaced by its value.
 */
public class RenderModel
{
    private final Map<String, String> values = new HashMap<>();

    public RenderModel()
    {
    }

    public RenderModel(RenderModel base)
    {
        values.putAll(base.values);
    }

    public void put(String key, String value)
    {
        values.put(key, value != null ? value : "");
    }

    public String get(String key)
    {
        return values.get(key);
    }

    /**
     * @return the text with every known {{key}} replaced; unknown keys stay as they are.
     */
    public String render(String text)
    {
        if (text == null) {
            return null;
        }
        String result = text;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result = result.replace("{{" + entry.getKey() + "}}", entry.getValue());
        }
        return result;
    }
}
