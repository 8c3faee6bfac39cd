/*
 * Asks for login credentials before a cart is priced, or lets the user continue anonymously when
 * backend, server and customer all permit it. A successful login, the anonymous choice or a
 * TConnect authorization each starts a CartPriceRequest with its own step number: 3, 2 or 4. On
 * success the response and request body are delivered as RESULT_OK and the fragment pops itself.
 * At most one loginTask runs at a time: a new one cancels the old, and onStop cancels any running
 * one. Failures go to ErrorHandler first and otherwise to a generic error dialog.
 */
package de.rendavia.mticket.fragment.login.purchase;

import app.timetable.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.cart.CartPriceRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.helper.ErrorHandler;

import app.timetable.LoginListener;
import app.timetable.ErrorListener;

import java.net.HttpURLConnection;

/**
 * Service unabhängiges Login für verschiedene Situationen, in der Anmeldedaten benötigt werden
 */
public class PurchaseLoginFragment extends BaseLoginFragment implements LoginListener, ErrorListener
{
    private static final String ARG_REQUEST_BODY = PurchaseLoginFragment.class.getName() + ".REQUEST_BODY";

    public static final String ARG_CART_PRICE_RESPONSE = PurchaseLoginFragment.class.getName() + ".CART_PRICE_RESPONSE";

    /**
     * Holds the same string as ARG_REQUEST_BODY, so the argument key and the result extra key are
     * identical.
     */
    public static final String RESULT_REQUEST_BODY = PurchaseLoginFragment.class.getName() + ".REQUEST_BODY";

    /**
     * Restored from the arguments in onCreate. It is passed to every price request and returned
     * with the result.
     */
    CartPriceRequestBody requestBody;

    private ErrorHandler loginErrorHandler;

    RequestTask<?> loginTask;

    private int loginStep;

    private boolean rememberLogin;

    public PurchaseLoginFragment()
    {
    }

    /**
     * The body goes into the arguments so an instance recreated through the no-arg constructor
     * still finds it in onCreate.
     */
    public PurchaseLoginFragment(CartPriceRequestBody requestBody)
    {
        this();
        initArguments().putParcelable(ARG_REQUEST_BODY, requestBody);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTConnectEnabled(true);

        requestBody = getArguments().getParcelable(ARG_REQUEST_BODY);
        loginErrorHandler = new ErrorHandler(getActivity(), getEosFragmentManager(), getCartContextProvider());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Anonymous buying requires all three conditions: the backend allows it, the server's
        // anonymous type is not "none", and the customer allows it.
        setBuyAnonEnabled(BackendManager.getInstance().isAnonymousAllowed() &&
                          !"none".equals(ServerTime.getAnonymousType(mActivity)) &&
                          requestBody.getCustomer().isAnonymousAllowed());
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mButtonContainer.removeAllViews();
        mButtonLogin = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true).findViewById(R.id.btn_login);
        mButtonLogin.setClickable(true);
        mButtonLogin.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Setup for new page
        getNavigationController().setTitle(R.string.headline_login);
    }

    @Override
    public void onStop()
    {
        if (loginTask != null)
        {
            loginTask.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onLoginSuccessfull(boolean rememberLogin)
    {
        this.rememberLogin = rememberLogin;
        startLoginTask(3);
    }

    /**
     * Disables input and shows progress, then cancels any previous task so only the newest step's
     * result is delivered.
     */
    private void startLoginTask(final int step)
    {
        setViewEnabled(false);
        updateProgressBar(true, "");

        loginStep = step;
        if(loginTask != null)
        {
            loginTask.cancel();
        }

        final CartPriceRequest request = CartPriceRequest.create(mActivity, requestBody, loginStep);
        loginTask = new RequestTask<CartPriceResponse>(this, this)
        {
            @Override
            protected void deliverResult(CartPriceResponse result)
            {
                final Intent intent = new Intent();
                intent.putExtra(ARG_CART_PRICE_RESPONSE, result);
                intent.putExtra(RESULT_REQUEST_BODY, requestBody);
                PurchaseLoginFragment.this.deliverResult(Activity.RESULT_OK, intent);
                getEosFragmentManager().popBackStack();
            }

            @Override
            protected void onStopped()
            {
                updateProgressBar(false, "");
                // The field is cleared only if it still points to this task, so a replaced task
                // that stops late does not drop its successor.
                if (loginTask == this)
                {
                    loginTask = null;
                }
                super.onStopped();
            }
        }.execute(request);
    }

    @Override
    protected void doAnonymousPurchase()
    {
        // The session and the customer in the request body are switched to anonymous before step 2
        // is requested.
        MobileShopSession.loginAnonymous(getActivity());
        requestBody.getCustomer().enableAnonymous();
        startLoginTask(2);
    }

    @Override
    public void onUserAuthentificationWrong()
    {
        // A wrong-credential callback is treated as an HTTP 401 and shown through the base class's
        // wrong-auth handling.
        onWrongAuth(new HttpResponseStatus(HttpURLConnection.HTTP_UNAUTHORIZED));
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus errorStatus)
    {
        // A generic error dialog and tracking event appear only when ErrorHandler reports it did
        // not handle the status.
        if (!loginErrorHandler.handleError(errorStatus))
        {
            ErrorDialog.buildErrorDialog(getActivity(), errorStatus).show();
            TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog
                    .getErrorMessage(getActivity(), errorStatus, null).toString());
        }
    }

    @Override
    protected void onTConnectAuthorizeSuccessful(String accessToken)
    {
        startLoginTask(4);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
