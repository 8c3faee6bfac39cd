package app.timetable;

/**
 * An activity with a navigation drawer: a back press first closes the open drawer.
 */
public interface DrawerBackPressListener {
    /**
     * @return false when the press closed the drawer, true when normal back handling should go on
     */
    boolean onDrawerBackPressed();
}
