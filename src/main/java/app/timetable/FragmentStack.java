package app.timetable;

import androidx.fragment.app.Fragment;

/**
 * A tab's stack of fragments: the fragments it holds add further fragments and set titles through it.
 */
public interface FragmentStack {
    /** @return the back stack entry id, negative if nothing went on the back stack */
    int addFragment(Fragment fragment, String tag);

    void setTitle(TitledFragment sub, CharSequence text);

    void setBackStackListener(BackPressHandler listener);

    void removeBackStackListener(BackPressHandler listener);

    String getChildTag();
}
