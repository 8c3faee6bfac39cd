package app.timetable;

import android.os.Bundle;
import android.os.Parcel;

import androidx.fragment.app.Fragment;

/**
 * An abstract base class that implements some reusable timetable features:
 * <ul>
 * <li>It stores its item's index and id in savedInstanceState, and the
 * complete timetable if it is small enough.
 * <li>If its timetable is not complete, it looks for a
 * {@link BaseTimetableFragment} as target, and takes the timetable from it
 * based on its position or last known id.
 * </ul>
 */
public abstract class BaseTimetableFragment extends BaseTabFragment {

    private static final String KEY_ID = BaseTimetableFragment.class.getName() + ".id";
    private static final String KEY_INDEX = BaseTimetableFragment.class.getName() + ".index";
    private static String KEY_TIMETABLE = BaseTimetableFragment.class.getName() + ".timetable";

    /**
     * A value of -1 means unset. In that case the timetable is found neither by index nor by id.
     */
    private int index = -1, id = -1;
    private Timetable timetable = Timetable.EMPTY;
    private boolean hasFullTimetable, keepTimetable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            id = savedInstanceState.getInt(KEY_ID);
            index = savedInstanceState.getInt(KEY_INDEX);

            Timetable table = savedInstanceState.getParcelable(KEY_TIMETABLE);
            if (table != null) {
                // A restored table counts as full only when it is complete. An incomplete one is
                // still loaded from the target.
                hasFullTimetable = table.isComplete();
                keepTimetable = true;
                timetable = table;
            }
        }
    }

    public final int getTimetableId() {
        return id;
    }

    public final Timetable getTimetable() {
        return getTimetableAt(-1);
    }

    /**
     * @param index index of the entry to return from the timetable, or a
     *              negative value to return the whole timetable.
     */
    private Timetable getTimetableAt(int index) {
        boolean isReleased = timetable.isComplete();
        boolean isSavedState = hasFullTimetable;
        // The timetable is loaded from the target only while it is incomplete and no full table is
        // held.
        if (!isReleased && !isSavedState) {
            loadFromTarget();
        }

        // A negative index returns the whole timetable.
        if (index >= 0) {
            return timetable.getEntry(index);
        } else {
            return timetable;
        }
    }

    /**
     * Sets this fragment's timetable.
     *
     * @param table       the timetable
     * @param fullDataset indicates that the timetable may be saved in the
     *                    instance state.
     * @return the timetable provided, for convenience
     */
    public Timetable setTimetable(Timetable table, boolean fullDataset) {
        keepTimetable = fullDataset;
        hasFullTimetable = table.isComplete();

        timetable = table;

        return table;
    }

    /**
     * Resets the timetable so that it is looked up by the given id
     * from the target.
     *
     * @param id the id to look up
     */
    public final void resetToId(int id) {
        this.index = -1;
        this.id = id;
        this.hasFullTimetable = false;

        this.timetable = Timetable.EMPTY;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The timetable is saved only when it is complete and the caller allowed it through
        // fullDataset.
        if (hasFullTimetable && keepTimetable) {
            // Only store the timetable if its parcelled size stays within the limit.
            Bundle b2 = new Bundle();
            b2.putParcelable(KEY_TIMETABLE, timetable);

            // The size is measured by writing a trial Bundle to a Parcel. The 450000-byte limit
            // keeps the saved state below the Binder transaction buffer of about 1 MB.
            Parcel p = Parcel.obtain();
            p.writeValue(b2);

            if (p.dataSize() <= 450000) {
                outState.putParcelable(KEY_TIMETABLE, timetable);
            }

            p.recycle();
        }

        outState.putInt(KEY_ID, id);
        outState.putInt(KEY_INDEX, index);
    }

    /**
     * Tries to fetch the timetable from this fragment's target, if it
     * is a {@link BaseTimetableFragment}.
     */
    private void loadFromTarget() {
        Fragment target = getTargetFragment();
        if (target instanceof BaseTimetableFragment) {
            BaseTimetableFragment container = (BaseTimetableFragment) target;

            int targetIndex = -1;
            // index takes precedence over id. With neither set, targetIndex stays -1 and the whole
            // table is taken.
            if (index >= 0) {
                targetIndex = index;
            } else if (id >= 0) {
                targetIndex = container.getTimetableAt(-1).indexOfId(id);
            }

            // The target may itself load from its own target, so this can walk up a chain of
            // fragments.
            timetable = container.getTimetableAt(targetIndex);
        }
    }
}
