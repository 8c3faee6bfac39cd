/*
 * Receives a resource stream, which may be null when nothing could be opened.
 */
package de.rendavia.mticket.internal;

import androidx.annotation.Nullable;

import java.io.InputStream;

public abstract interface ResourceStreamCallback {
    public abstract void onStreamReady(@Nullable InputStream paramInputStream);
}
