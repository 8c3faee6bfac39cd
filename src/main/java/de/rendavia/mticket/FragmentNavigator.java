package de.rendavia.mticket;

import app.timetable.R;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;


import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * This class provides navigation for fragments.
 */
public class FragmentNavigator {

  private int containerId;
  private FragmentManager fragmentManager;
  private Context context;
  private Fragment currentFragment;
  /**
   * Stays false until the first addFragment. After that, addFragment turns into a replace that
   * goes onto the back stack.
   */
  private boolean fragmentShown = false;
  private static final String INIT_FRAGMENT_KEY = FragmentNavigator.class.getName() + ".INIT_FRAGMENT";

  /**
   * While deferred, operations are stored in pendingOperation instead of running. Only one is
   * kept, so a later operation overwrites an earlier one.
   */
  private boolean deferred = false;
  private PendingOperation pendingOperation;

  private boolean stateSaveDisabled;

  public FragmentNavigator(final Context context, final FragmentManager fragMgr, final int container) {
    this.context = context;
    fragmentManager = fragMgr;
    containerId = container;
  }

  /**
   * Adds a fragment to container. If already a fragment has been added, the method replaceFragment is called.
   *
   * @param fragment The fragment to add.
   * @param bundle   Optional Bundle with arguments. May be null.
   * @param tag      The identifying tag for this fragment.
   */
  public final void addFragment(final Fragment fragment, final Bundle bundle, final String tag) {
    // Only the first fragment is added, with no animation and no back stack entry. Every later
    // call replaces it and pushes to the back stack.
    if (fragmentShown) {
      replaceFragment(fragment, bundle, true, tag);
    } else {
      final FragmentTransaction fragTrans = fragmentManager.beginTransaction();

      // A given bundle is merged into existing arguments rather than replacing them.
      if (bundle != null) {
        if (fragment.getArguments() != null) {
          fragment.getArguments().putAll(bundle);
        } else {
          fragment.setArguments(bundle);
        }
      }
      fragTrans.add(containerId, fragment, tag);

      fragTrans.commit();
      // currentFragment is the root fragment. showFragment never changes it, so saveState stores
      // this one.
      currentFragment = fragment;
      fragmentShown = true;
    }
  }

  private void showFragment(final Fragment fragment, final Bundle bundle, final boolean addToBackStack, final String tag) {

    if (fragment.getTargetFragment() != null) {

    }
    if (!deferred) {
      final FragmentTransaction fragTrans = fragmentManager.beginTransaction();

      // activate animation
      fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

      if (bundle != null) {
        if (fragment.getArguments() != null) {
          fragment.getArguments().putAll(bundle);
        } else {
          fragment.setArguments(bundle);
        }
      }

      // enable optimization through reflection where the transaction supports it
      try {
        // The method is looked up on the runtime class. getDeclaredMethod finds only methods
        // declared on that exact class. Any failure is logged and the transaction goes ahead
        // without it.
        final Class<?> cl = Class.forName(fragTrans.getClass().getName());
        final java.lang.reflect.Method setAllOwn = cl.getDeclaredMethod("setAllowOptimization", new Class[]{Boolean.TYPE});
        setAllOwn.invoke(fragTrans, Boolean.TRUE);

      } catch (ClassNotFoundException ex) {
        LogCat.v("EosFragmentManager", "setAllowOptimization " + ex.getMessage());
      } catch (NoSuchMethodException ex) {
        LogCat.v("EosFragmentManager", "setAllowOptimization " + ex.getMessage());
      } catch (IllegalAccessException ex) {
        LogCat.v("EosFragmentManager", "setAllowOptimization " + ex.getMessage());
      } catch (IllegalArgumentException ex) {
        LogCat.v("EosFragmentManager", "setAllowOptimization " + ex.getMessage());
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }

      fragTrans.replace(containerId, fragment, tag);

      if (addToBackStack) {
        fragTrans.addToBackStack(tag);
      }

      fragTrans.commit();
    } else {
      // type 0: replace
      pendingOperation = new PendingOperation(fragment, addToBackStack, tag, bundle, 0);
    }
  }

  public final void replaceFragment(final Fragment fragment, final Bundle bundle, final boolean addToBackStack, final String tag) {
    showFragment(fragment, bundle, addToBackStack, tag);
  }

  public final void replaceFragmentWithBackStack(final Fragment fragment, final String tag) {
    showFragment(fragment, null, true, tag);
  }

  public final void showFragment(final Fragment fragment, final String tag) {
    showFragment(fragment, null, true, tag);
  }

  /**
   * Ignores deferred mode and uses no animation. Returns the back stack entry id from commit.
   */
  public final int addFragmentToBackStack(final Fragment fragment, final String tag) {
    final FragmentTransaction fragTrans = fragmentManager.beginTransaction();

    fragTrans.replace(containerId, fragment, tag);
    fragTrans.addToBackStack(tag);
    return fragTrans.commit();
  }

  public final Fragment findFragment(final String tag) {
    final List<Fragment> fragments = fragmentManager.getFragments();
    for (Fragment fragment : fragments) {
      if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals(tag)) {
        return fragment;
      }
    }
    return null;
  }

  public final Fragment restoreFragment(final Bundle state, final String key) {
    return fragmentManager.getFragment(state, key);
  }

  public final void saveFragment(final Bundle state, final String key, final Fragment fragment) {
    fragmentManager.putFragment(state, key, fragment);
  }

  public final void setDeferred(final boolean deferred) {
    this.deferred = deferred;
  }

  public final void runPendingOperation() {
    // Cleared first so the replayed replace runs right away instead of being stored again.
    deferred = false;
    if (pendingOperation != null) {
      switch (pendingOperation.getType()) {
        case 0: // replace
          replaceFragment(pendingOperation.getFragment(), pendingOperation.getBundle(), pendingOperation.isAddToBackStack(), pendingOperation.getTag());
          break;
        case 1: // pop back stack
          // A pop runs only if a fragment with that tag still exists.
          final Fragment f = findFragment(pendingOperation.getTag());
          if (f != null) {
            // Flags 0 pop down to the tagged entry but leave that entry in place.
            final int flags = pendingOperation.getBundle() != null ? pendingOperation.getBundle().getInt("popBackStack_Flags")
                : 0;
            fragmentManager.popBackStack(pendingOperation.getTag(), flags);
          }
          break;
        case 2: // clear back stack
          clearBackStack();
          break;
        default:
          // ignore
      }
    }
    pendingOperation = null;
  }

  public final void popBackStackByTag(final String tag) {
    popBackStackWithFlags(tag, 0);
  }

  public final void popBackStackWithFlags(final String tag, final int flags) {
    if (!deferred) {
      fragmentManager.popBackStack(tag, flags);
    } else {
      final Bundle bundle = new Bundle();
      bundle.putInt("popBackStack_Flags", flags);
      // type 1: pop back stack
      pendingOperation = new PendingOperation(null, false, tag, bundle, 1);
    }
  }

  /**
   * While deferred, the pop is dropped, not queued.
   */
  public final void popBackStack() {
    if (!deferred) {
      fragmentManager.popBackStack();
    }
  }

  public final int getBackStackCount() {
    return fragmentManager.getBackStackEntryCount();
  }

  public final void clearBackStack() {
    // Popping inclusively from the first entry's id removes every entry. The call is dropped when
    // the stack is empty or the navigator is deferred.
    if (fragmentManager.getBackStackEntryCount() > 0 && !deferred) {
      final FragmentManager.BackStackEntry bse = fragmentManager.getBackStackEntryAt(0);
      final int i = bse.getId();
      fragmentManager.popBackStack(i, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  public final boolean onBackPressed() {
    boolean handled = true;
    if (!deferred) {
      if (currentFragment != null) {
        String className = currentFragment.getClass().getSimpleName();
      }
      // Clears the whole back stack, not one entry. It returns false when deferred so the caller
      // handles the press.
      fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * Restores from bundle the last shown fragment or clear the backstack.
   * If at time of restore dashboard module is turned on, it restores or shows new DashboardFragment;
   * if dashboard module is turned off, it comes back to TicketListPagerFragment.
   * <p/>
   * If dashboard module was turned off at time of save state, but at time of restore dashboard module is already turned on, it will show new DashboardFragment.
   *
   * @param savedInstanceState Restore state from this Bundle.
   * @return True if a valid fragment was restored from backstack, false otherwise. Usually, a new fragment will then be shown by the caller.
   */
  public final boolean restoreState(final Bundle savedInstanceState) {

    // savedInstanceState must be non-null. Setting fragmentShown to false makes the next
    // addFragment add a new root.
    if (savedInstanceState.containsKey(INIT_FRAGMENT_KEY)) {
      currentFragment = fragmentManager.getFragment(savedInstanceState, INIT_FRAGMENT_KEY);
      fragmentShown = true;

      // only restore DashboardFragment when dashboard module is ON
      if (BackendManager.getInstance().hasDashboard()) {
        if (!"DashboardFragment".equals(currentFragment.getTag())) {
          // dashboard is ON, non-dashboard fragment restored --> clear backstack to show new DashboardFragment
          fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
          fragmentShown = false;
        }
      } else {
        if (!"TicketListPagerFragment".equals(currentFragment.getTag())) {
          // dashboard is OFF, non-TicketListPager fragment restored --> clear backstack to show new TicketListPagerFragment
          fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
          fragmentShown = false;
        }
      }
    }

    return fragmentShown;
  }

  /**
   * Saves last shown fragment so it can be restored later.
   *
   * @param outState outState bundle.
   */
  public final void saveState(final Bundle outState) {
    // Nothing is stored when no fragment was shown or saving is disabled. In that case
    // restoreState returns false.
    if (fragmentShown && !stateSaveDisabled) {
      fragmentManager.putFragment(outState, INIT_FRAGMENT_KEY, currentFragment);
    }
  }

  public final void setStateSaveDisabled(final boolean stateSaveDisabled) {
    this.stateSaveDisabled = stateSaveDisabled;
  }

  public final boolean isStateSaveDisabled() {
    return stateSaveDisabled;
  }
}
