package de.rendavia.mticket.model.accesstoken;

import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.ArrayList;
import java.util.List;

/**
 * The clients the user has authorised through T-Connect, one block each.
 */
public class TConnectClientsResult {
    private List<CustomerCredit> clients;

    public List<CustomerCredit> getClients() {
        return clients != null ? clients : new ArrayList<CustomerCredit>();
    }
}
