package app.timetable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * A fragment that lives in a {@link FragmentStack}, has a title and adds child fragments through the stack.
 */
public interface TitledFragment {
    void setCallbacks(FragmentStack callbacks);

    /** Places the fragment into the transaction under the tag. */
    void addToTransaction(FragmentTransaction transaction, String tag);

    CharSequence getDefaultTitle();

    CharSequence getTitle();

    int addDefaultChildFragment(Fragment fragment);

    int addChildFragment(Fragment fragment, String tag);

    Fragment asFragment();
}
