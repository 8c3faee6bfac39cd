/*
 * Runs a dialog fragment inside a FragmentStack, with support for returning a result to its target
 * fragment and for handing over to a child fragment. A finished flag, kept across recreation,
 * decides whether the dialog may still show: once it is set, onCreateDialog returns null and
 * onResume removes the fragment. Dismissing the dialog or any change to the back stack sets the
 * flag. A result stored with setResult is delivered to the target in onPause. setCallbacks must
 * provide the stack before addChildFragment runs, because the child is added through it.
 */
package app.timetable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A dialog fragment that supports returning results to its target Fragment.
 */
public abstract class BaseDialogFragment extends DialogFragment
        implements FragmentManager.OnBackStackChangedListener, TitledFragment {

    private static final String KEY_FINISHED = BaseDialogFragment.class.getName() + ".FINISHED";
    private static final String KEY_TITLE = BaseDialogFragment.class.getName() + ".TITLE";

    private CharSequence title;
    private boolean finished, hasResult;

    private Intent resultIntent;
    private int resultCode;
    private boolean wrapContent = false;

    private FragmentStack resultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the flag keeps a dialog that was finished before recreation from appearing
        // again.
        if (savedInstanceState != null) {
            finished = savedInstanceState.getBoolean(KEY_FINISHED, false);
            title = savedInstanceState.getCharSequence(KEY_TITLE);
        }

        FragmentEvents.register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FINISHED, finished);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A finished fragment gets no dialog, and the following onResume removes it.
        if (finished) {
            return null;
        } else {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().setTitle(title);

            return dialog;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finished) {
            dismissFragment();
        } else {
            // Removing before adding keeps the listener from being registered twice across
            // repeated resumes.
            getFragmentManager().removeOnBackStackChangedListener(this);
            getFragmentManager().addOnBackStackChangedListener(this);
            if (wrapContent) {
                // Walks from the content view up through each parent view, setting every width to
                // wrap content, and then sizes the window the same way so the dialog does not
                // stretch to full width.
                View v = getView();
                while (v != null) {
                    v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ViewParent parent = v.getParent();
                    if (parent instanceof View) {
                        v = (View) parent;
                    } else {
                        v = null;
                    }
                }
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, including a cancel by the user, marks the fragment finished so that
        // restoring it later does not show it again.
        finishAndDismiss();
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {
        // Any change to the back stack, such as another fragment being pushed, finishes this
        // dialog; the listener is removed first so that it fires at most once per resume.
        getFragmentManager().removeOnBackStackChangedListener(this);
        finishAndDismiss();
    }

    /**
     * Makes the dialog AlertDialog-like, that is, it will wrap its layout instead
     * of becoming full width.
     */
    public final void enableWrapContent() {
        wrapContent = true;
    }

    @Override
    public final void setCallbacks(FragmentStack stack) {
        resultListener = stack;
    }

    @Override
    public void onPause() {
        // Each pause after setResult delivers the stored code and Intent to the target under the
        // target request code; with no target, nothing is sent.
        if (hasResult) {
            Fragment target = getTargetFragment();
            if (target != null) {
                target.onActivityResult(getTargetRequestCode(), resultCode, resultIntent);
            }
        }
        super.onPause();
    }

    @Override
    public final void addToTransaction(FragmentTransaction transaction, String tag) {
        // The fragment is added as a plain fragment and kept off the back stack, so popping the
        // stack never brings it back.
        transaction.add(this, tag);
        transaction.disallowAddToBackStack();
    }

    /**
     * Sets the fragment's result that will be sent to the target when the
     * fragment is paused.
     */
    public final void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultIntent = data;
        hasResult = true;
    }

    /**
     * Marks the fragment as finished and dismisses it. Once dismissed, the
     * fragment won't be displayed again, even if it has been added to the back
     * stack.
     */
    public final void finishAndDismiss() {
        finished = true;

        // When the fragment is not resumed, only the flag is set, and the next onResume sees it
        // and removes the fragment.
        if (isResumed()) {
            dismissFragment();
        }
    }

    /**
     * Dismisses the fragment using a fragment transaction. This does not set
     * the finished flag.
     */
    private void dismissFragment() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public final int addChildFragment(Fragment fragment, String tag) {
        // This dialog finishes before the child is added, so the child replaces it instead of
        // stacking over it, and the child's result goes to where this dialog's result would have
        // gone.
        finishAndDismiss();
        // The child takes over this dialog's target and request code.
        fragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());

        return resultListener.addFragment(fragment, tag);
    }

    @Override
    public final int addDefaultChildFragment(Fragment fragment) {
        return addChildFragment(fragment, getTag() + ".child");
    }

    @Override
    public final CharSequence getDefaultTitle() {
        return FragmentEvents.getDefaultTitle(this);
    }

    @Override
    public final CharSequence getTitle() {
        return null;
    }

    @Override
    public final Fragment asFragment() {
        return this;
    }
}
