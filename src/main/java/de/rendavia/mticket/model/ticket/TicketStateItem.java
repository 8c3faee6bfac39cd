package de.rendavia.mticket.model.ticket;

/**
 * The ticket's state label, drawn in the header's state style.
 */
public class TicketStateItem extends TextItem
{
}
