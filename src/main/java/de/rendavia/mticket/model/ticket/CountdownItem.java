package de.rendavia.mticket.model.ticket;

/**
 * Counts down to the begin of the ticket's next period.
 */
public class CountdownItem extends TextItem
{
}
