package de.rendavia.mticket.model.widget;

/**
 * A placed home-screen widget: its id, its size in dp (-1 while unknown) and its type
 * (1 tickets, 2 products).
 */
public class WidgetData
{
    private final int id;
    private int width;
    private int height;
    private final int type;

    public WidgetData(int id, int width, int height, int type)
    {
        this.id = id;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public int getId() { return id; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getType() { return type; }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
