/*
 * Loads the field definitions of an external entitlement from the server, builds a form from them,
 * and submits the filled form as a password change request. onCreate takes the entitlement from
 * saved state or arguments. onStart either fetches it through loadEntitlement or calls
 * populateFields directly; entitlementCallback also calls populateFields once the fetch succeeds.
 * populateFields creates one Block per field and a FormAdapter over them, then feeds in stored
 * form data, saved controller state, deferred activity results and initial errors. The send button
 * calls onClick, whose request reports back through passwordChangeCallback. Shared state ties the
 * lifecycle steps together: formController (null until the form exists), the formData snapshot
 * taken in onPause, savedState, and the started flag.
 */
package de.rendavia.mticket.fragment.linkexternal;

import app.timetable.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseDialog;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.InfoDialog;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.model.entitlement.ExternalEntitlement;
import de.rendavia.mticket.model.entitlement.ExternalEntitlementResult;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.request.ApiRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.entitlement.FetchExternalEntitlementRequest;
import de.rendavia.mticket.request.entitlement.SendPasswordChangeRequest;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.view.Block;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormAdapter;
import de.rendavia.mticket.view.FormField;

import app.timetable.ErrorResult;
import app.timetable.HttpTask;
import app.timetable.RequestListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkExternalEntitlementFragment extends TickeosBaseFragment implements View.OnClickListener {

    //Members
    public static final String EXTERNAL_ENTITLEMENT_KEY = LinkExternalEntitlementFragment.class.getName() + ".EXTERNAL_ENTITLEMENT";

    /**
     * Saved-state flag meaning formController.saveState wrote into the bundle, so onCreate keeps
     * the bundle for populateFields to restore.
     */
    private static final String HAVE_FIELD_HANDLER_KEY = LinkExternalEntitlementFragment.class.getName() + ".HAVE_FIELDHANDLER";

    /**
     * Bundle waiting for a form controller to restore into; populateFields applies it once and
     * then clears it.
     */
    private Bundle savedState;
    /**
     * True between onStart and onStop; onActivityResult forwards results directly only while this
     * is set and a form exists, otherwise it defers them.
     */
    private boolean started;

    //The real entitlement, after loading it from the server
    ExternalEntitlement entitlement;
    //Two ways to pre-populate the entitlement fragment: JsonObject (filled by collectFormData()) or HashMap
    //JsonObject infos
    private JsonObject formData;
    //HashMap infos
    private HashMap<String, String> externalData = null;
    //View elements
    private View rootView;
    /**
     * Container that receives one Block per entitlement field, in field order.
     */
    private LinearLayout externalInflationArea;
    private ProgressBar bigProgressBar;
    private TextView bigProgressText;

    /**
     * Non-empty once the form has been built; populateFields checks its size so blocks are created
     * only once per fragment instance.
     */
    private List<Block> fieldViews = new ArrayList<>();

    /**
     * Set by populateFields after the blocks exist; null means there is no form yet, which most
     * methods here check before delegating.
     */
    FieldHandler formController;
    /**
     * Last send task, kept so onPause can cancel it while it is running.
     */
    private HttpTask<?> passwordChangeTask;

    //Constructor
    public LinkExternalEntitlementFragment() {
        initArguments();
    }

    private final RequestListener<ExternalEntitlement> entitlementCallback = new RequestListener<ExternalEntitlement>() {
        @Override
        public final void onTaskCancelled() {

        }

        @Override
        public final void onResult(ErrorResult<ExternalEntitlement> result) {
            // Results arriving while the fragment is not visible are ignored entirely, including
            // the error dialogs.
            if (isVisible()) {
                updateProgressBar(false, "");
                if (result.getResponse() != null) {
                    HttpResponseStatus status = result.getResponse().getStatus();
                    // Only HTTP 200 counts as success; any other status shows an error dialog
                    // whose button pops the back stack and leaves this screen.
                    if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        entitlement = result.getData();
                        Bundle args = getArguments();
                        if (args != null) {
                            // Storing the entitlement in the arguments lets a recreated fragment
                            // read it back in onCreate, and makes onSaveInstanceState skip writing
                            // it again.
                            args.putParcelable(EXTERNAL_ENTITLEMENT_KEY, entitlement);
                        }
                        populateFields();
                    } else {
                        BaseDialog.withNeutralButton(ErrorDialog.buildErrorDialog(mActivity, status), R.string.dialog_set,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getFragmentManager().popBackStack();
                                    }
                                }).show();
                        TrackerRegistry.getInstance().trackErrorEvent("global",
                                ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                    }
                } else {
                    // No HTTP response at all offers a retry: the positive button calls
                    // loadEntitlement again, while cancelling or dismissing the dialog pops the
                    // back stack.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.error_external_entitlement_title)
                            .setMessage(R.string.error_external_entitlement_msg)
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            getEosFragmentManager().popBackStack();
                                        }
                                    }
                            )
                            .setPositiveButton(
                                    R.string.dialog_set,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadEntitlement();
                                        }
                                    }
                            )
                            .setNegativeButton(
                                    R.string.dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getEosFragmentManager().popBackStack();
                                        }
                                    }
                            )
                            .show();
                    TrackerRegistry.getInstance().trackErrorEvent("global",
                            getString(R.string.error_external_entitlement_msg));
                }
            }
        }
    };

    private final RequestListener<ExternalEntitlementResult> passwordChangeCallback = new RequestListener<ExternalEntitlementResult>() {
        @Override
        public final void onTaskCancelled() {

        }

        @Override
        public final void onResult(ErrorResult<ExternalEntitlementResult> result) {
            if (isVisible()) {
                // Progress indicators are cleared and the send button is re-enabled before the
                // result is inspected, so every branch below, including the null-response return,
                // leaves the form usable again.
                updateProgressBar(false, "");
                ProgressDialogs.dismiss(getActivity());
                getNavigationController().setButtonEnabled(true);
                if (result.getResponse() == null) {
                    LogCat.e("LinkExternalEntitlementFragment", "onRequestResult: password change reponse is null");
                    return;
                }
                HttpResponseStatus status = result.getResponse().getStatus();
                // A response without parsed data is reported from its HTTP status alone.
                if (result.getData() == null) {
                    ErrorDialog.buildErrorDialog(mActivity, status).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global",
                            ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                    return;
                }
                ExternalEntitlementResult response = result.getData();
                // Success needs both HTTP 200 and an error-free body; a 200 that carries an error
                // list falls through to the field-error branch.
                if (status.getStatusCode() == HttpURLConnection.HTTP_OK && !response.hasErrors()) {
                    String msg = getString(R.string.external_entitlement_successful_msg);
                    //The success state is a blocking dialog
                    BaseDialog.withNeutralButton(InfoDialog.createInfoDialog(mActivity)
                            .setMessage(msg)
                            .setTitle(getString(R.string.external_entitlement_successful_title)),
                            R.string.dialog_set, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // Clears the whole back stack, so the user leaves the linking
                                    // flow after confirming.
                                    mActivity.getEosFragmentManager().clearBackStack();
                                }
                            }).show();
                    // Ticket sync starts right away, while the success dialog is still showing.
                    TickeosLibraryManager.syncTickets(getActivity(), true, false, true);
                } else if (formController != null && response.hasErrors()) {
                    formController.showErrors(response.getErrors());
                } else { //now some unknown error was returned from the server
                    ErrorDialog.buildErrorDialog(mActivity, status).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global",
                            ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                }
            }
        }
    };

    // Errors passed in through the arguments, shown once the form exists
    private ArrayList<ErrorDetail> initialErrors = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Saved state is read first, so it wins over the arguments; the arguments are only a
        // fallback when it yields no entitlement.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(HAVE_FIELD_HANDLER_KEY)) {
                //populateFields() restores the form controller from the saved state
                savedState = savedInstanceState;
            }
            // May be null even after a save, because onSaveInstanceState skips the entitlement
            // when the arguments already hold it.
            entitlement = savedInstanceState.getParcelable(EXTERNAL_ENTITLEMENT_KEY);
        }
        if (arguments != null && entitlement == null) {
            entitlement = arguments.getParcelable(EXTERNAL_ENTITLEMENT_KEY);
        }
        if (arguments != null) {
            // Errors under the "errors" argument key are shown once by populateFields and then
            // dropped.
            initialErrors = arguments.getParcelableArrayList("errors");
        }
    }

    //inflate and return the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation; inflation and view lookups happen only
        // when no view is kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_link_external_entitlement, container, false);
            externalInflationArea = (LinearLayout) rootView
                    .findViewById(R.id.tickeos_external_inflation_area);

            bigProgressBar = (ProgressBar) rootView
                    .findViewById(R.id.tickeos_progressbar_big_bar);
            bigProgressText = (TextView) rootView
                    .findViewById(R.id.tickeos_progressbar_big_text);
            // Assigns the inherited horizontal progress views used by the base class.
            mProgressbarHorizontal = (RelativeLayout) rootView
                    .findViewById(R.id.progressbar_horizontal);
            mProgressbarText = (TextView) rootView
                    .findViewById(R.id.progressbar_text);
        }
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        //At the very least, try to load the entitlement form data
        if (formData == null && entitlement == null) {
            //load for the first time
            loadEntitlement();
        } else {
            // Reached whenever formData or entitlement exists. Because onPause always stores a
            // non-null snapshot, any restart after a pause lands here, even without an
            // entitlement; populateFields then calls loadEntitlement itself.
            populateFields();
        }

        //Mark as started so deferred activity results can be replayed
        started = true;
        // started is set after populateFields, so populateFields does not replay results on this
        // path; this call replays whatever was deferred while stopped.
        replayDeferredActivityResults();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (formController != null) {
            // The controller is resumed here only if it already exists; populateFields resumes one
            // that is created later, after an asynchronous load.
            formController.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Snapshot of the field values that populateFields feeds back through readJson; it is an
        // empty object when there is no form.
        formData = collectFormData();

        // A cancelled send never reaches onResult, since onTaskCancelled does nothing, so the
        // progress indicators are cleared here instead.
        if (passwordChangeTask != null
                && passwordChangeTask.getStatus() == AsyncTask.Status.RUNNING) {
            passwordChangeTask.cancel(true);
            updateProgressBar(false, "");
            ProgressDialogs.dismiss(getActivity());
        }
    }

    @Override
    public void onStop() {
        // Cleared before the base call, so results arriving from now on are deferred.
        started = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entitlement goes into outState only when the arguments lack it, because the
        // arguments are restored on their own.
        if (getArguments().getParcelable(EXTERNAL_ENTITLEMENT_KEY) == null) {
            outState.putParcelable(EXTERNAL_ENTITLEMENT_KEY, entitlement);
        }
        if (formController != null) {
            // The flag tells onCreate that the bundle holds controller state worth keeping.
            outState.putBoolean(HAVE_FIELD_HANDLER_KEY, true);
            formController.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        //Detach the reused view from its parent
        ViewParent container = rootView.getParent();
        // When the reused view still has a parent, it is detached so the next onCreateView can
        // attach the same view again. Otherwise the view and the form controller are released.
        if (container instanceof ViewManager) {
            ((ViewManager) container).removeView(rootView);
        } else { //Otherwise release the view and the form controller
            rootView = null;
            formController = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled immediately only when a form exists and the fragment is started;
        // otherwise they are queued and later replayed by onStart or populateFields.
        if (formController != null && started) {
            formController.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            deferActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFieldActivityResult(FormField field, int requestCode, int resultCode, Intent data) {
        if (formController != null) {
            // Results raised by a field go straight to the controller and are dropped when no form
            // exists.
            formController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().setTitle(getString(R.string.tickeos_option_login_description));
        getNavigationController().showButton(getString(R.string.btn_send), LinkExternalEntitlementFragment.this);
        // The send button starts disabled; populateFields enables it once a form controller
        // exists.
        getNavigationController().setButtonEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the info item from this screen's options menu.
        menu.removeItem(R.id.tickeos_main_menu_info);
    }

    //Progress bar functions

    private void showProgress() {
        bigProgressBar.setVisibility(View.VISIBLE);
        bigProgressText.setVisibility(View.VISIBLE);
        bigProgressText.setText(R.string.progress_external_entitlement_load_fields);
    }

    private void hideProgress() {
        bigProgressBar.setVisibility(View.GONE);
        bigProgressText.setVisibility(View.GONE);
    }

    //Fields-population functions
    final void populateFields() {

        // Builds the form once. For example, an entitlement with three fields yields three Blocks
        // added in that order and one FormAdapter over them; later calls skip this block because
        // fieldViews is no longer empty.
        if (entitlement != null && fieldViews.size() <= 0) {
            //Create views for the fields of the entitlement
            fieldViews.clear();
            for (CustomerCredit field : entitlement.getFields()) {
                fieldViews.add(new Block(mActivity, field, this, false));
            }
            externalInflationArea.removeAllViews();
            for (Block blk : fieldViews) {
                externalInflationArea.addView(blk);
            }
            hideProgress();
            //get a new FieldHandler instance
            formController = new FormAdapter(mActivity, fieldViews);
        }

        //If the form data was kept as a JsonObject, populate the views with the data in the object
        if (formController != null && formData != null) {
            // Restores the values captured by collectFormData in onPause.
            formController.readJson(formData);
        }

        //If the form data was kept as a HashMap, translate it to a JsonObject and populate the views
        if (externalData != null) {
            // Gson turns each map entry into a string property of a JsonObject, which is applied
            // as contact data and consumed once.
            JsonElement formJsonElement = GsonProvider.getGson().toJsonTree(externalData);
            JsonObject formJson = formJsonElement.getAsJsonObject();
            formController.applyContactData(formJson);
            externalData = null;
        }

        // Saved controller state is applied after the JSON data and only once.
        if (formController != null && savedState != null) {
            formController.restoreState(savedState);
            savedState = null;
        }

        //Replay activity results only if there is a formController available to field those results.
        if (started) {
            if (formController != null) {
                replayDeferredActivityResults();
            } else { // without a formController, discard all results
                purgeDeferredActivityResults();
            }
        }
        // Covers a form created after onResume has already run, for example when the entitlement
        // arrives asynchronously.
        if (isResumed() && formController != null) {
            formController.resume();
        }
        if (initialErrors != null) {
            // Initial errors are shown once and then forgotten, so a repopulation does not show
            // them again.
            showErrors(initialErrors);
            initialErrors = null;
        }
        // Enables sending once the form exists; if there is still neither form nor entitlement,
        // the fetch is retried.
        if (formController != null) {
            getNavigationController().setButtonEnabled(true);
        } else if (entitlement == null) {
            //Retry retrieving
            loadEntitlement();
        }
    }

    final void loadEntitlement() {
        // Shows both the inherited progress bar and the large in-layout indicator until
        // entitlementCallback hides them.
        updateProgressBar(true, "");
        showProgress();
        executeRequest(new FetchExternalEntitlementRequest(mActivity), entitlementCallback);
    }

    /**
     * Wraps the request in an HttpTask bound to the callback, starts it, and returns the task so
     * the caller can cancel it.
     */
    private static <T> HttpTask<T> executeRequest(ApiRequest<T> request,
                                                  RequestListener<T> callback) {
        HttpTask<T> task = new HttpTask<>(callback);
        task.execute(request);
        return task;
    }

    private void showErrors(List<ErrorDetail> errors) {
        // Delegates to the form controller, which places each error on its field.
        formController.showErrors(errors);
    }

    /**
     * Sends the form when the send button is clicked.
     */
    @Override
    public void onClick(View view) {
        // Clears the current focus before the form is read and sent.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        // Sends only when a form exists and validate(true) returns false; the snapshot is stored
        // in formData and is also the object sent.
        if (formController != null && !formController.validate(true)) {
            //back up form data
            formData = collectFormData();
            JsonObject formDataElement = formData;
            // The button stays disabled and a blocking progress dialog stays open until
            // passwordChangeCallback re-enables and dismisses them.
            getNavigationController().setButtonEnabled(false);
            ProgressDialogs.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_message_customer_data));
            passwordChangeTask = executeRequest(new SendPasswordChangeRequest(mActivity, formDataElement), passwordChangeCallback);
        }
    }

    /**
     * collects form data by asking the {@link FieldHandler} for its form data.
     */
    private JsonObject collectFormData() {
        // Both writeJson flags are passed as false; the result is never null, only empty when
        // there is no form.
        JsonObject formData = new JsonObject();
        if (formController != null) {
            formController.writeJson(formData, false, false);
        }
        return formData;
    }

    @Override
    public void notifyFieldPermissionRequired(String permission) {
        super.notifyFieldPermissionRequired(permission);
        // Permissions are requested immediately only when the fragment is resumed; otherwise only
        // the base-class call runs.
        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        // This screen always requires an authenticated user.
        return true;
    }
}
