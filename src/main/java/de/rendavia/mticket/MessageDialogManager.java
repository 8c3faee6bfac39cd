/*
 * Renders an in-app message into an inline layout, a web layout or an AlertDialog, wires each
 * action button to its behavior, and records display, dismissal and never-show-again events in the
 * message history table. Actions are matched by their type string: web and store links go to the
 * MessageNotifier listener, while cancel and never-show-again update history and close the
 * message. The stored session id and dates are what MessageListProvider later reads to decide
 * whether the message appears again. Inline buttons only get handlers if a listener is set when
 * the layout is populated; dialog buttons check for it when clicked.
 */
package de.rendavia.mticket;

import app.timetable.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.message.InAppMessage;
import de.rendavia.mticket.model.message.MessageAction;
import de.rendavia.mticket.model.message.MessageHistory;
import de.rendavia.mticket.persistence.MessageHistoryTable;


import java.util.Date;

public final class MessageDialogManager {
    /**
     * Recreated by every showDialog call.
     */
    private AlertDialog.Builder builder;
    /**
     * The dialog from the latest showDialog call. It is dismissed before a new one is shown, so
     * only one dialog from this manager is open at a time.
     */
    private AlertDialog dialog;
    /**
     * Receives link and close notifications. It may be null, and then button clicks do nothing.
     */
    MessageNotifier listener;

    public final void setListener(MessageNotifier messageNotifier) {
        this.listener = messageNotifier;
    }

    /**
     * Fills the title, content and up to three inline action buttons of an existing layout, hides
     * any view that has nothing to show, then records the message as displayed. Actions past the
     * third are ignored, and a null action list hides all three buttons.
     */
    public final void populateInlineLayout(final Context context, final InAppMessage inAppMessage, LinearLayout linearLayout) {
        TextView textView = (TextView) linearLayout.findViewById(R.id.title);
        TextView textView2 = (TextView) linearLayout.findViewById(R.id.content);
        Button button = (Button) linearLayout.findViewById(R.id.button1);
        Button button2 = (Button) linearLayout.findViewById(R.id.button2);
        Button button3 = (Button) linearLayout.findViewById(R.id.button3);
        Button button4 = (Button) linearLayout.findViewById(R.id.cancel);
        // A null title or content hides its view so that no earlier text stays visible, which lets
        // the same layout be reused for another message.
        String title = inAppMessage.getTitle();
        if (title != null) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        String content = inAppMessage.getContent();
        if (content != null) {
            textView2.setText(content);
            textView2.setVisibility(View.VISIBLE);
        } else {
            textView2.setVisibility(View.GONE);
        }
        // A button is shown only when the list has an action at its index. With two actions,
        // button1 and button2 are labeled and bound, and button3 is hidden.
        if (inAppMessage.getInlineActions() != null) {
            if (inAppMessage.getInlineActions().size() > 0) {
                button.setVisibility(View.VISIBLE);
                button.setText(((MessageAction) inAppMessage.getInlineActions().get(0)).getLabel());
                bindButtonAction(context, button, (MessageAction) inAppMessage.getInlineActions().get(0), inAppMessage);
            } else {
                button.setVisibility(View.GONE);
            }
            if (inAppMessage.getInlineActions().size() > 1) {
                button2.setVisibility(View.VISIBLE);
                button2.setText(((MessageAction) inAppMessage.getInlineActions().get(1)).getLabel());
                bindButtonAction(context, button2, (MessageAction) inAppMessage.getInlineActions().get(1), inAppMessage);
            } else {
                button2.setVisibility(View.GONE);
            }
            if (inAppMessage.getInlineActions().size() > 2) {
                button3.setVisibility(View.VISIBLE);
                button3.setText(((MessageAction) inAppMessage.getInlineActions().get(2)).getLabel());
                bindButtonAction(context, button3, (MessageAction) inAppMessage.getInlineActions().get(2), inAppMessage);
            } else {
                button3.setVisibility(View.GONE);
            }
        } else {
            button.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
        }
        // The cancel button carries the message's cancel action; without one it is hidden.
        if (inAppMessage.getCancelAction() != null) {
            bindButtonAction(context, button4, inAppMessage.getCancelAction(), inAppMessage);
            button4.setVisibility(View.VISIBLE);
        } else {
            button4.setVisibility(View.GONE);
        }
        // Each call records a display with the current server time and session id.
        recordDisplay(context, inAppMessage);
    }

    /**
     * Works like the inline variant, but loads the content as HTML into a WebView instead of text
     * views, and takes the cancel button's label from the cancel action.
     */
    public final void populateWebLayout(final Context context, final InAppMessage inAppMessage, LinearLayout linearLayout) {
        WebView webView = (WebView) linearLayout.findViewById(R.id.webview);
        Button button = (Button) linearLayout.findViewById(R.id.button1);
        Button button2 = (Button) linearLayout.findViewById(R.id.button2);
        Button button3 = (Button) linearLayout.findViewById(R.id.button3);
        Button button4 = (Button) linearLayout.findViewById(R.id.cancel);
        // Content is rendered as an HTML document encoded as UTF-8.
        webView.loadDataWithBaseURL("", inAppMessage.getContent(), "text/html", "UTF-8", "");
        if (inAppMessage.getInlineActions() != null) {
            if (inAppMessage.getInlineActions().size() > 0) {
                button.setText(((MessageAction) inAppMessage.getInlineActions().get(0)).getLabel());
                bindButtonAction(context, button, (MessageAction) inAppMessage.getInlineActions().get(0), inAppMessage);
            } else {
                button.setVisibility(View.GONE);
            }
            if (inAppMessage.getInlineActions().size() > 1) {
                button2.setText(((MessageAction) inAppMessage.getInlineActions().get(1)).getLabel());
                bindButtonAction(context, button2, (MessageAction) inAppMessage.getInlineActions().get(1), inAppMessage);
            } else {
                button2.setVisibility(View.GONE);
            }
            if (inAppMessage.getInlineActions().size() > 2) {
                button3.setText(((MessageAction) inAppMessage.getInlineActions().get(2)).getLabel());
                bindButtonAction(context, button3, (MessageAction) inAppMessage.getInlineActions().get(2), inAppMessage);
            } else {
                button3.setVisibility(View.GONE);
            }
        }
        if (inAppMessage.getCancelAction() != null) {
            button4.setText(inAppMessage.getCancelAction().getLabel());
            bindButtonAction(context, button4, inAppMessage.getCancelAction(), inAppMessage);
            button4.setVisibility(View.VISIBLE);
        } else {
            button4.setVisibility(View.GONE);
        }
        recordDisplay(context, inAppMessage);
    }

    /**
     * Builds and shows a dialog for the message and replaces any dialog this manager showed
     * before. Dialog actions fill the positive, negative and neutral buttons by list index, up to
     * three.
     */
    public final void showDialog(final Context context, final InAppMessage inAppMessage) {
        this.builder = new AlertDialog.Builder(context);
        // Dismisses the earlier dialog so that dialogs from this manager never stack.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        String title = inAppMessage.getTitle();
        if (title != null) {
            this.builder.setTitle(title);
        }
        String content = inAppMessage.getContent();
        if (content != null) {
            this.builder.setMessage(content);
        }
        if (inAppMessage.getDialogActions() != null) {
            if (inAppMessage.getDialogActions().size() > 0) {
                addDialogButton(context, this.builder, (MessageAction) inAppMessage.getDialogActions().get(0), inAppMessage, 0);
            }
            if (inAppMessage.getDialogActions().size() > 1) {
                addDialogButton(context, this.builder, (MessageAction) inAppMessage.getDialogActions().get(1), inAppMessage, 1);
            }
            if (inAppMessage.getDialogActions().size() > 2) {
                addDialogButton(context, this.builder, (MessageAction) inAppMessage.getDialogActions().get(2), inAppMessage, 2);
            }
        }
        // Without dialog actions, a cancel action labeled with the dialog_cancel string is added
        // as the positive button, so the dialog always has at least one button.
        if (inAppMessage.getDialogActions() == null || inAppMessage.getDialogActions().size() == 0) {
            MessageAction messageAction = new MessageAction();
            messageAction.setType("cancel");
            messageAction.setLabel(context.getResources().getString(R.string.dialog_cancel));
            addDialogButton(context, this.builder, messageAction, inAppMessage, 0);
        }
        // Cancelling the dialog, for example with the back button, records a dismissal just as a
        // cancel button does, and this needs no listener.
        this.builder.setCancelable(true);
        this.builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                MessageDialogManager.recordDismissal(context, inAppMessage);
            }
        });
        // The display is recorded before the dialog appears, so the history holds the show date
        // and session while the dialog is open.
        recordDisplay(context, inAppMessage);
        // show creates and displays the dialog. The reference is kept so the next call can dismiss
        // it.
        this.dialog = this.builder.show();
    }

    /**
     * Attaches a click handler that matches the action's type: web, store, never-show-again or
     * cancel. An unknown type, or no listener at the time of the call, leaves the button without a
     * handler from this method.
     */
    private void bindButtonAction(final Context context, Button button, final MessageAction messageAction, final InAppMessage inAppMessage) {
        if (this.listener != null) {
            String type = messageAction.getType();
            char c = 65535;
            // The hash comparisons only preselect a branch, and each branch is confirmed with
            // equals. An unknown type keeps c at 65535 and reaches the default case.
            int hashCode = type.hashCode();
            if (hashCode != -1367724422) {
                if (hashCode != 117588) {
                    if (hashCode != 109770977) {
                        if (hashCode == 473825905 && type.equals("never-show-again")) {
                            c = 2;
                        }
                    } else if (type.equals("store")) {
                        c = 1;
                    }
                } else if (type.equals("web")) {
                    c = 0;
                }
            } else if (type.equals("cancel")) {
                c = 3;
            }
            switch (c) {
                case 0:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            MessageDialogManager.this.listener.notifyMessageOpenWebLinkClicked(messageAction.getUrl());
                            // Fullscreen launch messages close after a link is opened and count as
                            // dismissed, so MessageListProvider hides them while the stored
                            // session id stays the same. Other message types only forward the
                            // link.
                            if (inAppMessage.getType().equals("fullscreen_launch")) {
                                MessageDialogManager.this.listener.notifyMessageFullscreenDialogCancelClick();
                                MessageDialogManager.recordDismissal(context, inAppMessage);
                            }
                        }
                    });
                    return;
                case 1:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            MessageDialogManager.this.listener.notifyMessageOpenStoreLinkClicked(messageAction.getUrl());
                            if (inAppMessage.getType().equals("fullscreen_launch")) {
                                MessageDialogManager.this.listener.notifyMessageFullscreenDialogCancelClick();
                                MessageDialogManager.recordDismissal(context, inAppMessage);
                            }
                        }
                    });
                    return;
                case 2:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The flag is saved before the listener is told to close, so the
                            // message is already left out of later visible-message lists. Inline
                            // dashboard and inline cart messages close through the inline
                            // callback, and fullscreen launch messages through the fullscreen one.
                            // Other types get only the history update.
                            MessageDialogManager.recordNeverShowAgain(context, inAppMessage);
                            if (inAppMessage.getType().equals("inline_dashboard") || inAppMessage.getType().equals("inline_cart")) {
                                MessageDialogManager.this.listener.notifyMessageInlineDialogCancelClick();
                            }
                            if (inAppMessage.getType().equals("fullscreen_launch")) {
                                MessageDialogManager.this.listener.notifyMessageFullscreenDialogCancelClick();
                            }
                        }
                    });
                    return;
                case 3:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Records the dismissal with the current session id, which hides the
                            // message for the rest of this session. It then closes the message
                            // through the same callbacks as never-show-again.
                            MessageDialogManager.recordDismissal(context, inAppMessage);
                            if (inAppMessage.getType().equals("inline_dashboard") || inAppMessage.getType().equals("inline_cart")) {
                                MessageDialogManager.this.listener.notifyMessageInlineDialogCancelClick();
                            }
                            if (inAppMessage.getType().equals("fullscreen_launch")) {
                                MessageDialogManager.this.listener.notifyMessageFullscreenDialogCancelClick();
                            }
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Adds the action as the positive, negative or neutral button for index 0, 1 or 2; any other
     * index adds nothing. The type is examined only when the button is clicked, and nothing
     * happens if no listener is set at that moment.
     */
    private void addDialogButton(final Context context, AlertDialog.Builder builder, final MessageAction messageAction, final InAppMessage inAppMessage, int i) {
        String label = messageAction.getLabel();
        if (i == 0) {
            builder.setPositiveButton(label, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // The listener is read at click time, so setting it after the dialog is shown
                    // still takes effect.
                    if (MessageDialogManager.this.listener != null) {
                        String type = messageAction.getType();
                        char c = 65535;
                        int hashCode = type.hashCode();
                        if (hashCode != -1367724422) {
                            if (hashCode != 117588) {
                                if (hashCode != 109770977) {
                                    if (hashCode == 473825905 && type.equals("never-show-again")) {
                                        c = 2;
                                    }
                                } else if (type.equals("store")) {
                                    c = 1;
                                }
                            } else if (type.equals("web")) {
                                c = 0;
                            }
                        } else if (type.equals("cancel")) {
                            c = 3;
                        }
                        switch (c) {
                            case 0:
                                MessageDialogManager.this.listener.notifyMessageOpenWebLinkClicked(messageAction.getUrl());
                                return;
                            case 1:
                                MessageDialogManager.this.listener.notifyMessageOpenStoreLinkClicked(messageAction.getUrl());
                                return;
                            // History actions dismiss the dialog explicitly after recording. Link
                            // actions only forward the URL to the listener.
                            case 2:
                                MessageDialogManager.recordNeverShowAgain(context, inAppMessage);
                                dialogInterface.dismiss();
                                return;
                            case 3:
                                MessageDialogManager.recordDismissal(context, inAppMessage);
                                dialogInterface.dismiss();
                                return;
                            default:
                                return;
                        }
                    }
                }
            });
        } else if (i == 1) {
            // Same handling as the positive button.
            builder.setNegativeButton(label, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    if (MessageDialogManager.this.listener != null) {
                        String type = messageAction.getType();
                        char c = 65535;
                        int hashCode = type.hashCode();
                        if (hashCode != -1367724422) {
                            if (hashCode != 117588) {
                                if (hashCode != 109770977) {
                                    if (hashCode == 473825905 && type.equals("never-show-again")) {
                                        c = 2;
                                    }
                                } else if (type.equals("store")) {
                                    c = 1;
                                }
                            } else if (type.equals("web")) {
                                c = 0;
                            }
                        } else if (type.equals("cancel")) {
                            c = 3;
                        }
                        switch (c) {
                            case 0:
                                MessageDialogManager.this.listener.notifyMessageOpenWebLinkClicked(messageAction.getUrl());
                                return;
                            case 1:
                                MessageDialogManager.this.listener.notifyMessageOpenStoreLinkClicked(messageAction.getUrl());
                                return;
                            case 2:
                                MessageDialogManager.recordNeverShowAgain(context, inAppMessage);
                                dialogInterface.dismiss();
                                return;
                            case 3:
                                MessageDialogManager.recordDismissal(context, inAppMessage);
                                dialogInterface.dismiss();
                                return;
                            default:
                                return;
                        }
                    }
                }
            });
        }
        if (i == 2) {
            // Same handling as the positive button.
            builder.setNeutralButton(label, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    if (MessageDialogManager.this.listener != null) {
                        String type = messageAction.getType();
                        char c = 65535;
                        int hashCode = type.hashCode();
                        if (hashCode != -1367724422) {
                            if (hashCode != 117588) {
                                if (hashCode != 109770977) {
                                    if (hashCode == 473825905 && type.equals("never-show-again")) {
                                        c = 2;
                                    }
                                } else if (type.equals("store")) {
                                    c = 1;
                                }
                            } else if (type.equals("web")) {
                                c = 0;
                            }
                        } else if (type.equals("cancel")) {
                            c = 3;
                        }
                        switch (c) {
                            case 0:
                                MessageDialogManager.this.listener.notifyMessageOpenWebLinkClicked(messageAction.getUrl());
                                return;
                            case 1:
                                MessageDialogManager.this.listener.notifyMessageOpenStoreLinkClicked(messageAction.getUrl());
                                return;
                            case 2:
                                MessageDialogManager.recordNeverShowAgain(context, inAppMessage);
                                dialogInterface.dismiss();
                                return;
                            case 3:
                                MessageDialogManager.recordDismissal(context, inAppMessage);
                                dialogInterface.dismiss();
                                return;
                            default:
                                return;
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the message as cancelled in the current session at server time. MessageListProvider
     * hides a message whose last cancel session equals the current one. It also hides a message
     * with a once interval after any recorded cancel.
     */
    static void recordDismissal(Context context, InAppMessage inAppMessage) {
        // Server time is used, not the device clock, matching the period boundaries
        // MessageListProvider computes from the same source.
        long serverTimeMillis = ServerTime.getServerTimeMillis(context);
        Date date = new Date(serverTimeMillis);
        String sessionId = MessageListProvider.getInstance().getSessionId(context);
        // Reusing the message's loaded history keeps fields stored earlier, such as the last shown
        // date, in the record written back. A new history carries only the fields set here.
        MessageHistory orCreateHistory = getOrCreateHistory(inAppMessage);
        // The id is set each time so that a newly created history is tied to this message.
        orCreateHistory.setId(inAppMessage.getId());
        orCreateHistory.setLastCancelSessionId(sessionId);
        orCreateHistory.setLastCancelDate(date);
        new MessageHistoryTable(context, DatabaseProvider.getInstance(context)).update(orCreateHistory);
    }

    /**
     * Stores the current server time and session id as the last shown values. These drive the
     * daily, weekly and monthly filtering in MessageListProvider.
     */
    private static void recordDisplay(Context context, InAppMessage inAppMessage) {
        long serverTimeMillis = ServerTime.getServerTimeMillis(context);
        Date date = new Date(serverTimeMillis);
        String sessionId = MessageListProvider.getInstance().getSessionId(context);
        MessageHistory orCreateHistory = getOrCreateHistory(inAppMessage);
        orCreateHistory.setId(inAppMessage.getId());
        orCreateHistory.setLastShownDate(date);
        orCreateHistory.setLastShownSessionId(sessionId);
        new MessageHistoryTable(context, DatabaseProvider.getInstance(context)).save(orCreateHistory);
    }

    /**
     * Sets the never-show-again flag, which MessageListProvider checks before any interval rule.
     * No time or session is written here.
     */
    static void recordNeverShowAgain(Context context, InAppMessage inAppMessage) {
        MessageHistory orCreateHistory = getOrCreateHistory(inAppMessage);
        orCreateHistory.setId(inAppMessage.getId());
        orCreateHistory.setNeverShowAgain(true);
        new MessageHistoryTable(context, DatabaseProvider.getInstance(context)).save(orCreateHistory);
    }

    /**
     * Returns the history loaded with the message when there is one. A newly created history is
     * not attached to the message, so repeated calls on a message without history each start from
     * an empty record.
     */
    private static MessageHistory getOrCreateHistory(InAppMessage inAppMessage) {
        if (inAppMessage.getHistory() != null) {
            return inAppMessage.getHistory();
        }
        return new MessageHistory();
    }
}
