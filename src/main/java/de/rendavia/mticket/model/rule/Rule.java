package de.rendavia.mticket.model.rule;

/**
 * One condition a date slider's times must meet.
 */
public interface Rule {
    /** Whether the time (epoch milliseconds) meets the rule. */
    boolean isAllowed(long time);
}
