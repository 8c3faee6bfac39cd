/*
 * Binds ticket meta rows by delegating to TicketRowHelper. Each new row gets a view holder from
 * TicketRowHelper that is stored as its tag, and every row, new or recycled, is filled by
 * bindTicketRow with the owning fragment and the toolbarPan string. Every row reports itself
 * enabled, so each one can be clicked.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.List;

public final class TicketMetaAdapter extends ArrayAdapter<BaseTicketMeta> {

    private TickeosBaseFragment owner;
    private int itemLayout;
    private String toolbarPan;

    public TicketMetaAdapter(final TickeosBaseFragment owner, final int itemLayout, final List<BaseTicketMeta> tickets, final String toolbarPan) {
        super(owner.getContext(), itemLayout, tickets);
        this.owner = owner;
        this.itemLayout = itemLayout;
        this.toolbarPan = toolbarPan;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final BaseTicketMeta item = getItem(position);

        TicketRowViewHolder holder;
        View view = convertView;
        // A recycled view is expected to carry a TicketRowViewHolder tag; a null item or a null
        // holder leaves the row unbound.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
            holder = TicketRowHelper.createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TicketRowViewHolder) view.getTag();
        }
        if (item != null && holder != null) {
            TicketRowHelper.bindTicketRow(owner, holder, item, toolbarPan);
        }
        return view;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(final int position) {
        return true;
    }
}
