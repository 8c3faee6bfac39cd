/*
 * Container fragment that holds a stack of child fragments inside one tab. When the view is first
 * created, it adds the subclass's start fragment as the root, unless a root already exists. Later
 * addFragment calls push children onto the child back stack with an open transition. The root tag
 * is saved in the instance state, so a recreated fragment does not add a second root. Back presses
 * go first to a registered listener and then pop the child stack.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.BackPressHandler;
import app.timetable.BaseFragment;
import app.timetable.FragmentEvents;
import app.timetable.FragmentStack;
import app.timetable.TitledFragment;

public abstract class BaseTabFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener, FragmentStack, BackPressHandler {
	static {
		BaseTabFragment.class.getSimpleName();
	}

	/**
	 * Default tag for the root child; findStartFragment looks the root up by this tag.
	 */
	private static final String startTag = BaseTabFragment.class.getName() + ".start";
	private static final String rootFragmentTagKey = BaseTabFragment.class.getName() + ".ROOT_FRAGMENT_TAG";
	private BackPressHandler backStackListener;
	private String rootTag;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			rootTag = savedInstanceState.getString(rootFragmentTagKey);

		setHasOptionsMenu(true);
		getChildFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public void onBackStackChanged() {
		/* virtual */
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_tab,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both checks are needed: rootTag covers a root restored from state or added under another
		// tag, and findStartFragment covers a start fragment already present in the child manager.
		if (rootTag == null && findStartFragment() == null)
			addFragment(createStartFragment(), startTag, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here is matched by unregistering in onPause, so the fragment is registered
		// only while it is resumed.
		getCallbacks().register(this);
	}

	@Override
	public void onPause() {
		getCallbacks().unregister(this);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected abstract Fragment createStartFragment();

	@Override
	public final void setTitle(TitledFragment sub, CharSequence text) {
		setTitleText(text != null ? text : FragmentEvents.getDefaultTitle(this));
	}

	public void handleArguments(Bundle args) {
		/* virtual */
	}

	public void handleUri(Uri uri, String action) {
		/* virtual */
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Persisting rootTag keeps onViewCreated from adding another root after recreation, so
		// later adds are pushed instead of becoming a new root.
		savedInstanceState.putString(rootFragmentTagKey, rootTag);
	}

	protected final Fragment findStartFragment() {
		return getChildFragmentManager().findFragmentByTag(startTag);
	}

	@Override
	public final int addFragment(Fragment fragment, String tag) {
		boolean isRoot = rootTag == null;

		// The first add becomes the root, and a null root tag becomes startTag. For example,
		// addFragment(f, null) stores startTag as the root, and a following addFragment(g, "x") is
		// pushed onto the back stack.
		return addFragment(fragment, isRoot && tag == null ? startTag : tag, isRoot);
	}

	private int addFragment(Fragment fragment, String tag, boolean root) {
		// rootTag is set before the commit, which runs asynchronously, so an add made right after
		// already counts as a child.
		if (root)
			rootTag = tag;

		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		// The root gets no transition and never enters the back stack, so popping cannot empty the
		// container.
		if (!root)
			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// A TitledFragment places itself into the transaction using addToTransaction(t, tag).
		if (fragment instanceof TitledFragment)
			((TitledFragment) fragment).addToTransaction(t, tag);
		else
			t.replace(R.id.fragment_container, fragment, tag);

		// The check avoids the IllegalStateException that addToBackStack throws when the
		// transaction disallows the back stack.
		if (!root && t.isAddToBackStackAllowed())
			t.addToBackStack(null);

		// commit returns the back stack entry id when the transaction was added to the back stack,
		// and a negative value otherwise.
		return t.commit();
	}

	@Override
	public final void setBackStackListener(BackPressHandler listener) {
		this.backStackListener = listener;
	}

	@Override
	public final void removeBackStackListener(BackPressHandler listener) {
		// The listener is cleared only when it is the same one, so a stale caller cannot remove a
		// newer listener.
		if (backStackListener == listener)
			backStackListener = null;
	}

	@Override
	public final String getChildTag() {
		// getChildTag is valid only before a root exists; the tag it returns names that root.
		if (rootTag != null)
			throw new IllegalStateException("root fragment already added");

		return startTag;
	}

	@Override
	public final boolean handleBack(int flags) {
		// The listener gets the first chance; if it consumes the press, the child stack is left
		// untouched.
		if (backStackListener != null && backStackListener.handleBack(flags))
			return true;

		boolean handled = false;

		// With an empty back stack this returns false, so the caller handles the back press
		// itself.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			// flag 2 pops the whole back stack
			if (flags == 2)
				getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			else
				getChildFragmentManager().popBackStack();

			handled = true;
		}

		return handled;
	}
}
