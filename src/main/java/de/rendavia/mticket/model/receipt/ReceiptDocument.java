package de.rendavia.mticket.model.receipt;

/**
 * A receipt: the address of its PDF (null when it was mailed) and a message for the customer.
 */
public class ReceiptDocument
{
    private String url;
    private String message;

    public String getUrl() { return url; }
    public String getMessage() { return message; }
}
