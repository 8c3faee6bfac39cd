/*
 * Shows the signed-in customer's credits. onStart disables the navigation button, hides the
 * content behind progress indicators and starts an HttpTask with a CustomerCreditRequest. When the
 * result arrives and the fragment is still visible, responseListener restores the content view and
 * re-enables navigation. On status 200 it rebuilds the content area with one Block per credit; any
 * other status shows an error dialog and records a tracking event. Since authentication is
 * required, the screen is only meant to be reached after login.
 */
package de.rendavia.mticket.fragment.customercredit;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.customercredit.CustomerCredits;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.customercredit.CustomerCreditRequest;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.Block;

import app.timetable.ErrorResult;
import app.timetable.HttpTask;
import app.timetable.RequestListener;

import java.util.ArrayList;

/**
 * Fragment that shows the {@link de.rendavia.mticket.model.customercredit.CustomerCredits} to the user.
 */
public class CustomerCreditFragment extends TickeosBaseFragment {

    protected LinearLayout contentArea;

    protected ProgressBar progressBar;
    protected TextView progressText;

    /** list of all credits the customer has */
    protected CustomerCredits creditList;

    /**
     * Mirrors the Blocks added to contentArea, in the same order; it is cleared together with the
     * layout.
     */
    ArrayList<Block> itemViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_customer_credit, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.tickeos_progressbar_big_bar);
        progressText = (TextView) view.findViewById(R.id.tickeos_progressbar_big_text);

        contentArea = (LinearLayout) view
                .findViewById(R.id.tickeos_customer_credit_inflation_area);

        // These horizontal progress views are inherited fields, bound here because this layout
        // supplies them.
        mProgressbarHorizontal = (RelativeLayout) view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) view.findViewById(R.id.progressbar_text);

        return view;
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(R.string.headline_customer_credit);
        getNavigationController().showNavigation();

    }

    @Override
    public void onStart() {
        super.onStart();

        getNavigationController().setButtonEnabled(false);
        updateProgressBar(true, "");

        // Holds a string resource id, which is shown as the text under the big progress bar.
        final int timeout = R.string.progress_passwordchange_fields;

        // Content stays hidden until showContent runs in the response listener.
        contentArea.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(timeout);
        progressText.setVisibility(View.VISIBLE);

        // start a task using the CustomerCreditRequest
        CustomerCreditRequest request = new CustomerCreditRequest(mActivity);
        new HttpTask<CustomerCredits>(responseListener).execute(request);
    }

    // writes the received credits into the content area or shows the error
    private final RequestListener<CustomerCredits> responseListener = new RequestListener<CustomerCredits>() {
        @Override
        public void onResult(ErrorResult<CustomerCredits> errorResult) {
            // Results that arrive after the fragment is no longer visible are dropped, so no views
            // or dialogs are touched.
            if (isVisible()) {
                showContent();

                updateProgressBar(false, "");
                getNavigationController().setButtonEnabled(true);

                // A null response only logs; progress has already been hidden and navigation
                // re-enabled above, so the screen shows an empty content area.
                if (errorResult.getResponse() != null) {
                    HttpResponseStatus status = errorResult.getResponse()
                            .getStatus();
                    if (status.getStatusCode() == 200) {
                        creditList = errorResult.getData();
                        // Removing old views and entries first keeps a repeated onStart from
                        // stacking duplicate blocks.
                        contentArea.removeAllViews();
                        itemViews.clear();
                        // A 200 status with no parsed data is treated as a bad server reply and
                        // only logged.
                        if (creditList == null) {
                            LogCat.e("CustomerCreditFragment", "Server returning invalid response");
                        } else {
                            // build the screen for every credit in our list
                            for (CustomerCredit c : creditList.getCredits()) {
                                // use the Block class for proper displaying
                                Block block = new Block(getActivity(), c, CustomerCreditFragment.this, false);
                                itemViews.add(block);
                                contentArea.addView(block);
                            }
                        }

                    } else {
                        // This is for Erros HTTP statusCodes
                        ErrorDialog.buildErrorDialog(mActivity, status).show();
                        // The same status that drives the dialog supplies the tracked message,
                        // under the "global" category.
                        TrackerRegistry.getInstance().trackErrorEvent(
                                "global",
                                ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                    }

                } else {
                    LogCat.e("CustomerCreditFragment", "reponse object is NULL!");
                }
            }
        }

        // Cancellation is ignored, so the progress indicators stay up and the navigation button
        // stays disabled.
        @Override
        public void onTaskCancelled() {
        }
    };

    /**
     * Called from the response listener to swap the progress indicators for the content list.
     */
    public final void showContent() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        contentArea.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
}
