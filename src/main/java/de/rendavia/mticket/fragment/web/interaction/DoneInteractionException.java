/*
 * Checked exception without a message, caught and logged in BrowserInteractionFragment.onDone.
 */
package de.rendavia.mticket.fragment.web.interaction;

final class DoneInteractionException extends Exception {

    public DoneInteractionException() {
        super();
    }
}
