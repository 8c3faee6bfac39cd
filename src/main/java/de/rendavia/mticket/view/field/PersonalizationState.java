package de.rendavia.mticket.view.field;

/**
 * Whether a block's personalization fields (category "personalization") are all filled in.
 */
public interface PersonalizationState {
    boolean isComplete();
}
