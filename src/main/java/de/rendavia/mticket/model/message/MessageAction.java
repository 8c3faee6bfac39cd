package de.rendavia.mticket.model.message;

/**
 * A button of an in-app message: "web" or "store" (opens url), "never-show-again" or "cancel".
 */
public class MessageAction
{
    private String type;
    private String label;
    private String url;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getUrl() { return url; }
}
