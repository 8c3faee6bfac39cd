/*
 * A header content item that carries an orientation string and a list of colour strings.
 */
package de.rendavia.mticket.model.ticket;

import java.util.List;

public class GradientItem extends ContentItem
{
    private String orientation;
    /**
     * The colour strings are kept in the order the JSON lists them.
     */
    private List<String> colors;

    public String getOrientation() { return orientation; }
    public List<String> getColors() { return colors; }
}
