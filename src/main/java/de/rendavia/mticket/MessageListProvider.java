/*
 * Selects which stored in-app messages of a given type may be shown now. It filters them against
 * each message's display history, the current session id and calendar boundaries computed from
 * server time. The history fields it reads are the ones MessageDialogManager writes when a message
 * is shown, cancelled or marked never-show-again.
 */
package de.rendavia.mticket;

import android.content.Context;

import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.message.InAppMessage;
import de.rendavia.mticket.model.message.MessageHistory;
import de.rendavia.mticket.persistence.MessageTable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public final class MessageListProvider {
    private static final String PREF = "PREFERENCE";
    private static final String PREF_SESSION = "SESSION_ID";
    private static MessageListProvider instance;

    private MessageListProvider() {
    }

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static MessageListProvider getInstance() {
        if (instance == null) {
            instance = new MessageListProvider();
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, while the message download is incomplete. Otherwise it
     * returns the found list with hidden messages removed in place.
     */
    public static List<InAppMessage> getVisibleMessages(Context context, String str) {
        if (!TickeosLibraryManager.isMessageDownloadCompleted()) {
            return null;
        }
        List<InAppMessage> findByType = new MessageTable(context, DatabaseProvider.getInstance(context)).findByType(str);
        String sessionId = getSessionId(context);
        long serverTimeMillis = ServerTime.getServerTimeMillis(context);
        Date date = new Date(serverTimeMillis);
        Calendar instance = GregorianCalendar.getInstance();
        instance.setTime(date);
        // start of the day
        instance.set(Calendar.MILLISECOND, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        Date date2 = new Date(instance.getTimeInMillis());
        // start of the current week
        instance.set(Calendar.DAY_OF_WEEK, instance.getFirstDayOfWeek());
        Date date3 = new Date(instance.getTimeInMillis());
        // start of the current month, counted from today
        instance.setTime(date2);
        // date2 is restored first because the week step may have moved the calendar into the
        // previous month.
        instance.set(Calendar.DAY_OF_MONTH, 1);
        Date date4 = new Date(instance.getTimeInMillis());
        // Rules are checked in order, and the first match removes the message: cancelled in the
        // current session, flagged never-show-again, a once interval with any recorded cancel
        // session, or last shown within the current day, week or month for a daily, weekly or
        // monthly interval. Messages without history always stay.
        Iterator<InAppMessage> it = findByType.iterator();
        while (it.hasNext()) {
            InAppMessage inAppMessage = it.next();
            MessageHistory history = inAppMessage.getHistory();
            if (history != null) {
                Date lastDate = history.getLastShownDate();
                if (sessionId.equals(history.getLastCancelSessionId())) {
                    it.remove();
                } else if (history.isNeverShowAgain()) {
                    it.remove();
                } else if (!(history.getLastCancelSessionId() == null || history.getLastCancelSessionId().equals("") || !inAppMessage.getInterval().equals("once"))) {
                    it.remove();
                } else if (lastDate != null) {
                    // Example: at Wednesday 14:00, date2 is Wednesday 00:00. A daily message last
                    // shown Wednesday 08:00 is removed, while one last shown Tuesday 23:00 stays.
                    if (isOnOrAfter(lastDate, date2) && inAppMessage.getInterval().equals("daily")) {
                        it.remove();
                    } else if (isOnOrAfter(lastDate, date3) && inAppMessage.getInterval().equals("weekly")) {
                        it.remove();
                    } else if (isOnOrAfter(lastDate, date4) && inAppMessage.getInterval().equals("monthly")) {
                        it.remove();
                    }
                }
            }
        }
        return findByType;
    }

    /**
     * The comparison is inclusive, so a message shown exactly at a boundary counts as shown within
     * that period.
     */
    private static boolean isOnOrAfter(Date date, Date date2) {
        return date.getTime() >= date2.getTime();
    }

    /**
     * Returns the stored session id, or an empty string when none is stored, so callers can
     * compare it without a null check.
     */
    public static String getSessionId(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(PREF_SESSION, "");
    }
}
