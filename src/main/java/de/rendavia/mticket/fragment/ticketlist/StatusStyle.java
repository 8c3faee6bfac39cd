package de.rendavia.mticket.fragment.ticketlist;

/**
 * A ticket row's status: its text and the colour resource of its status bar.
 */
final class StatusStyle {
    int color;
    CharSequence text;
}
