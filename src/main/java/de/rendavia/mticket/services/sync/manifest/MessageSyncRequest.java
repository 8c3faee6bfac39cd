/*
 * Package-private GET of messages whose reply fills the nested Messages holder;
 * ManifestSyncService reads its messages field and treats null as no messages.
 */
package de.rendavia.mticket.services.sync.manifest;

import android.content.Context;

import de.rendavia.mticket.model.message.InAppMessage;

/**
 * GET messages: the in-app messages to show, {"messages": [...]}.
 */
final class MessageSyncRequest extends de.rendavia.mticket.request.ApiRequest<MessageSyncRequest.Messages> {

    static final class Messages {
        java.util.List<InAppMessage> messages;
    }

    MessageSyncRequest(Context context) {
        super(context, "GET", "messages", Messages.class);
    }
}
