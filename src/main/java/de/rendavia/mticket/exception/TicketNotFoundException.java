package de.rendavia.mticket.exception;

/**
 * Thrown when a ticket to be shown is not stored, or is stored without a template.
 */
public class TicketNotFoundException extends Exception
{
    public TicketNotFoundException(String purchaseId)
    {
        super("Ticket not found: " + purchaseId);
    }
}
