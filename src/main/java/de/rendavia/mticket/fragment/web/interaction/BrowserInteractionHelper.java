/*
 * Declares an empty final helper class with no fields or methods.
 */
package de.rendavia.mticket.fragment.web.interaction;

public final class BrowserInteractionHelper {
}
