/*
 * Builds LogMessage events for ticket display failures and signature check failures, and saves
 * them through a LogMessagePeer. Each factory sets a type string, a message and a ticket_id
 * parameter, then calls finish before returning the event. logEvent creates the peer on its first
 * call and keeps it in a static field for all later calls.
 */
package de.rendavia.mticket.common;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.LogMessagePeer;
import de.rendavia.mticket.model.NameValue;
import de.rendavia.mticket.model.log.LogMessage;

import java.lang.ref.WeakReference;
import java.security.cert.X509Certificate;

public final class TicketEventLogger {

    private static LogMessagePeer eventLogger;

    public static LogMessage createDisplayFailureEvent(String eventUid, String message) {
        LogMessage logEvent = new LogMessage();

        logEvent.setType("ticket_display_failure");
        logEvent.setMessage(message);
        logEvent.addParameter(new NameValue("ticket_id", eventUid));
        logEvent.finish();

        return logEvent;
    }

    public static LogMessage createSignatureFailureEvent(String eventUid, X509Certificate cert, String data, String signature) {
        LogMessage logEvent = new LogMessage();

        logEvent.setType("ticket_signature_failure");
        logEvent.setMessage("Signaturpr\u00fcfung ist fehlgeschlagen");
        logEvent.addParameter(new NameValue("ticket_id", eventUid));
        // A missing certificate is recorded as the literal string "null", so the parameter is
        // always present.
        if (cert != null) {
            logEvent.addParameter(new NameValue("certificate_identifier", cert.getSubjectX500Principal().getName()));
        } else {
            logEvent.addParameter(new NameValue("certificate_identifier", "null"));
        }

        logEvent.addParameter(new NameValue("data", data));
        logEvent.addParameter(new NameValue("signature", signature));
        logEvent.finish();

        return logEvent;
    }

    public static void logEvent(Context context, LogMessage event) {
        // The Context from the first call creates the peer used by every later call. The
        // WeakReference is read straight away, so the peer receives that Context itself.
        if (eventLogger == null) {
            final WeakReference<Context> contextRef = new WeakReference<>(context);
            eventLogger = new LogMessagePeer(contextRef.get(), DatabaseProvider.getInstance(contextRef.get()));
        }

        eventLogger.save(event);
    }
}
