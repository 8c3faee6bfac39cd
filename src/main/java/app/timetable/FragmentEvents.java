package app.timetable;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabItem;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabRegistry;

/**
 * Joins the fragments of a tab to the stack that holds them, and names their default titles.
 */
public final class FragmentEvents {

    private FragmentEvents() {
    }

    /**
     * Hands the fragment the nearest enclosing {@link FragmentStack} as its callbacks.
     */
    public static void register(TitledFragment fragment) {
        Fragment parent = fragment.asFragment().getParentFragment();
        while (parent != null && !(parent instanceof FragmentStack)) {
            parent = parent.getParentFragment();
        }
        if (parent != null) {
            fragment.setCallbacks((FragmentStack) parent);
        }
    }

    /**
     * The fragment's own title if it has one, else the title of the tab that holds it.
     */
    public static CharSequence getDefaultTitle(Fragment fragment) {
        if (fragment instanceof TitledFragment) {
            CharSequence title = ((TitledFragment) fragment).getTitle();
            if (title != null) {
                return title;
            }
        }

        Fragment top = fragment;
        while (top.getParentFragment() != null) {
            top = top.getParentFragment();
        }

        Context context = fragment.getActivity();
        if (context == null) {
            return null;
        }
        String tag = top.getTag();
        for (TabItem tab : TabRegistry.getAllTabs()) {
            if (tab.tag.equals(tag)) {
                return TabRegistry.getTitle(context, tab);
            }
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
