/*
 * Dialog click listener that sends the user to the ticket list. It first offers the fragment a
 * stored intent, looked up by the current backend's key. If there is no such intent, or the
 * fragment does not handle it, it pops back to a target TicketListFragment or opens a new ticket
 * list pager on the valid tab.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.rendavia.mticket.EosFragmentManager;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.fragment.ticketlist.TicketListFragment;
import de.rendavia.mticket.internal.TickeosLibraryManager;

final class ProductFragment$12 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    ProductFragment$12(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent storedIntent = TickeosLibraryManager.getStoredIntent("de.rendavia.mticket.TickeosLibrary.TICKETLIST." + BackendManager.getInstance().getKey());
        // A stored intent that the fragment reports as handled ends the click here; otherwise
        // navigation falls back to the in-app ticket list.
        if (storedIntent == null || !ProductFragment.handleTicketListIntent(this.fragment, storedIntent)) {
            // When the target fragment is already a ticket list, popping the back stack returns to
            // it instead of stacking a second list.
            if (this.fragment.getTargetFragment() instanceof TicketListFragment) {
                this.fragment.getEosFragmentManager().popBackStack();
                return;
            }
            EosFragmentManager eosFragmentManager = this.fragment.getEosFragmentManager();
            Bundle bundle = new Bundle();
            // The VALID tab id is stored in its int form under the tab key.
            bundle.putInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", TicketListTabId.VALID.toInt());
            eosFragmentManager.addFragment(new TicketListPagerFragment((byte) 0), bundle, "TicketListPagerFragment");
        }
    }
}
