package app.timetable;

import android.os.Bundle;

/**
 * Switches the tabs of the main screen and routes back presses to the current tab.
 */
public interface TabManager {
    /** @return the tag of the tab on screen, or null before the first tab opens */
    String getCurrentTab();

    /** Opens the tab with the given tag and hands it the arguments. */
    void open(String tag, Bundle args) throws TabException;

    /** The handler gets back presses while it stays registered. */
    void register(BackPressHandler handler);

    /** Removes the handler if it is the registered one. */
    void unregister(BackPressHandler handler);
}
