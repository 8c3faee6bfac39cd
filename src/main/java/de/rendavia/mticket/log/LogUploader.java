package de.rendavia.mticket.log;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.request.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sends the events queued in log_messages to the backend (POST log). Sent events are removed; after
 * a failed upload each counts one more error and waits errorCount * 15 minutes before its next try,
 * and events that failed more than three times are dropped. Blocks: call it off the main thread.
 */
public final class LogUploader {
    static final long RETRY_DELAY_MILLIS = 15 * 60 * 1000L;

    private LogUploader() {
    }

    /**
     * @return whether the queued events were delivered (true also when none were due).
     */
    public static boolean upload(Context context) {
        LogMessagePeer peer = new LogMessagePeer(context, DatabaseProvider.getInstance(context));
        List<LogMessage> messages = new ArrayList<>(peer.getUnsentMessages());
        messages.addAll(peer.getRetryableMessages());
        boolean delivered = true;
        if (!messages.isEmpty()) {
            int status = new LogRequest(context, messages).execute().getResponse().getStatus().getStatusCode();
            delivered = status == 200;
            long now = System.currentTimeMillis();
            for (LogMessage message : messages) {
                if (delivered) {
                    peer.delete(message);
                } else {
                    message.setErrorCount(message.getErrorCount() + 1);
                    message.setRetryDate(now + message.getErrorCount() * RETRY_DELAY_MILLIS);
                    peer.update(message);
                }
            }
        }
        peer.deleteFailedMessages();
        return delivered;
    }

    private static final class LogRequest extends ApiRequest<Object> {
        private final Map<String, List<LogMessage>> body;

        LogRequest(Context context, List<LogMessage> messages) {
            super(context, "POST", "log", null);
            body = Collections.singletonMap("messages", messages);
        }

        @Override
        protected Object getBody() {
            return body;
        }
    }
}
