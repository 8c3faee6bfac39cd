package de.rendavia.mticket.model.receipt;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a receipt request: the documents made.
 */
public class ReceiptResponse
{
    private List<ReceiptDocument> documents;

    public List<ReceiptDocument> getDocuments()
    {
        return documents != null ? documents : new ArrayList<ReceiptDocument>();
    }
}
