/*
 * Base class for payment screens that add payment methods, remove them and mark one as the
 * default. Each action sends an API request through a PaymentRequest task and shows an info dialog
 * with the result. Only one task is tracked, in pendingRequest: executeRequest cancels the
 * previous one, onStop cancels it, and PaymentRequest clears the field when it stops. Adding a
 * method can require a browser step. Its PaymentResultBody travels in extras under
 * paymentAddBodyExtra and comes back through onActivityResult with request code 30, where it is
 * sent again. The standalone argument decides whether a single available method is put into the
 * cart.
 */
package de.rendavia.mticket.buyticket.payment;

import app.timetable.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.InfoDialog;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.model.PaymentProvider;
import de.rendavia.mticket.model.payment.PaymentDefaultChange;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.PaymentMethodList;
import de.rendavia.mticket.model.payment.PaymentRemoval;
import de.rendavia.mticket.model.payment.PaymentResultBody;
import de.rendavia.mticket.request.ApiRequest;
import de.rendavia.mticket.request.payment.AddPaymentRequest;
import de.rendavia.mticket.request.payment.RemovePaymentRequest;
import de.rendavia.mticket.request.payment.SetDefaultPaymentRequest;
import de.rendavia.mticket.tracking.TrackerRegistry;


public abstract class BasePaymentFragment extends BaseCartFragment {
    /**
     * Both keys are built from the class name so they cannot collide with keys set by other
     * classes.
     */
    private static final String standaloneExtra = BasePaymentFragment.class.getName() + ".STANDALONE";
    private static final String paymentAddBodyExtra = BasePaymentFragment.class.getName() + ".PAYMENT_ADD_BODY";
    /**
     * Package-private so PaymentRequest can clear it once the task it holds has stopped.
     */
    RequestTask<?> pendingRequest;
    private boolean standalone;

    public BasePaymentFragment() {
    }

    /**
     * The flag is kept in the arguments so it survives when the system recreates the fragment;
     * onCreate reads it back into the field.
     */
    protected BasePaymentFragment(boolean standalone) {
        initArguments().putBoolean(standaloneExtra, standalone);
    }

    @Override
    public void onStop() {
        // Stops the in-flight request so it does not keep running after the fragment is no longer
        // visible.
        if (pendingRequest != null) pendingRequest.cancel();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        standalone = getArguments().getBoolean(standaloneExtra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 30 is the request code that startBrowserPayment gives to both browser paths, so
            // results arriving here belong to the add-payment flow.
            case 30:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        mActivity.removeDoneUri(data);
                        Bundle extras = data.getParcelableExtra(TickeosActivity.EXTRA_RESULT_EXTRAS);
                        // The bundle is looked up first under the activity's result key, then
                        // under EXTRA_EXTRAS, the same key startBrowserPayment uses for the
                        // browser fragment's arguments.
                        if (null == extras) extras = data.getParcelableExtra(EXTRA_EXTRAS);
                        if (null != extras) {
                            PaymentResultBody body = extras.getParcelable(paymentAddBodyExtra);
                            // The body saved before the browser step is sent again through
                            // handlePaymentBody, which starts a new add request.
                            if (null != body) handlePaymentBody(body);
                            else LogCat.e("BasePaymentFragment", "onActivityResult body == null");
                        } else {
                            LogCat.e("BasePaymentFragment", "onActivityResult extras == null");
                        }
                        break;
                    // A cancelled result is only logged and nothing is retried; any other result
                    // code is ignored.
                    case Activity.RESULT_CANCELED:
                        LogCat.e("BasePaymentFragment", "onActivityResult: Activity.ResultCanceled");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Is this fragment a standalone fragment detached from ticket-buying workflow
     */
    protected final boolean isStandalone() {
        return standalone;
    }

    protected final void handlePaymentBody(PaymentResultBody body) {
        // Sends the body as an add request. When the list arrives, handlePaymentResponse either
        // finishes the add or sends the user to the browser again.
        AddPaymentRequest apiRequest = new AddPaymentRequest(getActivity(), body);
        PaymentRequest<PaymentMethodList> request = new PaymentRequest<PaymentMethodList>(this, mActivity) {
            @Override
            protected void deliverResult(PaymentMethodList response) {
                handlePaymentResponse(body, response);
            }
        };
        executeRequest(request, apiRequest);
    }

    protected final void removePaymentMethod(PaymentMethod paymentMethod) {
        RemovePaymentRequest removePaymentRequest = new RemovePaymentRequest(getActivity(), paymentMethod);
        PaymentRequest<PaymentRemoval> paymentRequest = new PaymentRequest<PaymentRemoval>(this, mActivity) {
            @Override
            protected void deliverResult(PaymentRemoval response) {
                showRemovedDialog(response);
            }
        };
        executeRequest(paymentRequest, removePaymentRequest);
    }

    protected final void setDefaultPaymentMethod(PaymentMethod paymentMethod) {
        SetDefaultPaymentRequest setDefaultPaymentRequest = new SetDefaultPaymentRequest(getActivity(), paymentMethod);
        PaymentRequest<PaymentDefaultChange> paymentRequest = new PaymentRequest<PaymentDefaultChange>(this, mActivity) {
            @Override
            protected void deliverResult(PaymentDefaultChange response) {
                showSetDefaultDialog(response);
            }
        };
        executeRequest(paymentRequest, setDefaultPaymentRequest);
    }

    protected final <T> RequestTask<T> executeRequest(PaymentRequest<T> request, ApiRequest<T> apiRequest) {
        // Cancels any earlier task and replaces pendingRequest, so the field always names the
        // latest task. PaymentRequest.onStopped compares itself against this field.
        if (pendingRequest != null) pendingRequest.cancel();
        pendingRequest = request.execute(apiRequest);
        return request;
    }

    /**
     * Returns false for a null list or when a browser step is required, and true once the added
     * method has been shown.
     */
    protected boolean handlePaymentResponse(PaymentResultBody body, PaymentMethodList paymentMethodList) {
        if (paymentMethodList != null) {
            if (paymentMethodList.isBrowserRequired()) {
                startBrowserPayment(paymentMethodList.getBrowserProvider(), body);
                return false;
            } else {
                // For example, three methods of which only one is available give a count of 1, so
                // outside standalone mode the selected method is placed in the cart. With two
                // available methods, only the dialog is shown.
                int availableMethods = 0;
                for (PaymentMethod method : paymentMethodList.getPaymentMethods()) {
                    if (method.isAvailable()) {
                        availableMethods++;
                    }
                }
                // With a single usable method outside standalone mode, select it and go on to the summary
                if (availableMethods == 1 && !standalone) {
                    getCartContextProvider().getCartContext().setPayment(paymentMethodList.getSelectedMethod());
                    showSummaryFragment();
                }
                // The dialog is shown in both cases, even after the summary has opened.
                showPaymentAddedDialog(paymentMethodList.getSelectedMethod());
                return true;
            }
        } else {
            return false;
        }
    }

    protected final void startBrowserPayment(PaymentProvider provider, PaymentResultBody body) {
        Bundle extras = new Bundle();
        extras.putParcelable(paymentAddBodyExtra, body);
        // Providers of type "browser" are handed to the activity with the body's own URI. Every
        // other type opens an in-app BrowserInteractionFragment at a redirect URL generated by the
        // activity.
        if ("browser".equals(provider.getType())) {
            Uri uri = body.getUri();
            // When the body has no URI, nothing is passed to the activity.
            if (uri != null)
                mActivity.putBrowserData(uri, this, 30, extras);
            // Custom tabs are not available in this build; the URL is only parsed
            Uri.parse(provider.getUrl());
            LogCat.e("CustomtabsAccessor", "startBrowser: not available on this build");
        } else {
            Uri testUrl = mActivity.generateRedirectUrl(provider, this, 30, body);
            final String headline = getString(R.string.headline_payment_list);
            BrowserInteractionFragment fragment = new BrowserInteractionFragment(testUrl.toString(), provider.getRedirectUrl(), provider.getTrackingPageName(), headline, true);
            // The extras go into the fragment's arguments, and the target is set with code 30, so
            // the body can return to onActivityResult on this fragment.
            fragment.initArguments().putParcelable(EXTRA_EXTRAS, extras);
            fragment.setTargetFragment(this, 30);
            mActivity.getEosFragmentManager().showFragment(fragment, BrowserInteractionFragment.class.getSimpleName());
        }
    }

    protected final void showPaymentAddedDialog(PaymentMethod method) {
        String message = String.format(getResources().getString(R.string.info_payment_method_added), method.getName());
        // The details sentence is added only when details are non-empty. A method with both a name
        // and details yields two formatted sentences joined by a space.
        if (method.getDetails() != null && method.getDetails().length() > 0)
            message += " " + String.format(getResources().getString(R.string.info_payment_method_added_details), method.getDetails());
        final String trackingName = getString(R.string.tickeos_tracking_payment_button_payment_added_success);
        // Tracking fires when the dialog is dismissed, not when it is shown, using the success
        // button name and the method's tracking name.
        InfoDialog.createInfoDialog(mActivity).setMessage(message).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TrackerRegistry.getInstance().trackButtonEvent(trackingName, method.getTrackingName());
            }
        }).show();
    }

    protected void showRemovedDialog(PaymentRemoval paymentRemoval) {
        // A null response, or one without a payment method, shows nothing; showSetDefaultDialog
        // follows the same rule.
        if (paymentRemoval != null && paymentRemoval.getPaymentMethod() != null) {
            PaymentMethod paymentMethod = paymentRemoval.getPaymentMethod();
            final String message = getString(R.string.info_payment_method_removed, paymentMethod.getName());
            InfoDialog.createInfoDialog(mActivity).setTitle(R.string.menu_remove).setMessage(message).show();
        }
    }

    protected void showSetDefaultDialog(PaymentDefaultChange paymentDefaultChange) {
        if (paymentDefaultChange != null && paymentDefaultChange.getPaymentMethod() != null) {
            PaymentMethod paymentMethod = paymentDefaultChange.getPaymentMethod();
            final CharSequence title = getText(R.string.menu_set_default);
            final String message = getString(R.string.info_payment_method_set_default, paymentMethod.getName());
            InfoDialog.createInfoDialog(mActivity).setTitle(title).setMessage(message).show();
        }
    }


    /**
     * PaymentRequest calls this after the tracked request stops. It is empty here so subclasses
     * can react.
     */
    protected void onRequestReset() {
    }
}
