/*
 * Backs the overview list with up to ten rows: the user's tickets first, then widget items such as
 * products or favorites, both loaded by reload. Until reload runs, both lists are empty, so the
 * list shows no rows. getView binds a ticket row with a description, a validity text and either a
 * future-ticket icon or a progress circle from ValidityIndicatorRenderer. It binds a widget item
 * row with a description, status text and a visible buy button.
 */
package de.rendavia.mticket.overview;

import app.timetable.R;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.widget.WidgetItem;
import de.rendavia.mticket.services.widget.AppWidgetItemPeer;
import de.rendavia.mticket.services.widget.TicketsRemoteViewsFactory;
import de.rendavia.mticket.services.widget.BaseRemoteViewsFactory;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.SpanStyles;


import java.util.Collections;
import java.util.List;

public final class OverviewListAdapter extends BaseAdapter {

    private final AppWidgetItemPeer widgetItemPeer;

    private final ValidityIndicatorRenderer validityRenderer;

    private final TicketMetaTable ticketMetaTable;

    /**
     * A single color span instance is applied to every description, ticket or widget item,
     * covering its full length.
     */
    private ForegroundColorSpan descriptionColorSpan;

    /**
     * One builder is reused for every ticket row's description; it is passed through
     * SpanStyles.clear before each use.
     */
    private final SpannableStringBuilder descriptionBuilder = new SpannableStringBuilder();

    private final Context context;

    /**
     * Both lists start empty so the adapter reports zero rows before the first reload.
     */
    private List<BaseTicketMeta> tickets = Collections.emptyList();

    private List<WidgetItem> widgetItems = Collections.emptyList();

    public OverviewListAdapter(Context context) {
        this.context = context;
        this.widgetItemPeer = new AppWidgetItemPeer(context);
        this.ticketMetaTable = new TicketMetaTable(context, DatabaseProvider.getInstance(context));
        this.validityRenderer = new ValidityIndicatorRenderer(context, true);
        int descriptionColor = KeyboardUtil.resolveColor(context, R.color.tickeos_text_color_description);
        this.descriptionColorSpan = new ForegroundColorSpan(descriptionColor);
    }

    /**
     * Replaces both lists with fresh query results when the backend has the overview enabled, or
     * with empty lists otherwise, then tells the attached list to redraw; the fragment calls this
     * from its reloadList.
     */
    public final void reload() {
        if (BackendManager.isOverviewEnabled()) {
            this.tickets = TicketsRemoteViewsFactory.queryTickets(this.context, this.ticketMetaTable);
            this.widgetItems = this.widgetItemPeer.queryAll(null, true, "position");
        } else {
            this.tickets = Collections.emptyList();
            this.widgetItems = Collections.emptyList();
        }
        notifyDataSetChanged();
    }

    public final boolean hasTickets() {
        return !this.tickets.isEmpty();
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // Caps the list at ten rows; because tickets come first in getItem, widget items are the
        // ones dropped. Example: 7 tickets and 5 widget items give 10 rows, showing all tickets
        // and the first 3 widget items.
        return Math.min(10, this.tickets.size() + this.widgetItems.size());
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        // Positions below the ticket count map to tickets, the rest to widget items offset by that
        // count; with 3 tickets, position 4 is widget item 1.
        return position < this.tickets.size() ? this.tickets.get(position) : this.widgetItems.get(position - this.tickets.size());
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // Ids are plain positions, so they are not stable across a reload that changes the lists.
        return position;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View rowView, ViewGroup viewGroup) {
        // A recycled row is reused only if its tag is a RowViewHolder; otherwise a new row is
        // inflated and its holder stored as the tag.
        Object tag = rowView == null ? null : rowView.getTag();
        RowViewHolder rowViewHolder = tag instanceof RowViewHolder ? (RowViewHolder) tag : null;
        if (rowViewHolder == null) {
            rowView = LayoutInflater.from(this.context).inflate(R.layout.tickeos_row_widget, viewGroup, false);
            RowViewHolder newHolder = new RowViewHolder(this, rowView);
            rowView.setTag(newHolder);
            rowViewHolder = newHolder;
        }
        Object item = getItem(position);
        if (item instanceof BaseTicketMeta) {
            BaseTicketMeta baseTicketMeta = (BaseTicketMeta) item;
            rowViewHolder.titleView.setText(baseTicketMeta.getTitle());
            // The description joins the ticket description and its validity text with a newline
            // only when both are present; either alone is shown without a separator, and with
            // neither the view is hidden.
            if (baseTicketMeta.getDescription() != null || baseTicketMeta.getValidDatetimeString() != null) {
                SpannableStringBuilder description = SpanStyles.clear(this.descriptionBuilder);
                if (baseTicketMeta.getDescription() != null) {
                    description.append(baseTicketMeta.getDescription());
                }
                if (baseTicketMeta.getValidDatetimeString() != null) {
                    if (baseTicketMeta.getDescription() != null) {
                        description.append("\n");
                    }
                    description.append(baseTicketMeta.getValidDatetimeString());
                }
                description.setSpan(BaseRemoteViewsFactory.SPAN_DESC, 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(this.descriptionColorSpan, 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rowViewHolder.descriptionView.setText(description);
                rowViewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                rowViewHolder.descriptionView.setVisibility(View.GONE);
            }
            // Validity is measured against server time, not the device clock.
            long serverTimeMillis = ServerTime.getServerTimeMillis(this.context);
            // A ticket whose validity has not begun shows the time until it starts and the future
            // icon instead of a progress circle.
            if (baseTicketMeta.getValidityBegin() > serverTimeMillis) {
                long untilValid = baseTicketMeta.getValidityBegin() - serverTimeMillis;
                rowViewHolder.statusView.setText(this.validityRenderer.formatRemaining(untilValid, false));
                rowViewHolder.statusImage.setImageResource(R.drawable.tickeos_ic_future_ticket);
            } else {
                long remaining = baseTicketMeta.getValidityEnd() - serverTimeMillis;
                // Progress is the elapsed share of the validity window. Example: begin 10:00, end
                // 11:00, server time 10:45 gives remaining 900000 ms and progress 1 - 0.25 = 0.75,
                // drawn in the medium color with a 15 minute text. After the end, remaining is
                // negative and progress exceeds 1.
                float progress = 1.0f - (((float) remaining) / ((float) (baseTicketMeta.getValidityEnd() - baseTicketMeta.getValidityBegin())));
                rowViewHolder.statusView.setText(this.validityRenderer.formatRemaining(remaining, true));
                rowViewHolder.statusImage.setImageBitmap(this.validityRenderer.renderProgress(progress));
            }
            // Rows are recycled between tickets and widget items, so each branch sets the
            // visibility of the status image and buy button explicitly.
            rowViewHolder.statusImage.setVisibility(View.VISIBLE);
            rowViewHolder.buyButton.setVisibility(View.GONE);
        } else if (item instanceof WidgetItem) {
            WidgetItem widgetItem = (WidgetItem) item;
            rowViewHolder.titleView.setText(widgetItem.getTitle());
            if (widgetItem.getDescription() != null) {
                SpannableString description = new SpannableString(widgetItem.getDescription());
                description.setSpan(BaseRemoteViewsFactory.SPAN_DESC, 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setSpan(this.descriptionColorSpan, 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rowViewHolder.descriptionView.setText(description);
                rowViewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                rowViewHolder.descriptionView.setVisibility(View.GONE);
            }
            String statusText = widgetItem.getStatusText();
            if (statusText != null) {
                rowViewHolder.statusView.setText(statusText);
                rowViewHolder.statusView.setVisibility(View.VISIBLE);
            } else {
                // With no status text the view is emptied so a recycled row does not keep an
                // earlier row's remaining-time text.
                rowViewHolder.statusView.setText("");
            }
            rowViewHolder.statusImage.setVisibility(View.GONE);
            rowViewHolder.buyButton.setVisibility(View.VISIBLE);
        }
        return rowView;
    }
}
