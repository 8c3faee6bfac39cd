package de.rendavia.mticket.model.ticket;

/**
 * A single line of text; countdown and period items add a time format.
 */
public class TextItem extends ContentItem
{
    private String text;
    private String color;
    private float size;
    private boolean bold;
    private boolean italic;
    private String alignment;
    private String timeFormat;

    public String getText() { return text; }
    public String getColor() { return color; }
    public float getSize() { return size; }
    public boolean isBold() { return bold; }
    public boolean isItalic() { return italic; }
    public String getAlignment() { return alignment; }
    public String getTimeFormat() { return timeFormat; }
}
