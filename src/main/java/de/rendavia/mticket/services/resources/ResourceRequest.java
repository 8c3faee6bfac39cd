/*
 * Package-private GET of resources, used by ResourceService in this package; the reply is mapped
 * onto the nested ResourceList, whose hash and resources fields carry the list's version and
 * entries.
 */
package de.rendavia.mticket.services.resources;

import android.content.Context;

import java.util.List;

import de.rendavia.mticket.model.resource.ImageRequest;

/**
 * GET resources: the backend's resource files, {"hash": "<list hash>", "resources": [...]}.
 */
final class ResourceRequest extends de.rendavia.mticket.request.ApiRequest<ResourceRequest.ResourceList> {

    static final class ResourceList {
        String hash;
        List<ImageRequest> resources;
    }

    ResourceRequest(Context context) {
        super(context, "GET", "resources", ResourceList.class);
    }
}
