/*
 * A pending stream request that TickeosLibraryManager.loadResourceStream queues while
 * ResourceService is busy. When its file arrives, it opens the file, hands the stream to the
 * callback and closes the stream once the callback returns.
 */
package de.rendavia.mticket.internal;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.resource.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class ResourceLoadRequest
        extends ResourceRequest {
    final String key;
    final Object tag;
    final ResourceStreamCallback callback;

    ResourceLoadRequest(String key, Object tag, ResourceStreamCallback callback) {
        this.key = key;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public final boolean matchesResource(ImageRequest resource) {
        return this.key.equals(resource.getKey());
    }

    @Override
    public final Object getTag() {
        return this.tag;
    }

    @Override
    public final void onFileLoaded(File file) {
        FileInputStream stream = null;
        try {
            if (file != null) {
                stream = new FileInputStream(file);
            }
        } catch (FileNotFoundException ignored) {
        }
        // A null file, or a file that cannot be opened, gives the callback null; the stream is
        // closed right after, so the callback must read it before returning.
        this.callback.onStreamReady(stream);

        if (stream == null) {
            return;
        }
        try {
            stream.close();
            return;
        } catch (IOException e) {
            LogCat.e("TickeosLibraryInternal", "IOException: " + e.getMessage());
        }
    }
}
