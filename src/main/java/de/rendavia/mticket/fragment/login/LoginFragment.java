/*
 * Login screen built on BaseLoginFragment, with anonymous purchase turned off and T-Connect login
 * turned on. It replaces the base's buttons with a single inline login button. After a successful
 * login it pops the fragment back stack, or finishes the activity when the stack is empty. The
 * screen itself declares that it needs no prior authentication.
 */
package de.rendavia.mticket.fragment.login;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


public class LoginFragment extends BaseLoginFragment {

    private boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags are set in onCreate, before the view is created.
        setBuyAnonEnabled(false);
        setTConnectEnabled(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The base's buttons are discarded and one inline login button is put in their place, with
        // clicks routed to this fragment.
        mButtonContainer.removeAllViews();
        mButtonLogin = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true).findViewById(R.id.btn_login);
        mButtonLogin.setClickable(true);
        mButtonLogin.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        started = true;
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().setTitle((CharSequence) getString(R.string.headline_login));
    }

    @Override
    protected void doAnonymousPurchase() {
        // Anonymous purchase is disabled above, so reaching this call is an error.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onLoginSuccessfull(boolean anonymous) {
        // With an empty back stack the activity is finished, but only while this fragment is
        // visible; otherwise the previous screen is restored.
        if (mActivity.getEosFragmentManager().getBackStackCount() == 0) {
            if (isVisible()) {
                mActivity.finish();
            }
        } else {
            mActivity.getEosFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onTConnectAuthorizeSuccessful(String message) {
        mActivity.getEosFragmentManager().popBackStack();
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The login screen must be reachable without being logged in.
        return false;
    }
}
