package de.rendavia.mticket.fragment.web.interaction;

import java.net.URI;

/**
 * Receives the end of a browser interaction.
 */
public interface BrowserInteractionListener {
    /**
     * Is called once, when the done url has been reached.
     */
    void onDone(URI doneUri);

    /**
     * Is called once, when the cancel url has been reached.
     */
    void onCancel();
}
