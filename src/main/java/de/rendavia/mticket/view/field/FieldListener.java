package de.rendavia.mticket.view.field;

import android.view.View;

/**
 * An input widget a field view is built from (auto-complete text, zone numbers): its text can be
 * set, the cursor put behind it, and it gives its view.
 */
public interface FieldListener {
    void setText(String text);

    /** Focuses the input with the cursor behind its text. */
    void moveCursorToEnd();

    View asView();
}
