package de.rendavia.mticket;

import de.rendavia.mticket.model.resource.ImageRequest;

import java.io.File;

/**
 * A resource listener (TickeosLibraryManager.addResourceListener): told when the resource service
 * has loaded a file and when a resource update has finished.
 */
public interface ImageCallback {
    void onImageLoaded(ImageRequest request, File file);

    default void onUpdateFinished(boolean success) {
    }
}
