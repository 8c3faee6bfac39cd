/*
 * Holds the done and cancel URIs of one callback pair from
 * BrowserCallbackManager.createCallbackUris, together with the manager that created them.
 */
package de.rendavia.mticket;

import android.net.Uri;

/**
 * This class is immutable.
 */
public final class BrowserUris {

    final BrowserCallbackManager owner;
    private Uri doneUri;
    private Uri cancelUri;

    public BrowserUris(BrowserCallbackManager owner, Uri doneUri, Uri cancelUri) {
        this.owner = owner;
        this.doneUri = doneUri;
        this.cancelUri = cancelUri;
    }

    public final Uri getDoneUri() {
        return doneUri;
    }

    public final Uri getCancelUri() {
        return cancelUri;
    }

}
