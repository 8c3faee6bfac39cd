package de.rendavia.mticket.model.ticket;

/**
 * An image named in the template's image map.
 */
public class ImageItem extends ContentItem
{
    private String imageName;

    public String getImageName() { return imageName; }
}
