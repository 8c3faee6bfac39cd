/*
 * Keeps a clock offset between the server and the device, cached in a static field and saved in
 * MobileShopPrefs. Server time is computed as device time plus this offset. setServerTimeOffset
 * saves a new offset and, when it moves by ten minutes or more, posts TimeChangeNotifier to the
 * main thread. The offset must be loaded before setServerTimeOffset is called, either by
 * initServerTimeOffset or by a getter taking a Context. refreshSyncState compares the stored
 * language, backend key and version, then clears cached tickets or products or logs out.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.ticket.storage.TicketPeer;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ServerTime {

    /**
     * Null means the offset has not been loaded yet. The boxed Long keeps that state apart from a
     * real offset of zero.
     */
    static Long serverTimeOffset;

    /**
     * A copy-on-write set lets TimeChangeNotifier iterate on the main thread while listeners are
     * added or removed elsewhere. Adding the same listener twice keeps only one entry.
     */
    static CopyOnWriteArraySet<TimeChangeListener> listeners = new CopyOnWriteArraySet<>();

    public static Calendar getServerCalendar(final Context context) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Despite its name, this local holds the absolute server time in milliseconds, not the
        // offset.
        long serverTimeOffset = getServerTimeMillis(context);
        calendar.setTimeInMillis(serverTimeOffset);
        return calendar;
    }

    public static long getServerTimeMillis(final Context context) {
        final long serverTimeOffset = getServerTimeOffset(context);
        // For example, a device time of 1,000,000 ms and an offset of -5,000 give 995,000.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static void initServerTimeOffset(Context context) {
        if (serverTimeOffset == null) {
            // The default of 0 makes server time equal device time until a setServerTimeOffset
            // call saves a value.
            serverTimeOffset = MobileShopPrefs.getLong(context, MobileShopPrefKey.SERVER_TIME_OFFSET, 0L);
        }
    }

    private static long requireOffset() {
        if (serverTimeOffset == null) {
            throw new IllegalStateException("Call initServerTimeOffset first");
        }

        return serverTimeOffset;
    }

    public static long getServerTimeOffset(Context context) {
        if (serverTimeOffset == null) {
            initServerTimeOffset(context);
        }

        return requireOffset();
    }

    public static void setServerTimeOffset(Context context, long serverTime) {

        // Throws IllegalStateException if nothing has loaded the offset yet, since there would be
        // no previous value to compare with.
        long oldOffset = requireOffset();

        ServerTime.serverTimeOffset = serverTime;
        MobileShopPrefs.putLong(context, MobileShopPrefKey.SERVER_TIME_OFFSET, serverTime);

        // For example, going from an old offset of 0 to 700,000 ms gives a difference of at least
        // 600,000 (ten minutes), so listeners are notified; a five-minute change is saved without
        // notice.
        long diff = Math.abs(serverTime - oldOffset);
        if (diff >= DateUtils.MINUTE_IN_MILLIS * 10) {
            // Posting to the main looper runs the listeners on the UI thread, whichever thread
            // called this.
            new Handler(Looper.getMainLooper()).post(new TimeChangeNotifier());
        }
    }

    public static boolean addListener(TimeChangeListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(TimeChangeListener listener) {
        return listeners.remove(listener);
    }

    public static boolean isManifestSyncNeeded(Context context) {
        // The default of -1 means no sync is stored. syncTickets and syncManifest remove the keys,
        // which makes the matching check true again.
        return getLastManifestSync(context) < 0;
    }


    public static long getLastManifestSync(Context context) {
        return MobileShopPrefs.getLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, -1);
    }

    public static String getAnonymousType(Context context) {
        return MobileShopPrefs.getDecryptedString(context, MobileShopPrefKey.ANONYMOUS_TYPE, "none");
    }

    public static boolean isTicketSyncNeeded(Context context) {
        return getLastTicketSync(context) < 0;
    }

    public static long getLastTicketSync(Context context) {
        return MobileShopPrefs.getLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, -1);
    }

    /**
     * A stored sync time, which the sync services keep as uptime millis, shifted by (now - uptime)
     * to wall-clock millis; -1 when no sync is stored.
     */
    public static long toWallClock(long storedSync) {
        // For example, a stored value of 5,000, a wall time of 1,000,000 and an uptime of 10,000
        // give 995,000. Zero or negative stored values give -1.
        return storedSync > 0 ? storedSync + System.currentTimeMillis() - SystemClock.uptimeMillis() : -1;
    }

    /**
     * Performs an update of last manifest and ticket sync if either the
     * backendId or the language has changed.
     *
     * @param context  The context
     * @param language The new language
     */
    public static void refreshSyncState(final Context context, String language) {
        // True for a session that is authenticated but no longer logged in, which forces a remote
        // logout below.
        final boolean logOut = MobileShopSession.isAuthenticated(context) && !MobileShopSession.isLoggedIn(context);
        boolean syncTickets = false;
        boolean syncManifest = false;

        String oldLanguage = MobileShopPrefs.getDecryptedString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "");

        if (!oldLanguage.equals(language)) {
            MobileShopPrefs.putEncryptedString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, language);
            String appVersion = "3.7";
            String oldAppVersion = MobileShopPrefs.getDecryptedString(context, MobileShopPrefKey.TICKEOS_VERSION, null);
            // With no stored version, syncTickets stays false here, and only the language check
            // below can set it.
            if (oldAppVersion != null) {
                // compare the stored version with 3.7 part by part
                String[] appVersions = oldAppVersion.split("\\.");
                String[] backendVersions = appVersion.split("\\.");

                int index = 0;
                // Skips equal leading parts. "3.7.1" against "3.7" runs out at index 2, and the
                // length difference gives 1. "3.6" compares 6 with 7 and gives -1. A part that is
                // not numeric makes Integer.valueOf throw NumberFormatException.
                while (index < appVersions.length && index < backendVersions.length
                        && appVersions[index].equals(backendVersions[index])) {
                    index++;
                }

                Integer compare = null;
                if (index < appVersions.length && index < backendVersions.length) {
                    int diff = Integer.valueOf(appVersions[index])
                            .compareTo(Integer.valueOf(backendVersions[index]));
                    compare = Integer.signum(diff);
                } else {
                    compare = Integer.signum(appVersions.length - backendVersions.length);
                }

                // Tickets are cleared when the stored version equals 3.7 or is newer.
                syncTickets = compare >= 0;
            }
            if (!syncTickets) {
                // Otherwise, switching to "de" from a stored language other than "Deutsch"
                // (ignoring case) also clears the tickets.
                syncTickets = "de".equalsIgnoreCase(language) && !"Deutsch".equalsIgnoreCase(oldLanguage);
            }
        }

        String backendId = BackendManager.getInstance().getKey();
        String oldInstanceId = MobileShopPrefs.getDecryptedString(context, MobileShopPrefKey.TICKEOS_INSTANCE, "");

        // A changed backend key is saved and forces the product manifest to be cleared.
        if (!oldInstanceId.equals(backendId)) {
            MobileShopPrefs.putEncryptedString(context, MobileShopPrefKey.TICKEOS_INSTANCE, backendId);
            syncManifest = true;
        }

        // TICKEOS_VERSION is overwritten only after the language branch has read it, so that
        // comparison sees the value stored before this call.
        String lastBackendVersion = MobileShopPrefs.getDecryptedString(context, MobileShopPrefKey.TICKEOS_VERSION, null);
        BackendManager.getInstance();
        String backendVersion = Backend.getVersion();

        if (lastBackendVersion == null || !lastBackendVersion.equals(backendVersion)) {
            MobileShopPrefs.putEncryptedString(context, MobileShopPrefKey.TICKEOS_VERSION, backendVersion);
        }

        // A backend change or a stale session leads to a remote logout. Tickets are cleared
        // directly only when neither applies, while the manifest below is cleared on either a
        // ticket or a backend change.
        if (syncManifest || logOut) {
            MobileShopSession.logoutRemote(context);
        } else if (syncTickets) {
            syncTickets(context);
        }
        if (syncTickets || syncManifest) {
            syncManifest(context);
        }
    }


    public static void syncTickets(final Context context) {
        // Deletes all stored tickets and the ticket sync marker, so isTicketSyncNeeded then
        // returns true.
        TicketPeer ticketPeer = new TicketPeer(context, DatabaseProvider.getInstance(context));
        ticketPeer.clear();
        MobileShopPrefs.remove(context, MobileShopPrefKey.LAST_TICKET_SYNC);
    }

    public static void syncManifest(final Context context) {
        // Deletes all stored products and the manifest sync marker, so isManifestSyncNeeded then
        // returns true.
        TicketProductDao ticketProductDao = new TicketProductDao(context, DatabaseProvider.getInstance(context));
        ticketProductDao.clear();
        MobileShopPrefs.remove(context, MobileShopPrefKey.LAST_MANIFEST_SYNC);
    }
}
