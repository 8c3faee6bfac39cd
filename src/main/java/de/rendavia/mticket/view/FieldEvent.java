/*
 * Carries an action string from a field view, along with an optional extras Bundle created on
 * demand and the sending field stored as target. scope starts at 0 and is read only by getScope
 * and toString.
 */
package de.rendavia.mticket.view;

import android.os.Bundle;

import de.rendavia.mticket.view.field.BaseFieldView;

public final class FieldEvent
{
    private BaseFieldView target;

    @SuppressWarnings("javadoc")
    public FieldEvent()
    {

    }

    /**
     * Sets only action; target, extras and scope keep their defaults, and the no-argument
     * constructor leaves action null.
     */
    @SuppressWarnings("javadoc")
    public FieldEvent(final String action)
    {
        this.action = action;
    }

    public final BaseFieldView getTarget()
    {
        return target;
    }

    /** Set by BaseFieldView.dispatchEvent to the field that sends the event. */
    public final void setTarget(final BaseFieldView target)
    {
        this.target = target;
    }

    private int scope = 0;

    @SuppressWarnings("javadoc")
    public final int getScope()
    {
        return scope;
    }

    private String action;

    @SuppressWarnings("javadoc")
    public final String getAction()
    {
        return action;
    }

    private Bundle extras;

    @SuppressWarnings("javadoc")
    public final Bundle getExtras()
    {
        // Null until ensureExtras has been called.
        return extras;
    }

    @SuppressWarnings("javadoc")
    public final Bundle ensureExtras()
    {
        // Creates the Bundle on the first call and returns the same one afterwards, so callers can
        // put values without a null check.
        return extras == null ? (extras = new Bundle()) : extras;
    }

    @Override
    public final String toString()
    {
        final String scopeName;
        // 0 prints as GLOBAL, 1 as SUBPRODUCT and any other value as its number. For example,
        // action "open" without extras gives FieldEvent{scp=GLOBAL, act='open'}.
        switch (scope)
        {
            case 0: scopeName = "GLOBAL"; break;
            case 1: scopeName = "SUBPRODUCT"; break;
            default: scopeName = Integer.toString(scope); break;
        }
        return new StringBuilder()
            .append("FieldEvent{")
            .append("scp=")
            .append(scopeName)
            .append(", ")
            .append("act='")
            .append(action)
            .append('\'')
            .append(", ")
            .append((extras != null ? "(has extras)}" : "}"))
            .toString()
            ;
    }
}
