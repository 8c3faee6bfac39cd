package de.rendavia.mticket.model.ticket;

import java.util.HashMap;
import java.util.List;

/**
 * A template's layout: its type ("default", "vdv", "ipsi"), the header, the HTML pages and the
 * styles and images they refer to by name.
 */
public class TemplateContent
{
    private String type;
    private TicketHeader header;
    private HashMap<String, String> styles;
    private HashMap<String, String> images;
    private List<String> pages;

    /**
     * An "ipsi" layout lays its header over the pages, as a compact header does.
     */
    public void adjustLayout()
    {
        if (header != null) {
            header.setCompact(true);
        }
    }

    public String getType() { return type; }
    public TicketHeader getHeader() { return header; }
    public void setHeader(TicketHeader header) { this.header = header; }
    public HashMap<String, String> getStyles() { return styles; }
    public void setStyles(HashMap<String, String> styles) { this.styles = styles; }
    public HashMap<String, String> getImages() { return images; }
    public void setImages(HashMap<String, String> images) { this.images = images; }
    public List<String> getPages() { return pages; }
    public void setPages(List<String> pages) { this.pages = pages; }
}
