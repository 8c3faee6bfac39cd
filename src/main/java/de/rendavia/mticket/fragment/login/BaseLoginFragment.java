/*
 * Abstract login screen for the shop, built as one list view: three inflated header views hold the
 * username field, the password field and the main controls, and a TConnect server adapter supplies
 * the rows below them. Clicks, keyboard actions and row taps lead to one of five flows: login,
 * password reset, registration, anonymous purchase or a TConnect browser sign-in. Results from the
 * registration and TConnect screens come back through onActivityResult. Each request disables the
 * views and shows the progress bar first, and onPostLogin or onStopped turns them back on.
 * Subclasses supply the anonymous purchase and what follows a successful login, and mButtonLogin
 * must be assigned before hideVirtualKeyboard or onEditorAction run, because this class reads it
 * without assigning it.
 */
package de.rendavia.mticket.fragment.login;

import app.timetable.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.AuthException;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.accesstoken.TConnectAuthorizeBody;
import de.rendavia.mticket.model.accesstoken.TConnectAuthorizeResponse;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.model.passwordreset.PasswordResetResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.request.passwordreset.PasswordResetRequest;
import de.rendavia.mticket.request.tconnect.TConnectAuthorizeRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.ProgressDialogs;

import app.timetable.ErrorResult;
import app.timetable.HttpTask;
import app.timetable.ErrorListener;
import app.timetable.LoginListener;
import app.timetable.RequestListener;

import java.util.Collections;
import java.util.List;

/**
 * Base implementation for the different login fragments
 */
public abstract class BaseLoginFragment extends BaseCartFragment implements
    View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Keys are prefixed with the class name, which keeps them apart from other keys written to the
     * same saved-state bundle.
     */
    private static final String KEY_USERNAME = BaseLoginFragment.class.getName() + ".username";
    private static final String KEY_PASSWORD = BaseLoginFragment.class.getName() + ".password";

    /**
     * Custom IME action id given to the password field's action label; onEditorAction treats it
     * like Done or Enter and fires the login button.
     */
    protected static final int IME_ACTION_ID_CUSTOM = 101;
    /**
     * onClick runs a view with this id through exactly the same path as the login button.
     */
    protected static final int BUTTON_ID_PAYPAL = 4321;

    /**
     * Request codes passed with setTargetFragment; onActivityResult handles 30 and 31 and hands
     * every other code, including REQUEST_FIRST_SUB, to the superclass.
     */
    public static final int REQUEST_REGISTRATION = 30;
    public static final int REQUEST_FIRST_SUB = 32;
    private static final int REQUEST_TCONNECT = 31;
    public static final String TAG = "BaseLoginFragment";
    protected Button mButtonBuyAnon;
    protected TextView mButtonPasswordForgot;
    protected LinearLayout mLinearLayoutRegisterPassword;
    protected TextView mButtonRegister;
    protected CheckBox mCheckboxStayLoggedIn;
    protected View mButtonLogin;
    protected EditText mEditTextUsername;
    protected EditText mEditTextPassword;
    protected TextInputLayout mTextInputLayoutPassword;
    protected FrameLayout mButtonContainer;
    /**
     * Copied into each LoginRequest when executeLoginRequest builds it; false unless setAutoLogout
     * is called.
     */
    private boolean mDoAutoLogout;

    /**
     * The username field is enabled only when both mViewEnabled and mAllowNameChange are true;
     * setViewEnabled and setAllowNameChange each recompute it from both flags.
     */
    private boolean mViewEnabled = true;
    private boolean mAllowNameChange = true;
    /**
     * Read only inside onCreateView, so these must be set before the view is built;
     * mBuyAnonEnabled drives the anonymous purchase button and the alternatives separator.
     */
    private boolean mTConnectEnabled = false;
    private boolean mBuyAnonEnabled = false;
    /**
     * Created in onCreateView only while null and cleared in onDetach, so the same adapter
     * survives view recreation until the fragment detaches.
     */
    private TConnectServerListAdapter mTConnectAdapter;
    private ListView mTConnectListView;
    /**
     * Optional tracking event names; when null, onClick falls back to the default names from
     * string resources.
     */
    protected String mTrackLoginButton = null;
    protected String mTrackForgotPasswordButton = null;

    /**
     * Puts back text written by onSaveInstanceState and moves the cursor to the end. A missing key
     * leaves the field as it is, for example keeping the username that setUserName just filled in.
     */
    final void restoreTextViewInstanceState(Bundle bundle) {
        final String userName = bundle.getString(KEY_USERNAME);
        final String password = bundle.getString(KEY_PASSWORD);
        if (userName != null) {
            mEditTextUsername.setText(userName);
            mEditTextUsername.setSelection(userName.length());
        }
        if (password != null) {
            mEditTextPassword.setText(password);
            mEditTextPassword.setSelection(password.length());
        }
    }

    /**
     * onCreateView builds the whole form on every view creation. The adapter is set up with an
     * empty server list, and the header visibilities are derived from whether it is empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only built when missing, so a recreated view reuses the adapter kept since the last
        // attach.
        if (mTConnectAdapter == null) {
            if (mTConnectEnabled) {
                BackendManager.getInstance();
            }
            final List<TConnectServer> serverList = Collections.emptyList();

            BackendManager.getInstance();
            mTConnectAdapter = new TConnectServerListAdapter(getContext(), serverList);
        }

        View view;
        BackendManager.getInstance();
        view = inflater.inflate(R.layout.tickeos_fragment_login, container, false);

        // The form scrolls as header views of the list, and server rows follow them. They are
        // added before setAdapter because older platform versions reject addHeaderView once an
        // adapter is set.
        mTConnectListView = (ListView) view.findViewById(R.id.listview);
        ViewGroup headerUsername = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login_username, mTConnectListView, false);
        ViewGroup headerPassword = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login_password, mTConnectListView, false);
        ViewGroup headerMain = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login_main, mTConnectListView, false);

        mTConnectListView.addHeaderView(headerUsername);
        mTConnectListView.addHeaderView(headerPassword);
        mTConnectListView.addHeaderView(headerMain);

        mTConnectListView.setAdapter(mTConnectAdapter);
        mTConnectListView.setOnItemClickListener(this);

        // Each field is looked up in the header that holds it; the button container and progress
        // views come from the fragment's root layout.
        mEditTextUsername = (EditText) headerUsername.findViewById(R.id.tv_username);
        mEditTextPassword = (EditText) headerPassword.findViewById(R.id.tv_password);
        mTextInputLayoutPassword = (TextInputLayout) headerPassword.findViewById(R.id.til_password);
        mButtonContainer = (FrameLayout) view.findViewById(R.id.button_container);

        mCheckboxStayLoggedIn = (CheckBox) headerMain.findViewById(R.id.chk_stay_logged_in);
        mButtonPasswordForgot = (TextView) headerMain.findViewById(R.id.btn_forgot_password);
        mButtonRegister = (TextView) headerMain.findViewById(R.id.btn_register);
        mButtonBuyAnon = (Button) headerMain.findViewById(R.id.btn_buy_unregistered);

        // Inherited progress bar fields are bound here from this fragment's own layout.
        mProgressbarHorizontal = (RelativeLayout) view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) view.findViewById(R.id.progressbar_text);

        TextView tConnectHint = (TextView) headerMain.findViewById(R.id.tv_tconnect_hint);
        View tConnectFirstDivider = headerMain.findViewById(R.id.tv_tconnect_first_devider);
        TextView loginHint = (TextView) headerMain.findViewById(R.id.tv_login_hint);
        View alternativesSeparator = headerMain.findViewById(R.id.sep_alternatives);
        // Each optional view is null-checked because the layout may leave it out. The hint and
        // first divider show only when servers exist, and the separator shows when servers exist
        // or anonymous purchase is enabled. The login hint shows only when it has text and no
        // servers exist. Example: no servers and mBuyAnonEnabled false gives a separator set to
        // GONE.
        if (tConnectHint != null) {
            tConnectHint.setVisibility(mTConnectAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (tConnectFirstDivider != null) {
            tConnectFirstDivider.setVisibility(mTConnectAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (alternativesSeparator != null) {
            alternativesSeparator.setVisibility((mTConnectAdapter.isEmpty() && mBuyAnonEnabled == false) ? View.GONE : View.VISIBLE);
        }
        if (loginHint != null) {
            loginHint.setVisibility((loginHint.getText().length() > 0 && mTConnectAdapter.isEmpty()) ? View.VISIBLE : View.GONE);
        }

        // The keyboard's action key shows the login text and reports IME_ACTION_ID_CUSTOM, which
        // onEditorAction turns into a login click.
        mEditTextPassword.setImeActionLabel(getResources().getString(R.string.login_btn_login), IME_ACTION_ID_CUSTOM);
        mEditTextPassword.setOnEditorActionListener(this);

        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEditTextPassword.setError(null);
                mTextInputLayoutPassword.setPasswordVisibilityToggleEnabled(true);
            }
        });

        // With password reset enabled, clicks go to onClick and open the native reset dialog.
        // Otherwise the button is hidden and its row is centered instead.
        if (mButtonPasswordForgot != null) {
            if (BackendManager.getInstance().isPasswordResetEnabled()) {
                mButtonPasswordForgot.setOnClickListener(this);
            } else {
                //Remove button from layout
                mButtonPasswordForgot.setVisibility(View.GONE);

                mLinearLayoutRegisterPassword = (LinearLayout) headerMain.findViewById(R.id.linear_layout_register_password);
                //Align text to center
                if (mLinearLayoutRegisterPassword != null) {
                    mLinearLayoutRegisterPassword.setGravity(Gravity.CENTER);
                }
            }
        }

        if (mButtonRegister != null) {
            BackendManager.getInstance();
            mButtonRegister.setOnClickListener(this);
        }

        if (mButtonBuyAnon != null) {
            mButtonBuyAnon.setOnClickListener(this);
            mButtonBuyAnon.setVisibility(mBuyAnonEnabled ? View.VISIBLE : View.GONE);
        }

        // Shows the choice last stored by saveCheckboxState, defaulting to checked when nothing
        // has been saved yet.
        if (mCheckboxStayLoggedIn != null) {
            final boolean value = MobileShopPrefs.getBoolean(mActivity,
                MobileShopPrefKey.CHECKBOX_LOGIN, true);

            BackendManager.getInstance();

            mCheckboxStayLoggedIn.setChecked(value);
        }

        BackendManager.getInstance();

        // Posted on the current thread's looper, so it runs after onCreateView returns. The
        // session username is applied first and the saved-state text after it, so saved values
        // take precedence.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setUserName();
                if (savedInstanceState != null) {
                    restoreTextViewInstanceState(savedInstanceState);
                }
            }
        });

        return view;
    }

    /**
     * Reapplies mViewEnabled, because setViewEnabled called before the view existed only stored
     * the flag.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewEnabled(mViewEnabled);
    }

    /**
     * Results deferred by onActivityResult while the fragment was not resumed are handed back here
     * through the inherited replay, before the page view is tracked.
     */
    @Override
    public void onResume() {
        super.onResume();

        replayDeferredActivityResults();

        TrackerRegistry.getInstance().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_login));
    }

    /**
     * @see Fragment#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (isVisible()) {
            savedInstanceState.putString(KEY_USERNAME, mEditTextUsername.getText().toString().trim());
            savedInstanceState.putString(KEY_PASSWORD, mEditTextPassword.getText().toString().trim());
        }
    }

    @Override
    public void onDetach() {
        if (mTConnectAdapter != null) {
            TickeosLibraryManager.removeResourceListener(mTConnectAdapter);
            mTConnectAdapter = null;
        }
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                // A registration result logs in only when both extras are non-null and contain at
                // least one visible character. It passes stayLoggedIn as true, bypassing the
                // checkbox and the view disabling done in onLogin.
                case REQUEST_REGISTRATION:
                    if (resultCode == Activity.RESULT_OK) {
                        String user = data.getStringExtra("customerUsername");
                        String password = data.getStringExtra("customerPassword");

                        if (user != null && TextUtils.isGraphic(user) &&
                            password != null && TextUtils.isGraphic(password)) {

                            executeLoginRequest(user, password, true);
                        }
                    }

                    break;
                // A returned code means the browser sign-in succeeded, and the code is exchanged
                // for a token. Without one, an error dialog appears only when both the error and
                // its description are present; otherwise nothing is shown.
                case REQUEST_TCONNECT:
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String clientId = data.getStringExtra(TConnectBrowserFragment.EXTRA_SERVER_ID);
                            String code = data.getStringExtra(TConnectBrowserFragment.EXTRA_REQUEST_CODE);
                            if (code != null) {
                                executeTConnectAuthorizeRequest(clientId, code);
                            } else {
                                String error = data.getStringExtra(TConnectBrowserFragment.EXTRA_ERROR);
                                String errorDescription = data.getStringExtra(TConnectBrowserFragment.EXTRA_ERROR_MESSAGE);

                                if (error != null && errorDescription != null) {
                                    new AlertDialog.Builder(getContext()).setTitle(R.string.error)
                                            .setMessage(errorDescription)
                                            .setNeutralButton(R.string.dialog_set, null)
                                            .show();
                                }
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Safe to call before the view exists: only the flag is stored then, and setViewEnabled
     * applies it once the field is bound.
     */
    public void setAllowNameChange(boolean allowNameChange) {
        mAllowNameChange = allowNameChange;
        if (mEditTextUsername != null) {
            mEditTextUsername.setEnabled(mViewEnabled && allowNameChange);
        }
    }

    /**
     * set visible username to the one loaded from preferences
     */
    final void setUserName() {
        try {
            mEditTextUsername.setText(MobileShopSession.getUsername(mActivity));
        } catch (AuthException e) {
            mEditTextUsername.setText("");
        }
    }

    /**
     * Focus moves to the login button first so the password field gives it up; the keyboard is
     * then hidden through the password field's window token.
     */
    protected void hideVirtualKeyboard() {
        mButtonLogin.requestFocus();
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).
            hideSoftInputFromWindow(
                mEditTextPassword.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The target fragment and REQUEST_REGISTRATION route the registration result back to
     * onActivityResult, which logs in with the new credentials.
     */
    private void showRegisterFragment() {
        BackendManager.getInstance();
        CustomerDataFragment customerDataFragment = new CustomerDataFragment();
        customerDataFragment.setTargetFragment(this, REQUEST_REGISTRATION);
        getEosFragmentManager().showFragment(customerDataFragment, "CustomerDataFragment");
    }

    /**
     * The flag is stored even before the view exists. Once the username field is bound, the
     * checkbox and the register, forgot-password and anonymous-purchase views are used without
     * null checks, so the layout must contain them.
     */
    protected void setViewEnabled(boolean enabled) {
        mViewEnabled = enabled;

        if (mEditTextUsername != null) {
            // Enable or disable buttons and fields
            mEditTextUsername.setEnabled(enabled && mAllowNameChange);
            mEditTextPassword.setEnabled(enabled);
            mCheckboxStayLoggedIn.setEnabled(enabled);

            if (mButtonLogin != null) {
                mButtonLogin.setEnabled(enabled);
            }

            mButtonRegister.setEnabled(enabled);
            mButtonPasswordForgot.setEnabled(enabled);
            mButtonBuyAnon.setEnabled(enabled);
            if (mTConnectListView != null) {
                mTConnectListView.setEnabled(enabled);
            }
        }
    }

    /**
     * Nothing happens when the layout has no register view; otherwise it is hidden and the
     * forgot-password text is centered.
     */
    protected void hideRegisterButtons() {
        if (mButtonRegister != null) {
            mButtonRegister.setVisibility(View.GONE);

            if (mButtonPasswordForgot != null) {
                // Center forgot password button
                mButtonPasswordForgot.setGravity(Gravity.CENTER);
            }
        }
    }

    protected void setTConnectEnabled(boolean enabled) {
        mTConnectEnabled = enabled;
    }

    public void setBuyAnonEnabled(boolean state) {
        mBuyAnonEnabled = state;
    }

    /**
     * Clears the title and hides the progress bar before refreshing the navigation controller.
     */
    @Override
    protected void setupNavigation() {
        LogCat.w(TAG, "setupNavigation");
        getNavigationController().setTitle((CharSequence) "");

        // Hide the progress bar
        updateProgressBar(false, "");

        getNavigationController().refresh();
    }

    @Override
    public void onClick(View v) {
        LogCat.w(TAG, "onClick");
        final int id = v.getId();
        final String username = mEditTextUsername.getText().toString().trim();

        if (id == R.id.btn_login || id == BUTTON_ID_PAYPAL) {
            if (mTrackLoginButton != null) {
                TrackerRegistry.getInstance().trackButtonEvent(mTrackLoginButton);
            } else {
                TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_login_button_login));
            }
            onLogin(username, mEditTextPassword.getText().toString().trim(),
                    mCheckboxStayLoggedIn.isChecked());
        } else if (id == R.id.btn_forgot_password) {
            if (mTrackForgotPasswordButton != null) {
                TrackerRegistry.getInstance().trackButtonEvent(mTrackForgotPasswordButton);
            } else {
                TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_login_button_forgot_password));
            }
            BackendManager.getInstance();

            onForgotPasswordNative(username);
        } else if (id == R.id.btn_register) {
            TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_login_button_sign_up));
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            showRegisterFragment();
        } else if (id == R.id.btn_buy_unregistered) {
            onPreLogin();
            doAnonymousPurchase();
        }
    }

    /**
     * The list's positions count the three header views first, so the header count is subtracted.
     * Example: the first server row is at position 3 and maps to server index 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.listview) {
            TConnectServer server = mTConnectAdapter
                    .getServer(position - mTConnectListView.getHeaderViewsCount());
            startTConnectFragment(server);
        }
    }

    /**
     * REQUEST_TCONNECT as the target code makes the browser's server id and code, or its error
     * extras, arrive in onActivityResult.
     */
    protected void startTConnectFragment(TConnectServer server) {
        final String title = getString(R.string.headline_login);

        TConnectBrowserFragment tconnectBrowserFragment = new TConnectBrowserFragment(server, title);
        tconnectBrowserFragment.setTargetFragment(this, REQUEST_TCONNECT);
        startFragment(tconnectBrowserFragment, null);
    }

    /**
     * Alternative reset path that shows a browser interaction fragment titled with the
     * forgot-password string instead of the native dialog.
     */
    protected void onForgotPasswordWebview() {
        BackendManager.getInstance();

        BackendManager.getInstance();
        final String title = getString(R.string.login_btn_forgot_password_underline);

        BrowserInteractionFragment f = new BrowserInteractionFragment(null, null, null, title, false);
        getEosFragmentManager().showFragment(f, "BrowserInteractionFragment");
    }

    /**
     * Prefills the dialog with the username when it is non-empty. The positive button's listener
     * is replaced after show(), which stops the dialog from closing by itself: empty input sets an
     * error and the dialog stays open. The text entered here is sent untrimmed.
     */
    protected void onForgotPasswordNative(String defaultUsername) {
        View dialogLayout = getActivity().getLayoutInflater().inflate(
            R.layout.dialog_forgot_password, null);

        final EditText text = (EditText) dialogLayout.findViewById(R.id.forgotpassword_username);

        if (text != null && defaultUsername != null && defaultUsername.length() > 0) {
            text.setText(defaultUsername);
            text.setSelection(defaultUsername.length());
        }

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
        aBuilder.setTitle(R.string.dialog_password_reset_title);
        aBuilder.setView(dialogLayout);
        aBuilder.setPositiveButton(R.string.dialog_set, null);
        aBuilder.setNegativeButton(R.string.dialog_cancel, null);

        final AlertDialog dialog = aBuilder.show();


        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (text != null) {
                        final String username = text.getText().toString();
                        boolean valid = username.length() > 0;

                        if (valid) {
                            dialog.dismiss();
                            executeForgotPasswordRequest(username);
                        } else {
                            text.setError(getString(R.string.field_required));
                        }
                    }
                }
            });

        KeyboardUtil.showKeyboard(text);
    }

    /**
     * Shows both a modal progress dialog and the progress bar, and the listener removes both
     * before it inspects the result. A message dialog appears only when the response data carries
     * a message; other outcomes are only logged.
     */
    final void executeForgotPasswordRequest(String username) {
        ProgressDialogs.show(getActivity());
        updateProgressBar(true, getString(R.string.dialog_password_reset));
        PasswordResetRequest request = new PasswordResetRequest(mActivity, username);

        HttpTask<PasswordResetResponse> task = new HttpTask<PasswordResetResponse>(
            new RequestListener<PasswordResetResponse>() {
                @Override
                public void onResult(ErrorResult<PasswordResetResponse> errorResult) {
                    updateProgressBar(false, "");
                    ProgressDialogs.dismiss(getActivity());

                    if (errorResult != null) {
                        if (errorResult.getData() != null && errorResult.getData().hasMessage()) {
                            showForgotPasswordMessageDialog(errorResult.getData().getMessage());
                        } else {
                            LogCat.e(TAG, "Password reset response has no message");
                        }
                    } else {
                        LogCat.e(TAG, "Password reset response is null");
                    }
                }

                @Override
                public void onTaskCancelled() {
                }
            });
        executeRequest(task, request);
    }

    private static void executeRequest(HttpTask<PasswordResetResponse> task, PasswordResetRequest request) {
        task.execute(request);
    }

    /**
     * Plain message dialog on mActivity whose single button just closes it.
     */
    final void showForgotPasswordMessageDialog(String message) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_set, null)
                .show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == IME_ACTION_ID_CUSTOM || actionId == EditorInfo.IME_ACTION_DONE ||
            (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            if (mButtonLogin.isEnabled()) {
                onClick(mButtonLogin);
            }
            return true;
        }
        return false;
    }

    /**
     * Shortcut method to save checkbox state to preferences
     *
     * @param stayLoggedIn boolean value, will be written to preferences
     */
    protected void saveCheckboxState(boolean stayLoggedIn) {
        MobileShopPrefs.putBoolean(
                getActivity(), MobileShopPrefKey.CHECKBOX_LOGIN, stayLoggedIn);
    }

    public void setTrackLoginButton(String trackLoginButton) {
        mTrackLoginButton = trackLoginButton;
    }

    public void setTrackForgotPasswordButton(String trackForgotPasswordButton) {
        mTrackForgotPasswordButton = trackForgotPasswordButton;
    }

    /**
     * Invalid input only marks the fields. Valid input disables the views, shows the bar, stores
     * the checkbox, hides the keyboard and then sends the request; onPostLogin in every request
     * callback turns the views back on.
     */
    protected void onLogin(String username, String password, boolean stayLoggedIn) {
        if (isUsernameAndPasswordValid(username, password)) {
            setViewEnabled(false);
            updateProgressBar(true, "");
            saveCheckboxState(stayLoggedIn);
            hideVirtualKeyboard();
            executeLoginRequest(username, password, stayLoggedIn);
        }
    }

    /**
     * Method only validates if a password and username is set.
     * Both fields are always checked so that each missing one gets an error.
     *
     * @param username given username
     * @param password given password
     * @return Boolean value whether credentials are valid
     */
    private boolean isUsernameAndPasswordValid(String username, String password) {
        boolean isValid = true;
        if (username == null || username.length() == 0) {
            mEditTextUsername.setError(mActivity.getResources().getString(R.string.field_required));
            isValid = false;
        }
        if (password == null || password.length() == 0) {
            mTextInputLayoutPassword.setPasswordVisibilityToggleEnabled(false);
            mEditTextPassword.setError(mActivity.getResources().getString(R.string.field_required));
            isValid = false;
        }

        return isValid;
    }

    /**
     * handles http wrong auth answer
     */
    protected void onWrongAuth(HttpResponseStatus status) {
        if (MobileShopSession.isAuthenticated(getContext()) && MobileShopSession.isLoggedIn(getContext())) {
            MobileShopSession.logoutRemote(mActivity);
        }

        if (isResumed() && getActivity() != null) {
            ErrorDialog.buildErrorDialog(getActivity(), status).show();

            TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
        }
    }


    /**
     * Returns before touching the view when either value is null. On success, the token and names
     * are stored in the session before the hook runs. onStopped re-enables the view and hides the
     * bar, which deliverResult does not do itself.
     */
    private void executeTConnectAuthorizeRequest(String clientId, String code) {
        if (clientId == null || code == null) {
            return;
        }

        updateProgressBar(true, "");
        setViewEnabled(false);

        TConnectAuthorizeBody body =
                new TConnectAuthorizeBody(clientId, code);
        TConnectAuthorizeRequest request = new TConnectAuthorizeRequest(getActivity(), body);

        getActivity();
        new RequestTask<TConnectAuthorizeResponse>(mActivity) {
            @Override
            protected void deliverResult(TConnectAuthorizeResponse result) {
                final TConnectAuthorizeResponse response = result;
                MobileShopSession.loginTConnect(getContext(),
                        response.getAccessToken(),
                        response.getUsername(),
                        response.getFirstName(),
                        response.getLastName());

                onTConnectAuthorizeSuccessful(response.getAccessToken());
            }

            @Override
            protected void onStopped() {
                updateProgressBar(false, "");
                setViewEnabled(true);
            }
        }.execute(request);
    }

    /**
     * Empty hook called after the TConnect session has been stored; subclasses override it to
     * continue the flow.
     */
    protected void onTConnectAuthorizeSuccessful(String accessToken) {

    }

    /**
     * The request has three outcomes. Wrong credentials call onPostLogin, then onWrongAuth with a
     * built 401 status. Any other error stores the username in the session when the status is 403,
     * then calls onPostLogin and shows a dialog while resumed. Success stores the token with the
     * stayLoggedIn flag, then calls onPostLogin and onLoginSuccessfull in that order.
     * mDoAutoLogout is read when the request is built.
     */
    protected void executeLoginRequest(final String username, final String password, final boolean stayLoggedIn) {
        LoginRequestBody loginRequestBody = new LoginRequestBody(username, password);
        LoginRequest request = LoginRequest.create(getContext(), loginRequestBody);
        request.setAutoLogout(mDoAutoLogout);
        getContext();
        RequestTask<LoginResponse> task = new RequestTask<LoginResponse>(
            new LoginListener() {

                @Override
                public void onUserAuthentificationWrong() {
                    LogCat.w(TAG, "onUserAuthentificationWrong");
                    KeyboardUtil.hideKeyboard(BaseLoginFragment.this.getView());
                    BaseLoginFragment.this.onPostLogin();
                    BaseLoginFragment.this.onWrongAuth(new HttpResponseStatus(401));
                }
            }, new ErrorListener() {

            @Override
            public void onErrorOccurred(HttpResponseStatus status) {
                LogCat.w(TAG, "onErrorOccured status=" + status);
                if (status.getStatusCode() == 403) {
                    MobileShopSession.setUsername(BaseLoginFragment.this.getContext(), username);
                }

                BaseLoginFragment.this.onPostLogin();
                if (isResumed()) {
                    ErrorDialog.buildErrorDialog(getActivity(), status).show();

                    TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                }
            }
        }) {
            @Override
            protected void deliverResult(LoginResponse response) {
                LogCat.v(TAG, "handleLoginResponse response=" + response);
                MobileShopSession.login(BaseLoginFragment.this.getContext(), username, response.getAuthToken(), stayLoggedIn);
                BackendManager.getInstance();
                BaseLoginFragment.this.onPostLogin();
                BaseLoginFragment.this.onLoginSuccessfull(stayLoggedIn);

            }
        };
        task.execute(request);
    }

    /**
     * Affects only login requests built after this call.
     */
    protected void setAutoLogout(boolean autoLogout) {
        mDoAutoLogout = autoLogout;
    }

    /**
     * Has to be implemented in the specific login class.
     * Should be used in case the user wants to purchase an Ticket anonymously (without using an account)
     */
    protected abstract void doAnonymousPurchase();

    /**
     * is called when the Login was successful
     *
     * @param stayLoggedIn got set via the checkbox
     */
    protected abstract void onLoginSuccessfull(boolean stayLoggedIn);

    /**
     * Counterpart to onPostLogin; used before the anonymous purchase so the form looks busy.
     */
    protected void onPreLogin() {
        // Make view appear "inactive" and show progress bar
        setViewEnabled(false);
        updateProgressBar(true, "");
    }

    /**
     * Runs after every login outcome: it clears the stored last ticket sync, re-enables the views,
     * hides the progress bar and enables the navigation button.
     */
    public void onPostLogin() {
        // Clear the last ticket sync timestamp
        MobileShopPrefs.remove(getContext(), MobileShopPrefKey.LAST_TICKET_SYNC);

        // Re-activate views, hide the progressbar and enable navigation
        setViewEnabled(true);
        updateProgressBar(false, "");
        getNavigationController().setButtonEnabled(true);
    }
}
