/*
 * Registered by TickeosLibraryManager.init for the two ResourceService local broadcasts. A
 * finished update goes to every resource listener with its success flag. A loaded file first goes
 * to each pending request whose resource matches, which is then dropped from the queue, and
 * afterwards to every resource listener.
 */
package de.rendavia.mticket.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.services.resources.ResourceService;

import java.io.File;
import java.util.Iterator;

final class ResourceBroadcastReceiver
        extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Iterator iterator;
        if (ResourceService.ACTION_FINISHED.equals(intent.getAction())) {
            // A missing success extra counts as failure.
            boolean success = intent.getBooleanExtra(ResourceService.RESULT_SUCCESS, false);

            intent.getSerializableExtra("exception");
            for (iterator = TickeosLibraryManager.resourceListeners.iterator(); iterator.hasNext(); ) {
                ImageCallback callback = (ImageCallback) iterator.next();
                callback.onUpdateFinished(success);
            }
        } else if (ResourceService.ACTION_FILE_LOADED.equals(intent.getAction())) {
            String path = intent.getStringExtra(ResourceService.RESULT_PATH);
            // Without a path, requests and listeners receive a null file.
            File file = path == null ? null : new File(path);

            ImageRequest resource = intent.getParcelableExtra(ResourceService.RESULT_RESOURCE);

            // Walking backwards keeps removal by index correct: with three entries, removing index
            // 2 does not shift indexes 1 and 0, which are still to be visited. Every matching
            // request is served, not only the first.
            for (int i = TickeosLibraryManager.pendingResourceRequests.size() - 1; i >= 0; i--) {
                ResourceRequest request = TickeosLibraryManager.pendingResourceRequests.get(i);
                if (request.matchesResource(resource)) {
                    request.onFileLoaded(file);
                    TickeosLibraryManager.pendingResourceRequests.remove(i);
                }
            }
            for (iterator = TickeosLibraryManager.resourceListeners.iterator(); iterator.hasNext(); ) {
                ImageCallback callback = (ImageCallback) iterator.next();
                callback.onImageLoaded(resource, file);
            }
        }
    }
}
