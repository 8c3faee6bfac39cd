/*
 * Loads the customer's credential fields, builds an editable form from them, and sends the edited
 * values back as a password change. onStart shows a spinner and starts the load. loadCallback
 * replaces the form with one Block per returned field and wraps the blocks in a FormAdapter.
 * Editing a field sets dataChanged and enables the save button, while ignoreChanges mutes this
 * during rebuilding and JSON writing. saveChanges writes the form to JSON and sends it.
 * saveCallback then stores the returned username and offers to leave, marks field errors, or shows
 * an error dialog, and a back press with unsaved edits offers to save or discard.
 */
package de.rendavia.mticket.fragment.password;

import app.timetable.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.timetable.HttpTask;
import app.timetable.RequestListener;
import app.timetable.ErrorResult;

import com.google.gson.JsonObject;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.BaseDialog;
import de.rendavia.mticket.InfoDialog;
import de.rendavia.mticket.TickeosActivity.OnBackPressedListener;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.model.customer.CustomerDataResponse;
import de.rendavia.mticket.model.customer.PasswordChangeResponse;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.request.ApiRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.customer.LoadCustomerRequest;
import de.rendavia.mticket.request.customer.SavePasswordRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.Block;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormAdapter;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.FieldViewListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class CustomerLoginCredentialsFragment extends TickeosBaseFragment implements View.OnClickListener, OnBackPressedListener, FieldViewListener {

    private static final String TAG = "CustomerLoginCredentialsFragment";

    /**
     * Set by the first user edit and never cleared in this class; it drives the save hint and the
     * back-press prompt.
     */
    boolean dataChanged;
    /**
     * True while the form is being rebuilt or serialized, so field-change events from that code
     * are not taken as user edits.
     */
    boolean ignoreChanges;

    /**
     * Views for the current fields, in the order the server returns them; cleared and refilled on
     * each successful load and handed to formController.
     */
    ArrayList<Block> fieldViews = new ArrayList<Block>();

    protected LinearLayout contentContainer;

    protected ProgressBar progressBar;
    protected TextView progressText;

    protected CustomerDataResponse customerData;

    /**
     * Null until a load returns data; saveChanges does nothing while it is null.
     */
    FieldHandler formController;

    /**
     * onAuthRequired is left empty. Results are handled only while the fragment is visible, so a
     * response that arrives after it has left the screen changes nothing.
     */
    private final RequestListener<CustomerDataResponse> loadCallback = new RequestListener<CustomerDataResponse>() {
        @Override
        public final void onAuthRequired() {
        }

        @Override
        public final void onResult(final ErrorResult<CustomerDataResponse> result) {
            if (isVisible()) {
                showContent();
                updateProgressBar(false, "");
                getNavigationController().setButtonEnabled(true);

                // Keeps the unsaved-changes hint if the user had already edited fields before this
                // load finished.
                if (dataChanged) {
                    getNavigationController().setButtonEnabled(true);
                    getNavigationController().setSubtitle(getString(R.string.customer_data_hint_text));
                }

                // Without a response object there is no status to read, so the current form is
                // left as it is.
                if (result.getResponse() == null) {
                    LogCat.e(TAG, "onRequestResult: reponse object is null");
                    return;
                }

                HttpResponseStatus status = result.getResponse().getStatus();
                if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    customerData = result.getData();

                    // Field-change events fired while the form is built are not counted as edits.
                    ignoreChanges = true;

                    // Old views are dropped before the null check, so a 200 response with no data
                    // leaves an empty form.
                    contentContainer.removeAllViews();
                    fieldViews.clear();

                    if (customerData == null) {
                        LogCat.e(TAG, "Server returning invalid response");
                        return;
                    }

                    for (CustomerCredit cc : customerData.getFields()) {
                        // Each Block reports edits back to this fragment through onFieldChanged.
                        Block fieldView = new Block(getActivity(), cc, CustomerLoginCredentialsFragment.this, false);
                        fieldViews.add(fieldView);
                        contentContainer.addView(fieldView);
                    }

                    formController = new FormAdapter(mActivity, fieldViews, CustomerLoginCredentialsFragment.this);

                    ignoreChanges = false;

                } else {
                    // Any status other than 200, for example 401 or 500, is shown in a dialog and
                    // tracked under the "global" category.
                    ErrorDialog.buildErrorDialog(mActivity, status).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                }
            }
        }
    };

    /**
     * onAuthRequired only logs; results, like those of the load, are handled only while the
     * fragment is visible.
     */
    private final RequestListener<PasswordChangeResponse> saveCallback = new RequestListener<PasswordChangeResponse>() {
        @Override
        public void onAuthRequired() {
            LogCat.w(TAG, "onAuthRequired");
        }

        @Override
        public void onResult(final ErrorResult<PasswordChangeResponse> result) {
            if (isVisible()) {
                updateProgressBar(false, "");

                // Closes the blocking progress dialog that saveChanges opened.
                ProgressDialogs.dismiss(getActivity());

                getNavigationController().setButtonEnabled(true);

                if (result.getResponse() == null) {
                    LogCat.e(TAG, "onRequestResult: password change reponse is null");
                } else {
                    HttpResponseStatus status = result.getResponse().getStatus();
                    // Without a parsed body there is nothing to inspect, so any status, even 200,
                    // is reported as an error.
                    if (result.getData() == null) {
                        ErrorDialog.buildErrorDialog(mActivity, status).show();
                        TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                        return;
                    }

                    PasswordChangeResponse passwordChangeResponse = result.getData();

                    // Success needs both a 200 status and no validation errors; a 200 that carries
                    // validation errors goes to the else branch.
                    final boolean saveSuccessful = (status.getStatusCode() == HttpURLConnection.HTTP_OK) && (!passwordChangeResponse.hasValidationErrors());
                    if (saveSuccessful) {
                        // If the operation was successful, show the server's message if there is one.
                        String saveSuccessfulMsg = getString(R.string.passwordchange_saved_successful_msg);
                        if (passwordChangeResponse.hasMessage()) {
                            saveSuccessfulMsg = passwordChangeResponse.getMessage();
                        }

                        // Stores the username the server returns in the session, so later logins
                        // use the new value.
                        if (passwordChangeResponse.hasUsername()) {
                            MobileShopSession.setUsername(mActivity, passwordChangeResponse.getUsername());
                        }

                        AlertDialog.Builder successInfoDialog = InfoDialog.createInfoDialog(mActivity)
                                .setMessage(saveSuccessfulMsg)
                                .setTitle(null);

                        BaseDialog.withNeutralButton(successInfoDialog, R.string.dialog_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen is left only once the user confirms the success
                                // message.
                                getFragmentManager().popBackStack();
                            }
                        }).show();
                    } else {
                        // If validation problems occurred, handle ValidationErrors.
                        if (formController != null && passwordChangeResponse.hasValidationErrors()) {
                            // If the validation error happened on a field of this request
                            formController.showErrors(passwordChangeResponse.getValidationErrors());
                        } else {
                            // Reached when there are no validation errors to place, or no form to
                            // place them on, so only a generic status error is shown.
                            ErrorDialog.buildErrorDialog(mActivity, status).show();
                            TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                        }
                    }
                }
            }
        }
    };

    //    Flow methods
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can remove the info item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_passwordchange, container, false);
        progressBar = v.findViewById(R.id.tickeos_progressbar_big_bar);
        progressText = v.findViewById(R.id.tickeos_progressbar_big_text);
        contentContainer = v.findViewById(R.id.tickeos_passwordchange_inflation_area);
        mProgressbarHorizontal = v.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = v.findViewById(R.id.progressbar_text);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.tickeos_main_menu_info);
    }

    @Override
    protected void setupNavigation() {
        // Save starts disabled; a finished load or the first edit enables it.
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.headline_passwordchange);
        getNavigationController().showButton(getString(R.string.button_save), this);
        getNavigationController().setButtonEnabled(false);
        getNavigationController().setSubtitle("");
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart reloads the fields every time the fragment starts, so the button and subtitle
        // are reset again here.
        getNavigationController().setButtonEnabled(false);
        // show the horizontal progress bar
        updateProgressBar(true, "");
        // hide the subheadline
        getNavigationController().setSubtitle("");

        int loadingTextResource;
        loadingTextResource = R.string.progress_passwordchange_fields;

        // Hides the form until loadCallback calls showContent.
        contentContainer.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(loadingTextResource);
        progressText.setVisibility(View.VISIBLE);

        executeRequest(new LoadCustomerRequest(mActivity), loadCallback);

        // Routes back presses to onBackPressed so unsaved edits can be caught.
        mActivity.setLocalOnBackPressedListener(this);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    public final void showContent() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        // Focus is cleared before saving so that the field being edited is no longer focused when
        // values are validated and written.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        saveChanges();
    }

    final void saveChanges() {
        if (formController != null && !formController.validate(true)) {
            // The save button and a blocking progress dialog stay in this state until saveCallback
            // re-enables the button and dismisses the dialog.
            getNavigationController().setButtonEnabled(false);

            ProgressDialogs.show(getActivity());

            updateProgressBar(true, getString(R.string.dialog_progress_wait_passwordchange_save));
            getNavigationController().setSubtitle("");


            JsonObject request = new JsonObject();
            // Writing the form may touch field views; the flag keeps that from counting as a user
            // edit.
            ignoreChanges = true;
            formController.writeJson(request, false, false);
            ignoreChanges = false;

            LogCat.v(TAG, "executeSaveRequest()");

            executeRequest(new SavePasswordRequest(mActivity, request), saveCallback);
        }
    }

    /**
     * Each call builds a new HttpTask that reports to the given listener and starts it with the
     * request.
     */
    private static <T> HttpTask<T> executeRequest(final ApiRequest<T> apiRequest, final RequestListener<T> callback) {
        final HttpTask<T> asyncTask = new HttpTask<T>(callback);
        asyncTask.execute(apiRequest);

        return asyncTask;
    }

    @Override
    public final void onFieldChanged(final LayoutFieldView field) {
        // Only edits made outside loading and serializing count; the first one enables save and
        // shows the hint.
        if (!ignoreChanges) {
            dataChanged = true;
            getNavigationController().setButtonEnabled(true);
            getNavigationController().setSubtitle(getString(R.string.customer_data_hint_text));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only when visible with unsaved edits; in every other case it
        // returns false and normal back handling runs.
        if (isVisible()) {
            if (dataChanged) {
                AlertDialog.Builder builder = InfoDialog.createInfoDialog(mActivity)
                        .setMessage(getString(R.string.customer_data_save_dialog_text))
                        .setTitle(null);
                builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        View currentFocus = getActivity().getCurrentFocus();
                        if (currentFocus != null) {
                            currentFocus.clearFocus();
                        }
                        // Saving from this dialog stays on the screen; it is left only from the
                        // success dialog in saveCallback.
                        saveChanges();
                    }
                });

                builder.setNegativeButton(R.string.customer_data_save_dialog_button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Discards the edits by popping the fragment without saving.
                        getFragmentManager().popBackStack();
                    }
                });

                builder.setNeutralButton("", null);

                builder.show();

                return true;
            }
        }
        return false;
    }
}
