/*
 * A settings row titled with the localized text for titleKey. A tap pushes a new SettingsFragment,
 * limited by its GROUPS_ARG argument to groupKey, as a default child of the given fragment.
 */
package app.timetable;

import android.content.Context;
import android.os.Bundle;

/**
 * A settings row that opens one group of settings (SettingsFragment with GROUPS_ARG) on the
 * fragment's stack.
 */
public final class SectionView extends AdjustmentView {
    private final String title;
    private final String groupKey;
    private final TitledFragment fragment;

    public SectionView(Context context, String titleKey, String groupKey, TitledFragment fragment) {
        super(context);
        // The label is looked up once, at construction; when the lookup gives null, the raw key
        // itself becomes the title.
        String label = LocaleHelper.getString(context, new CharSequence[]{titleKey});
        this.title = label != null ? label : titleKey;
        this.groupKey = groupKey;
        this.fragment = fragment;
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    protected void onClick() {
        Bundle args = new Bundle();
        args.putString(SettingsFragment.GROUPS_ARG, groupKey);
        SettingsFragment group = new SettingsFragment();
        group.setArguments(args);
        fragment.addDefaultChildFragment(group);
    }
}
