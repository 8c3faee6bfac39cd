package de.rendavia.mticket.options.items;

/**
 * An option item that opens a web page; its url comes with the item from the options list.
 */
public abstract class BaseOptionItemUrl extends BaseOptionItem {
    protected String url;

    public String getUrl() {
        return url;
    }
}
