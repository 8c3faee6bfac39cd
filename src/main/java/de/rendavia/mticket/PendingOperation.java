package de.rendavia.mticket;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * PendingOperation keeps the info of a fragment operation that is deferred.
 * Type 0 replaces a fragment, 1 pops the back stack, 2 clears the back stack.
 */
public final class PendingOperation {


  private Fragment fragment;
  private boolean addToBackStack;
  private String tag;
  private Bundle bundle;
  private int type;

  /**
   * Type 0 carries the fragment, with the bundle as its arguments. Type 1 has a null fragment, and
   * its bundle holds "popBackStack_Flags". Values never change after construction.
   */
  public PendingOperation(final Fragment fragment, final boolean addToBackStack, final String tag, final Bundle bundle, final int type) {
    this.fragment = fragment;
    this.addToBackStack = addToBackStack;
    this.tag = tag;
    this.bundle = bundle;
    this.type = type;
  }

  public final Fragment getFragment() {
    return fragment;
  }

  public final boolean isAddToBackStack() {
    return addToBackStack;
  }

  public final String getTag() {
    return tag;
  }

  public final Bundle getBundle() {
    return bundle;
  }

  public final int getType() {
    return type;
  }
}
