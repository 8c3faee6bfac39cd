/*
 * Records the fragment awaiting a browser callback, with its request code and Parcelable data; the
 * fragment is held weakly, so a pending request does not keep it alive.
 */
package de.rendavia.mticket;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * This class is immutable.
 */
public final class FragmentRequest {

    final WeakReference<Fragment> fragmentRef;
    final int requestCode;
    final Parcelable data;

    public FragmentRequest(Fragment fragment, int requestCode, Parcelable data) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.requestCode = requestCode;
        this.data = data;
    }
}
