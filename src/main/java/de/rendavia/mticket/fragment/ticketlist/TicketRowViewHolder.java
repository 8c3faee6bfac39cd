/*
 * Holds the child views of one ticket row. createViewHolder fills it once, and bindTicketRow reads
 * it on every bind. All fields are public and mutable.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TicketRowViewHolder {

    public View rowView;

    public TextView nameView;
    public TextView validityView;
    public TextView numberView;
    public TextView descriptionView;
    public TextView statusView;
    public ViewGroup statusBackground;
    public ViewGroup statusIconArea;
    public View arrowView;
    public View progressBar;
    public View imageButton;
    public View listRow;
    public TicketBackground background;
}
