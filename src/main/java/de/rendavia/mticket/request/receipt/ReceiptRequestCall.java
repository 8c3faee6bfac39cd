package de.rendavia.mticket.request.receipt;

import android.content.Context;

import de.rendavia.mticket.model.receipt.ReceiptRequest;
import de.rendavia.mticket.model.receipt.ReceiptResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST receipts: asks for the receipts of purchases, as documents to download or by e-mail.
 */
public class ReceiptRequestCall extends ApiRequest<ReceiptResponse>
{
    private final ReceiptRequest request;

    public ReceiptRequestCall(Context context, ReceiptRequest request)
    {
        super(context, "POST", "receipts", ReceiptResponse.class);
        this.request = request;
    }

    @Override
    protected Object getBody()
    {
        return request;
    }
}
