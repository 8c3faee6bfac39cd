/*
 * Contract for entries in TickeosLibraryManager.pendingResourceRequests, which are matched and
 * served by ResourceBroadcastReceiver and cancelled by tag.
 */
package de.rendavia.mticket.internal;

import de.rendavia.mticket.model.resource.ImageRequest;

import java.io.File;

abstract class ResourceRequest {
    public abstract boolean matchesResource(ImageRequest paramImageRequest);

    public abstract Object getTag();

    public abstract void onFileLoaded(File paramFile);
}
