/*
 * Fills one ticket-list row from a ticket's metadata and works out when the list must refresh so
 * countdown texts stay current. createViewHolder looks up the row's child views once, and
 * bindTicketRow then sets the texts, colours and visibility on them. bindTicketRow also wires a
 * tap action, a long-press choice menu and an overflow button. The menu and the button share one
 * list of choice items that is built on each bind. The status branch and getNextRefreshDelay apply
 * the same order of checks (expired, loading, no template, not yet valid), so the refresh delay
 * ends near the moment the displayed unit count changes.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ChoiceDialogs;
import de.rendavia.mticket.common.ChoiceItem;
import de.rendavia.mticket.common.ConvertUtils;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.exception.TicketNotFoundException;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TickeosTicketActivity;
import de.rendavia.mticket.tracking.TrackerRegistry;

import app.timetable.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class TicketRowHelper {

    /**
     * Looks up each child view once, so rebinding a recycled row needs no further findViewById
     * calls. An id missing from the layout leaves its field null, and bindTicketRow dereferences
     * most of these fields without a check.
     */
    public static TicketRowViewHolder createViewHolder(View rowView) {
        TicketRowViewHolder holder = new TicketRowViewHolder();
        holder.rowView = rowView;
        holder.nameView = rowView.findViewById(R.id.tickeos_row_ticket_name);
        holder.validityView = rowView.findViewById(R.id.tickeos_row_ticket_validity);
        holder.numberView = rowView.findViewById(R.id.tickeos_row_ticket_nr);
        holder.descriptionView = rowView.findViewById(R.id.tickeos_row_ticket_desc);
        holder.statusView = rowView.findViewById(R.id.tickeos_row_ticket_status);
        holder.statusBackground = rowView.findViewById(R.id.tickeos_row_ticket_status_background);
        holder.statusIconArea = rowView.findViewById(R.id.tickeos_ticket_row_status_icon_area);
        holder.arrowView = rowView.findViewById(R.id.tickeos_row_ticket_arrow);
        holder.progressBar = rowView.findViewById(R.id.tickeos_ticket_row_progressbar);
        holder.imageButton = rowView.findViewById(R.id.tickeos_ticket_row_image_button);
        holder.listRow = rowView.findViewById(R.id.tickeos_list_row_ticket);
        holder.background = rowView.findViewById(R.id.bg);
        return holder;
    }

    /**
     * Must run on every bind, including recycled rows, because its branches set or reset what an
     * earlier ticket may have left behind: the long-click listener, the visibility of the number,
     * description, arrow, progress bar and image button, and the status-icon click listener. The
     * context captured here serves the tap listener, while the menu items read
     * fragment.getContext() again at click time.
     */
    public static void bindTicketRow(final TickeosBaseFragment fragment, TicketRowViewHolder row, final BaseTicketMeta meta, final String source) {
        final Context context = fragment.getContext();

        // The tap picks one outcome in order. A download error shows the failure dialog and logs
        // an error event. Otherwise a ticket bound to another device opens the transfer dialog.
        // Only a ticket with a template opens the ticket screen, and any other ticket gets nothing
        // beyond tracking.
        row.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tracking
                TrackerRegistry.getInstance().trackListItemEvent(source, null);
                if (meta.hasDownloadError()) {
                    TickeosLibrary.buildDownloadFailedTicketDialog(context, meta).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global",
                            context.getString(R.string.error_ticket_downlaod_failed));
                }
                else if (!meta.isTicketForThisDevice(context)) {
                    showTransferDialog(context, meta);
                }
                else if (meta.hasTemplate()) {
                    try {
                        TickeosTicketActivity.startTicket(context, meta.getPurchaseId());
                    } catch (TicketNotFoundException e) {
                        // If the purchase can no longer be found, the tap ends silently and no
                        // message is shown.
                        return;
                    }
                }
            }
        });

        // Both the long-click menu and the status-icon listener capture this same list, so its
        // entries are fixed once this method returns.
        final ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();

        // Purchase dialog
        if (meta.hasTemplate()) {
            // This entry repeats the tap action, but first logs the purchase-dialog tracking event
            // ahead of the source event.
            items.add(new ChoiceItem(fragment.getText(R.string.tickeos_btn_show_ticket)) {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TrackerRegistry.getInstance().trackListItemEvent(fragment.getString(R.string.tickeos_tracking_ticket_list_listitem_purchase_dialog), null);
                    Context context = fragment.getContext();
                    TrackerRegistry.getInstance().trackListItemEvent(source, null);
                    if (meta.hasDownloadError()) {
                        TickeosLibrary.buildDownloadFailedTicketDialog(context, meta).show();
                        TrackerRegistry.getInstance().trackErrorEvent("global",
                                context.getString(R.string.error_ticket_downlaod_failed));
                    }
                    else if (!meta.isTicketForThisDevice(context)) {
                        showTransferDialog(context, meta);
                    }
                    else if (meta.hasTemplate()) {
                        try {
                            TickeosTicketActivity.startTicket(context, meta.getPurchaseId());
                        } catch (TicketNotFoundException e) {
                            return;
                        }
                    }
                }
            });
        }

        // Receipt
        BackendManager.getInstance();
        // Offered only when the backend supports receipts and the ticket has a purchase id, which
        // is then passed to the ReceiptFragment.
        if (BackendManager.getInstance().supportsReceipts() && meta.getPurchaseId() != null) {
            items.add(new ChoiceItem(fragment.getText(R.string.tickeos_btn_request_receipt)) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReceiptFragment receiptFragment = new ReceiptFragment(meta.getPurchaseId());
                            fragment.startFragment(receiptFragment, "ReceiptFragment");
                        }
                    });
        }

        BackendManager.getInstance();
        BackendManager.getInstance();
        BackendManager.getInstance();

        // transfer ticket
        if (!meta.isTicketForThisDevice(fragment.getContext())) {
            items.add(new ChoiceItem(fragment.getText(R.string.tickeos_btn_transfer_ticket)) {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showTransferDialog(fragment.getContext(), meta);
                }
            });
        }

        // context (long click) menu
        if (meta.hasTemplate() && items.size() > 1 || !meta.hasTemplate() && items.size() > 0) {
            row.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChoiceDialogs.buildChoiceDialog(fragment.getContext(), items)
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setTitle(meta.getTitle())
                            .show();
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        } else {
            // Clearing the listener matters for a recycled row that previously held a ticket with
            // a menu.
            row.rowView.setOnLongClickListener(null);
        }

        row.nameView.setText(meta.getTitle());
        // External entitlements hide the number line. Other tickets show the purchase id, and a
        // print ticket gets a space and the print label in parentheses appended, but only when
        // that label string is non-empty.
        if (meta.isExternalEntitlement()) {
            row.numberView.setVisibility(View.GONE);
        } else {
            Context ctx1 = fragment.getContext();
            String pid = meta.getPurchaseId();
            if (meta.isPrintTicket() && ctx1.getResources().getString(R.string.ticket_distribution_print).length() > 0) {
                pid += " (" + ctx1.getResources().getString(R.string.ticket_distribution_print) + ")";
            }
            row.numberView.setText(pid);
            row.numberView.setVisibility(View.VISIBLE);
        }

        String validityString;
        Context ctx2 = fragment.getContext();
        // A supplied validity string wins when it has at least one printable character. Otherwise
        // the begin and end millis are each formatted as day.month.two-digit-year hour:minute and
        // inserted into the ticket_validity template. Both paths append a trailing space.
        if (meta.getValidDatetimeString() != null && TextUtils.isGraphic(meta.getValidDatetimeString())) {
            validityString = meta.getValidDatetimeString() + " ";
        } else {
            long timeL;
            Calendar cal = Calendar.getInstance();
            timeL = meta.getValidityBegin();
            cal.setTimeInMillis(timeL);
            String validFrom =
                    ConvertUtils.format("%td.%tm.%ty %tH:%tM", cal, cal, cal, cal, cal) + " ";
            timeL = meta.getValidityEnd();
            cal.setTimeInMillis(timeL);
            String validUntil =
                    ConvertUtils.format("%td.%tm.%ty %tH:%tM", cal, cal, cal, cal, cal) + " ";
            validityString = String.format(ctx2.getResources().getString(R.string.ticket_validity),
                    validFrom, validUntil) + " ";
        }
        row.validityView.setText(validityString);

        Context ctx = fragment.getContext();

        StatusStyle style = new StatusStyle();
        // Status is judged against ServerTime, the same clock getNextRefreshDelay uses, so both
        // agree on which tickets are expired or still pending.
        long currentTime = ServerTime.getServerTimeMillis(ctx);
        CharSequence statusText;
        int statusColor;
        int textColor;

        // The order of checks decides the status: expired beats loading, loading beats the
        // missing-template states, and only tickets with a template reach the countdown.
        // statusColor is the resource for the status background, and textColor is the resource for
        // the status text.
        if (meta.isExpired(currentTime)) {
            statusText = ctx.getText(R.string.tickeos_ticketstatus_invalid);
            statusColor = R.color.tickeos_text_color_loading;
            textColor = R.color.tickeos_text_color_ticket_list_disabled;
        } else if (meta.isLoading()) {
            statusText = ctx.getText(R.string.tickeos_ticketstatus_loading);
            statusColor = R.color.tickeos_text_color_loading;
            textColor = R.color.tickeos_text_color_ticket_list_loading;
        } else if (!meta.hasTemplate()) {
            if (meta.hasDownloadError()) {
                statusText = ctx.getText(R.string.tickeos_ticketstatus_load_error);
                statusColor = R.color.tickeos_text_color_error;
                textColor = R.color.tickeos_text_color_ticket_list_error;
                row.imageButton.setBackgroundResource(R.drawable.tickeos_ic_action_overflow_light_horizontal_error);
            } else if (!meta.isTicketForThisDevice(ctx)) {
                // A ticket for another device reads "wrong device" when some device id is set and
                // "no device" when none is.
                if (meta.hasAnyDeviceId()) {
                    statusText = ctx.getText(R.string.tickeos_ticketstatus_wrong_device);
                } else {
                    statusText = ctx.getText(R.string.tickeos_ticketstatus_no_device);
                }
                statusColor = R.color.tickeos_text_color_wrong_device;
                textColor = R.color.tickeos_text_color_ticket_list_wrong_device;
            } else {
                statusText = ctx.getText(R.string.tickeos_ticketstatus_not_yet_loaded);
                statusColor = R.color.tickeos_text_color_loading;
                textColor = R.color.tickeos_text_color_ticket_list_loading;
            }
        } else {

            // A positive difference means validity begins in the future. Days and hours are
            // truncated, while minutes are rounded up. Example: 3 days 5 hours gives "3 days", 1
            // day 20 hours gives the one-day text, 90 minutes gives the one-hour text, and 100
            // seconds gives the one-minute text.
            long validTimeDiff = meta.getValidityBegin() - currentTime;
            if (validTimeDiff > 0) {
                String validText;
                if (validTimeDiff >= 1000 * 60 * 60 * 24) {
                    if (validTimeDiff < 1000 * 60 * 60 * 24 * 2) {
                        validText = ctx.getString(R.string.tickeos_ticketstatus_valid_in_one_day);
                    } else {
                        long val = validTimeDiff / (1000 * 60 * 60 * 24);
                        Long numObject = Long.valueOf(val);
                        validText = ctx.getString(R.string.tickeos_ticketstatus_valid_in_days, numObject.toString());
                    }
                } else if (validTimeDiff >= 1000 * 60 * 60) {
                    if (validTimeDiff < 1000 * 60 * 60 * 2) {
                        validText = ctx.getString(R.string.tickeos_ticketstatus_valid_in_one_hour);
                    } else {
                        long val = validTimeDiff / (1000 * 60 * 60);
                        Long numObject = Long.valueOf(val);
                        validText = ctx.getString(R.string.tickeos_ticketstatus_valid_in_hours, numObject.toString());
                    }
                } else {
                    if (validTimeDiff < 1000 * 60 * 2) {
                        validText = ctx.getString(R.string.tickeos_ticketstatus_validity_in_one_minute);
                    } else {
                        // Example: 200000 ms is 3 min 20 s, and (200000 + 59999) / 60000 = 4, so
                        // the row shows 4 minutes.
                        long val = (validTimeDiff + 1000 * 60 - 1) / (1000 * 60); // rounded up to full minutes
                        Long numObject = Long.valueOf(val);
                        validText = ctx.getString(R.string.tickeos_ticketstatus_validity_in_minutes, numObject.toString());
                    }
                }
                // The unit phrase chosen above is wrapped into the general "valid in" template.
                statusText = ctx.getString(R.string.tickeos_ticketstatus_valid_in, validText);
                statusColor = R.color.tickeos_text_color_loading;
                textColor = R.color.tickeos_text_color_ticket_list_loading;
            } else {
                // The begin time has been reached and the ticket is not expired, so it is shown as
                // valid.
                statusText = ctx.getText(R.string.tickeos_ticketstatus_valid);
                statusColor = R.color.tickeos_text_color_success;
                textColor = R.color.tickeos_text_color_ticket_list_success;
            }
        }

        // Coloured status text and status background
        final SpannableStringBuilder sb = new SpannableStringBuilder();

        sb.append(statusText);
        // The span covers the whole status text. resolveColor turns the colour resource id into
        // the colour value that ForegroundColorSpan needs.
        sb.setSpan(new ForegroundColorSpan(KeyboardUtil.resolveColor(ctx,
                        textColor)),
                0, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // style only carries the colour and the text to the two setters below.
        style.color = statusColor;
        style.text = sb;

        row.statusBackground.setBackgroundColor(KeyboardUtil.resolveColor(fragment.getContext()
                , style.color));
        row.statusView.setText(style.text);

        // Arrow, description
        if (meta.hasTemplate()) {
            // INVISIBLE rather than GONE keeps the arrow's space reserved, so rows with and
            // without a template lay out their other views the same way.
            row.arrowView.setVisibility(View.VISIBLE);
        } else {
            row.arrowView.setVisibility(View.INVISIBLE);
        }

        if (meta.hasDescription()) {
            row.descriptionView.setText(meta.getDescription());
            row.descriptionView.setVisibility(View.VISIBLE);
        } else {
            row.descriptionView.setVisibility(View.GONE);
        }

        // Progress bar / image
        if (meta.isLoading()) {
            row.progressBar.setVisibility(View.VISIBLE);
            row.imageButton.setVisibility(View.GONE);
            row.statusIconArea.setOnClickListener(null);
        } else {
            row.progressBar.setVisibility(View.GONE);
            // Uses the same menu condition as the long click, negated. External entitlements never
            // get the overflow button, even when menu items exist.
            if (meta.isExternalEntitlement() || (meta.hasTemplate() && items.size() > 1 || !meta.hasTemplate() && items.size() > 0) == false) {
                row.imageButton.setVisibility(View.GONE);
                row.statusIconArea.setOnClickListener(null);
            } else {
                row.statusIconArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChoiceDialogs.buildChoiceDialog(fragment.getContext(), items)
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .setTitle(meta.getTitle()).show();
                    }
                });
                row.imageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the milliseconds until the earliest countdown text among the tickets changes unit
     * count, or -1 when no ticket is counting down, including for an empty list. It skips the same
     * tickets for which bindTicketRow shows no countdown. Each candidate is the remainder of the
     * difference modulo its display unit. Example: 2 h 25 min gives 25 min, and 40 s gives 40 s,
     * so the smaller value, 40 s, wins. An exact multiple of the unit yields 0.
     */
    public static long getNextRefreshDelay(Context context, List<BaseTicketMeta> purchases) {

        long currentTime = ServerTime.getServerTimeMillis(context);
        long delay = -1; // -1 => delay undefined

        for (BaseTicketMeta ticket : purchases) {
            if (ticket.isExpired(currentTime) || ticket.isLoading() || !ticket.hasTemplate()) {
                continue;
            }

            long validTimeDiff = ticket.getValidityBegin() - currentTime;
            if (validTimeDiff <= 0) {
                continue;
            }

            // These thresholds match the countdown branches: days from one day up, hours from one
            // hour up, and minutes below that.
            long modulo = DateUtils.MINUTE_IN_MILLIS;
            if (validTimeDiff >= DateUtils.DAY_IN_MILLIS) {
                modulo = DateUtils.DAY_IN_MILLIS;
            } else if (validTimeDiff >= DateUtils.HOUR_IN_MILLIS) {
                modulo = DateUtils.HOUR_IN_MILLIS;
            }

            long candidate = validTimeDiff % modulo;
            // The -1 sentinel is replaced by the first candidate, and after that only smaller
            // candidates replace it.
            if (delay == -1 || candidate < delay) {
                delay = candidate;
            }
        }

        return delay;
    }

    /**
     * Asks before transferring. Cancel does nothing, and the positive action closes the dialog and
     * then transfers the captured ticket using the captured context.
     */
    static void showTransferDialog(final Context context, final BaseTicketMeta meta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tickeos_dialog_transfer_ticket_title);
        builder.setMessage(R.string.tickeos_dialog_transfer_ticket_message);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.tickeos_dialog_transfer_ticket_action_1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TickeosLibraryManager.transferTicket(context, meta);
                    }
                });
        builder.show();
    }

}
