package app.timetable;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabConfigProvider;

/**
 * Base of the fragments that the main screen holds as its tabs.
 */
public abstract class BaseFragment extends Fragment {

    private TabManager callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = ((TabConfigProvider) context).getConfig();
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    /** The host's tab manager, set while attached. */
    protected final TabManager getCallbacks() {
        return callbacks;
    }

    /** Shows the text as the title of the screen. */
    protected final void setTitleText(CharSequence text) {
        if (getActivity() != null) {
            getActivity().setTitle(text);
        }
    }
}
