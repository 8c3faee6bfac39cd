/*
 * Shows an editable customer form with one Block per credit in CustomerData, and loads that data
 * from the backend when none comes from arguments or saved state. Data flows from
 * LoadCustomerDataRequest through loadCallback into customerData, and refreshView then builds the
 * Blocks and a FormAdapter as fieldManager. The save button runs validateAndSave, collectFormData
 * and submitData, and saveCallback answers with field errors, a suggestion dialog whose pick
 * patches formData and resubmits, or a popped back stack plus a result carrying username and
 * password. Form snapshots, saved state, contact data, errors and activity results are held in
 * fields until fieldManager exists, and the populating flag keeps writes made by code from
 * counting as user edits.
 */
package de.rendavia.mticket.fragment.customerdata;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.timetable.ErrorResult;
import app.timetable.HttpTask;
import app.timetable.RequestListener;

import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseDialog;
import de.rendavia.mticket.ContactDataLoader;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.InfoDialog;
import de.rendavia.mticket.TickeosActivity.OnBackPressedListener;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.model.customer.CustomerResult;
import de.rendavia.mticket.model.customer.SuggestionItem;
import de.rendavia.mticket.model.customer.SuggestionList;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.request.ApiRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.customer.LoadCustomerDataRequest;
import de.rendavia.mticket.request.customer.SubmitCustomerDataRequest;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.Block;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormAdapter;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.FieldViewListener;
import de.rendavia.mticket.view.field.PhotoFieldView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance is the click listener for the navigation button and the contact button, the item
 * listener of the suggestion list, the back-press listener and the field listener of every Block.
 */
public class CustomerDataFragment extends TickeosBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnBackPressedListener, FieldViewListener {

    /**
     * Used both as the arguments key and the saved-state key, so data passed in, loaded data and
     * saved data share one slot.
     */
    public static final String CUSTOMER_DATA_KEY = CustomerDataFragment.class.getName() + ".CUSTOMER_DATA";
    /**
     * Written only when fieldManager saved its state, so onCreate keeps the bundle for refreshView
     * to pass to restoreState.
     */
    private static final String HAVE_FIELD_HANDLER_KEY = CustomerDataFragment.class.getName() + ".HAVE_FIELDHANDLER";

    /**
     * Three possible places for the photo field; fillContactData and the camera permission result
     * try each in turn.
     */
    private static final FormField[] PHOTO_FIELDS = new FormField[]{
            new FormField(null, "customer_photo", "photo"),
            new FormField(null, "customer", "photo"),
            new FormField(null, "fields", "photo")};

    private LinearLayout accountInflationArea;
    /**
     * Null until refreshView builds the form, and reset to null by onDestroyView when the root
     * view has no parent; most paths check it first.
     */
    private FieldHandler fieldManager;

    private ScrollView accountScrollView;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Only submitData assigns this, so onPause can cancel a running save but never a running load.
     */
    private HttpTask<?> requestTask;
    private View rootView;

    /**
     * Errors handed in through the constructor; shown once the form exists, then cleared so they
     * are not shown twice.
     */
    private ArrayList<ErrorDetail> errorList = null;
    boolean authRequired;
    /**
     * Snapshot of the form as JSON, taken in onPause and before each submit; refreshView reads it
     * back and onItemClick edits it in place before resubmitting.
     */
    private JsonObject formData;
    /**
     * True between onStart and onStop; while false, contact data and activity results are held
     * instead of applied.
     */
    private boolean started;
    CustomerData customerData;
    /**
     * Set only by user edits while logged in; it drives the hint subtitle and the unsaved-changes
     * prompt in onBackPressed.
     */
    private boolean dataChanged;

    private List<Block> fieldViews = new ArrayList<>();

    /**
     * True while code writes into fields, so onFieldChanged does not treat those writes as user
     * edits.
     */
    private boolean populating;

    /**
     * Held from onCreate until refreshView hands it to fieldManager.restoreState, then set to null
     * so it is applied once.
     */
    private Bundle savedInstanceState;

    /**
     * Contact data that arrived before onStart, applied and cleared on the next refreshView.
     */
    private HashMap<String, String> contactData = null;

    /**
     * The open suggestion dialog, kept so onItemClick and onDestroy can dismiss it.
     */
    AlertDialog dialog;

    /**
     * Created on the first suggestion dialog and reused later, with its content swapped through
     * setSuggestions.
     */
    SuggestionAdapter suggestionAdapter;

    private String saveTrackingEvent = "";

    public CustomerDataFragment() {
        // Makes sure an arguments bundle exists, so onSaveInstanceState can call getArguments
        // without a null check.
        initArguments();
    }

    public CustomerDataFragment(ArrayList<ErrorDetail> errorDetails, CustomerData customerData) {
        // Errors and customer data go into the arguments so they survive the fragment being
        // recreated.
        this.initArguments().putParcelableArrayList("errors", errorDetails);
        this.initArguments().putParcelable(CUSTOMER_DATA_KEY, customerData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        Bundle args = getArguments();

        // Saved state takes precedence, and the arguments copy is used only when the saved bundle
        // gave no customer data.
        if (savedInstanceState != null) {

            if (savedInstanceState.getBoolean(HAVE_FIELD_HANDLER_KEY))
                this.savedInstanceState = savedInstanceState;

            customerData = savedInstanceState.getParcelable(CUSTOMER_DATA_KEY);
        }

        if (args != null && customerData == null) {
            customerData = args.getParcelable(CUSTOMER_DATA_KEY);
        }

        if (customerData != null) {
            authRequired = customerData.isAuthRequired();
        }

        // Errors are read from the arguments on every creation.
        if (args != null) {
            errorList = args.getParcelableArrayList("errors");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and reused, so the form and its field views survive view
        // recreation; onDestroyView decides whether to keep it.
        if (rootView == null) {

            View view = inflater.inflate(R.layout.fragment_customerdata, container, false);

            accountScrollView = view.findViewById(R.id.tickeos_account_scrollview);
            accountInflationArea = view.findViewById(R.id.tickeos_account_inflation_area);
            progressBar = view.findViewById(R.id.tickeos_progressbar_big_bar);
            progressText = view.findViewById(R.id.tickeos_progressbar_big_text);
            // These two fields are inherited and are driven by updateProgressBar.
            mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
            mProgressbarText = view.findViewById(R.id.progressbar_text);
            rootView = view;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A form snapshot or customer data means the form can be rebuilt without a request. After
        // a pause formData is at least an empty object, so this goes to refreshView, which still
        // loads when customerData is null.
        if (formData == null && customerData == null)
            loadCustomerData();
        else
            refreshView();

        // Set after refreshView, so refreshView inside onStart does not replay; the replay just
        // below covers results deferred while stopped.
        started = true;
        replayDeferredActivityResults();

        // Lets onBackPressed catch the back key to warn about unsaved changes.
        mActivity.setLocalOnBackPressedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume and permission requests need a built form; refreshView does the same if the form
        // is built after resume.
        if (fieldManager != null) {
            fieldManager.resume();
            requestRequiredPermissionsNow();
        }

        // The tracked page depends on whether the session is both authenticated and logged in, the
        // same test showProgress uses.
        if (MobileShopSession.isAuthenticated(getContext()) && MobileShopSession.isLoggedIn(getActivity())) {
            TrackerRegistry.getInstance().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_customer_data));
        } else {
            TrackerRegistry.getInstance().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_native_register));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Snapshot taken before the view may go away; refreshView reapplies it with readJson.
        formData = collectFormData();

        // Cancelling the running save means saveCallback will not restore the UI, so the progress
        // bar, progress dialog and button that submitData changed are reset here.
        if (requestTask != null && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestTask.cancel(true);
            updateProgressBar(false, "");
            ProgressDialogs.dismiss(getActivity());
            getNavigationController().setButtonEnabled(true);
        }
    }

    @Override
    public void onStop() {

        // From now on onActivityResult and onContactDataReceived defer their input.
        started = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        // Clears the hint subtitle that dataChanged may have set on the shared navigation bar.
        getNavigationController().setSubtitle("");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saved only when the arguments lack it; loadCallback normally writes it there, so this
        // mainly covers a null arguments bundle at load time.
        if (this.getArguments().getParcelable(CUSTOMER_DATA_KEY) == null)
            outState.putParcelable(CUSTOMER_DATA_KEY, customerData);

        if (fieldManager != null) {

            outState.putBoolean(HAVE_FIELD_HANDLER_KEY, true);
            fieldManager.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {

        // Detach the cached root view from its parent so it can be reused; otherwise drop it.
        ViewParent parent = rootView.getParent();

        // Without a ViewManager parent the view cannot be detached, so the view and form are
        // dropped and the next onCreateView inflates a fresh layout.
        if (parent instanceof ViewManager) {
            ((ViewManager) parent).removeView(rootView);
        } else {

            rootView = null;
            fieldManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded only when a form exists and the fragment is started; otherwise
        // they are deferred and replayed by onStart or refreshView.
        if (fieldManager != null && started) {
            fieldManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            deferActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Results started by a field go straight to fieldManager and are dropped when there is no
     * form.
     */
    @Override
    public void onFieldActivityResult(FormField formField, int requestCode, int resultCode, Intent data) {

        if (fieldManager != null)
            fieldManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Title, button label and the save tracking event depend on a non-anonymous auth type plus a
     * logged-in session; clicks on the button reach onClick.
     */
    @Override
    protected void setupNavigation() {

        getNavigationController().reset();

        String loadedTitle;
        String buttonText;

        if (MobileShopSession.getAuthType(getContext()) != MobileShopAuthType.ANONYMOUS && MobileShopSession.isLoggedIn(getContext())) {
            loadedTitle = getString(R.string.customer_data_logged_in_title);
            buttonText = getString(R.string.change_sign);
            saveTrackingEvent = getString(R.string.tickeos_tracking_customer_data_save);
        } else {
            loadedTitle = getString(R.string.customer_data_title);
            buttonText = getString(R.string.sign_up);
            saveTrackingEvent = getString(R.string.tickeos_tracking_sign_up_save);
        }

        getNavigationController().setTitle(loadedTitle);
        getNavigationController().showButton(buttonText, this);
        getNavigationController().setSubtitle("");
    }

    /**
     * Taken from customerData in onCreate and again after a successful load.
     */
    @Override
    public boolean isAuthenticationRequired() {

        return this.authRequired;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.tickeos_main_menu_info);
    }

    /**
     * Hides the form behind a full-screen spinner; its text again depends on authentication plus
     * login.
     */
    private void showProgress() {

        this.progressBar.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.accountScrollView.setVisibility(View.GONE);

        int loadingTextId;

        if (MobileShopSession.isAuthenticated(getContext()) && MobileShopSession.isLoggedIn(getActivity()))
            loadingTextId = R.string.progress_customerdata_load_loggedin;
        else
            loadingTextId = R.string.progress_customerdata_load_loggedout;

        this.progressText.setText(loadingTextId);
    }

    private void hideProgress() {

        this.progressBar.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);
        this.accountScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the form at most once, when customerData exists and fieldViews is empty. The steps
     * then apply pending input in a fixed order: the formData snapshot, then contact data, then
     * the saved state, so later sources win. Deferred results, resume, permissions and errors come
     * after, once fieldManager can take them. Everything runs with populating set, so none of it
     * marks dataChanged.
     */
    final void refreshView() {

        populating = true;

        if (customerData != null && fieldViews.size() <= 0) {
            fieldViews.clear();

            for (CustomerCredit tickeos : customerData.getCredits()) {
                fieldViews.add(new Block(mActivity, tickeos, this, false));
            }

            // Removes any old children before the Blocks are added.
            this.accountInflationArea.removeAllViews();

            // When the data says no authentication is needed, the backend session is cleared.
            if (!this.authRequired) {
                BackendManager.clearSession();
            }

            for (Block view : this.fieldViews)
                this.accountInflationArea.addView(view);

            this.hideProgress();

            // The FormAdapter wraps the same Block list that was added to the layout, so edits
            // seen by fieldManager are the on-screen views.
            this.fieldManager = new FormAdapter(mActivity, fieldViews, this);
        }

        if (fieldManager != null && formData != null)
            this.fieldManager.readJson(formData);

        if (contactData != null) {

            fillContactData(contactData);
            contactData = null;
        }

        if (fieldManager != null && savedInstanceState != null) {

            fieldManager.restoreState(savedInstanceState);
            savedInstanceState = null;
        }

        // Deferred results are replayed only once started. Without a form they would have no
        // receiver, so they are purged.
        if (started) {
            if (fieldManager != null) {
                replayDeferredActivityResults();
            } else {
                purgeDeferredActivityResults();
            }
        }

        if (isResumed() && fieldManager != null) {
            fieldManager.resume();
            requestRequiredPermissionsNow();
        }

        if (errorList != null && fieldManager != null) {
            showFieldErrors(errorList);
            errorList = null;
        }

        // After a rebuild with unsaved edits the button and hint return; with no form and no
        // customer data, a fresh load starts.
        if (fieldManager != null) {

            if (dataChanged) {
                getNavigationController().setButtonEnabled(true);
                getNavigationController().setSubtitle(getString(R.string.customer_data_hint_text));
            }

        } else if (customerData == null) {

            loadCustomerData();
        }

        populating = false;

    }

    /**
     * The task is not stored, so onPause does not cancel a load; loadCallback ignores results once
     * the fragment is not visible.
     */
    final void loadCustomerData() {

        updateProgressBar(true, "");
        this.showProgress();
        executeRequest(new LoadCustomerDataRequest(mActivity), this.loadCallback);
    }

    /**
     * Only status 200 counts as success; any other response shows an error dialog, and no response
     * at all offers a retry.
     */
    private final RequestListener<CustomerData> loadCallback = new RequestListener<CustomerData>() {

        @Override
        public final void onResult(ErrorResult<CustomerData> result) {

            if (isVisible()) {

                updateProgressBar(false, "");

                if (result.getResponse() != null) {

                    HttpResponseStatus status = result.getResponse().getStatus();

                    if (status.getStatusCode() == 200) {

                        customerData = result.getData();
                        authRequired = customerData.isAuthRequired();

                        Bundle bundle = getArguments();

                        // Storing the loaded data in the arguments lets a recreated fragment read
                        // it in onCreate instead of loading again.
                        if (bundle != null) {
                            bundle.putParcelable(CUSTOMER_DATA_KEY, customerData);
                        }

                        refreshView();
                        return;
                    }

                    // Confirming the error dialog pops this fragment, and the same status message
                    // is tracked as an error event.
                    AlertDialog.Builder builder = ErrorDialog.buildErrorDialog(mActivity, status);
                    builder = BaseDialog.withNeutralButton(builder, R.string.dialog_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getFragmentManager().popBackStack();
                        }
                    });
                    builder.show();

                    TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                    return;
                }

                // The retry button calls loadCustomerData again; cancelling or dismissing pops the
                // fragment.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                builder.setTitle(R.string.customer_data_get_error_title)
                        .setMessage(R.string.customer_data_get_error_msg)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                getEosFragmentManager().popBackStack();
                            }
                        })
                        .setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                loadCustomerData();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                getEosFragmentManager().popBackStack();
                            }
                        }).show();
            }
        }

        // Only logged; no login flow is started from here.
        @Override
        public void onAuthRequired() {

            LogCat.w("CustomerDataFragment", "onAuthRequired");
        }
    };

    /**
     * The button stays disabled until saveCallback or onPause re-enables it, so a second submit
     * cannot start meanwhile; the task is kept for onPause.
     */
    private void submitData(JsonObject formData) {

        getNavigationController().setButtonEnabled(false);
        ProgressDialogs.show(getActivity());
        updateProgressBar(true, getString(R.string.dialog_progress_wait_message_customer_data));
        requestTask = executeRequest(new SubmitCustomerDataRequest(mActivity, formData), saveCallback);
    }

    /**
     * With data present, the order is: errors with suggestions open a suggestion dialog, other
     * errors mark fields, a required suggestion without errors opens the dialog too, and success
     * pops back and delivers a result. With no data, a response goes to the activity error handler
     * and no response gives a generic message.
     */
    private final RequestListener<CustomerResult> saveCallback = new RequestListener<CustomerResult>() {

        @Override
        public void onAuthRequired() {
        }

        @Override
        public final void onResult(ErrorResult<CustomerResult> result) {

            if (isVisible()) {

                updateProgressBar(false, "");
                ProgressDialogs.dismiss(getActivity());
                getNavigationController().setButtonEnabled(true);

                if (result.getData() != null) {

                    final CustomerResult customerResult = result.getData();

                    if (customerResult.hasErrors()) {

                        if (customerResult.hasSuggestions()) {

                            SuggestionList suggestionList = customerResult.getSuggestions();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle(suggestionList.getTitleResId());
                            LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.suggestion_list_dialog, (ViewGroup) getView(), false);
                            ((TextView) view.findViewById(R.id.suggestion_dialog_description)).setText(suggestionList.getDescription());
                            final ListView list = (ListView) view.findViewById(R.id.suggestion_dialog_list);
                            // The adapter is built from the first list and later only refilled, so
                            // the ListView of each new dialog shows the latest suggestions.
                            if (suggestionAdapter == null) {
                                suggestionAdapter = new SuggestionAdapter(mActivity, suggestionList);
                            }
                            if (suggestionList != null) {
                                suggestionAdapter.setSuggestions(suggestionList);
                            }
                            // A tap reaches onItemClick, which patches formData and resubmits.
                            list.setOnItemClickListener(CustomerDataFragment.this);
                            list.setAdapter(suggestionAdapter);
                            builder.setView(view);
                            // Kept so onItemClick and onDestroy can dismiss it.
                            dialog = builder.show();

                        } else {
                            showFieldErrors(customerResult.getErrors());
                        }
                    } else {

                        if (customerResult.isSuggestionRequired()) {

                            SuggestionList suggestionList = customerResult.getSuggestions();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle(suggestionList.getTitleResId());
                            LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.suggestion_list_dialog, (ViewGroup) getView(), false);
                            ((TextView) view.findViewById(R.id.suggestion_dialog_description)).setText(suggestionList.getDescription());
                            final ListView list = (ListView) view.findViewById(R.id.suggestion_dialog_list);
                            if (suggestionAdapter == null) {
                                suggestionAdapter = new SuggestionAdapter(mActivity, suggestionList);
                            }
                            if (suggestionList != null) {
                                suggestionAdapter.setSuggestions(suggestionList);
                            }
                            list.setOnItemClickListener(CustomerDataFragment.this);
                            list.setAdapter(suggestionAdapter);
                            builder.setView(view);
                            dialog = builder.show();
                        } else {
                            if (customerResult.hasMessage()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setMessage(customerResult.getMessage());

                                builder = BaseDialog.withNeutralButton(builder, R.string.dialog_set, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The fragment is popped before deliverResult, and the
                                        // result carries the username and password from the server
                                        // response.
                                        getFragmentManager().popBackStack();
                                        Intent intent = new Intent();
                                        intent.putExtra("customerUsername", customerResult.getUsername());
                                        intent.putExtra("customerPassword", customerResult.getPassword());
                                        deliverResult(Activity.RESULT_OK, intent);
                                    }
                                });
                                // Not cancelable, so the result is delivered only through this
                                // button.
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                // Without a message the fragment pops and the result goes out at
                                // once.
                                getFragmentManager().popBackStack();
                                Intent intent = new Intent();
                                intent.putExtra("customerUsername", customerResult.getUsername());
                                intent.putExtra("customerPassword", customerResult.getPassword());
                                deliverResult(Activity.RESULT_OK, intent);
                            }
                        }
                    }
                } else if (result.getResponse() != null) {
                    mActivity.onErrorOccurred(result.getResponse().getStatus());
                } else {
                    new AlertDialog.Builder(mActivity)
                            .setMessage(getActivity().getString(R.string.error_unknown_try_again))
                            .setPositiveButton(R.string.dialog_set, null)
                            .show();
                }
            }
        }
    };

    /**
     * Static helper that starts an HttpTask for the request and returns it for optional
     * cancelling.
     */
    private static<T> HttpTask<T> executeRequest(ApiRequest<T> request, RequestListener<T> callback) {

        HttpTask<T> requestTask = new HttpTask<>(callback);
        requestTask.execute(request);
        return requestTask;
    }

    /**
     * Needs fieldManager to be built; after marking the errors, KeyboardUtil.scrollToField moves
     * accountScrollView using fieldManager.
     */
    public final void showFieldErrors(List<ErrorDetail> errors) {

        fieldManager.showErrors(errors);
        KeyboardUtil.scrollToField(fieldManager, accountScrollView);
    }

    @Override
    public void onClick(View view) {

        // Clears focus on the focused view before either action.
        View v = getActivity().getCurrentFocus();

        if (v != null)
            v.clearFocus();

        // The contact button opens the picker; any other clicked view, such as the navigation
        // button, is tracked and saved.
        if (view.getId() == R.id.tickeos_fillwithcontact) {
            showContactPicker();
        } else {
            TrackerRegistry.getInstance().trackButtonEvent(saveTrackingEvent);
            validateAndSave();
        }
    }

    /**
     * When validate(true) returns false, the form is collected and submitted; when it returns
     * true, the scroll view is moved with KeyboardUtil.scrollToField. Nothing happens without a
     * form.
     */
    final void validateAndSave() {

        if (fieldManager != null) {
            if (!fieldManager.validate(true)) {
                formData = collectFormData();
                submitData(formData);
            } else {
                KeyboardUtil.scrollToField(fieldManager, accountScrollView);
            }
        }
    }

    /**
     * Returns an empty object when there is no form. Populating is set around writeJson so any
     * field callbacks it triggers are not counted as edits.
     */
    private JsonObject collectFormData() {

        JsonObject collectedData = new JsonObject();

        if (fieldManager != null) {

            populating = true;
            fieldManager.writeJson(collectedData, false, false);
            populating = false;
        }
        return collectedData;
    }

    /**
     * Each SuggestionItem overwrites a value only if formData already has that section with that
     * field. For example, an item for section "customer" and field "city" replaces
     * formData.customer.city, while an item for a missing section is skipped. The patched snapshot
     * is then resubmitted and the dialog closed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        for (SuggestionItem item : suggestionAdapter.getSuggestion(position).getFields()) {

            String section = item.getSection();
            if (this.formData.has(section) && this.formData.get(section).getAsJsonObject().has(item.getField())) {
                JsonObject obj = this.formData.get(item.getSection()).getAsJsonObject();
                obj.addProperty(item.getField(), item.getValue());
            }
        }
        submitData(this.formData);
        dismissDialog();
    }

    @Override
    protected void onContactDataReceived(HashMap<String, String> contactData) {

        // Before onStart the form may not exist, so the data is held for refreshView.
        if (started) {
            fillContactData(contactData);
        } else {
            this.contactData = contactData;
        }
    }

    @Override
    public void notifyFieldPermissionRequired(String requiredPermission) {

        // The base class records the permission; it is requested now only while resumed, and
        // otherwise onResume or refreshView asks.
        super.notifyFieldPermissionRequired(requiredPermission);

        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    private void fillContactData(HashMap<String, String> contactData) {

        // Gson turns the key-value map into a JsonObject whose keys are the map keys, the shape
        // applyContactData takes.
        final JsonObject contactJson = GsonProvider.getGson().toJsonTree(contactData).getAsJsonObject();

        // Only applyContactData runs with populating set; the phone and photo steps below run
        // after it.
        populating = true;
        fieldManager.applyContactData(contactJson);
        populating = false;

        // Fills the phone field from the mobile entry of the contact map.
        ContactDataLoader.fillPhoneFromMobile(contactData, fieldManager);

        final FormField[] fieldKeys = PHOTO_FIELDS;

        // Tries the contact photo against each of the three PHOTO_FIELDS locations.
        for (FormField fieldKey : fieldKeys) {
            ContactDataLoader.applyPhoto(contactData, fieldManager, fieldKey);
        }
    }

    private void dismissDialog() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 12 is handled here; super runs for every code.
        if (requestCode == 12) {

            LogCat.v(CustomerDataFragment.class.getSimpleName(), "CameraPermissionResult RequestCode: " + requestCode);

            for (int i = 0; i < permissions.length; i++) {
                // Permissions and grantResults are matched by index; for a granted camera
                // permission, each photo field found refreshes its preview and lookups that return
                // null are skipped.
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        FormField[] fieldKeys = PHOTO_FIELDS;

                        for (FormField fieldKey : fieldKeys) {

                            PhotoFieldView fieldManager = ContactDataLoader.getDialogView(this.fieldManager, fieldKey);

                            if (fieldManager != null)
                                fieldManager.refreshPreview();
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onFieldChanged(LayoutFieldView layoutFieldView) {

        // Any change enables the button, even while populating; only a user edit while logged in
        // marks dataChanged and shows the hint.
        getNavigationController().setButtonEnabled(true);

        if (!populating && MobileShopSession.isLoggedIn(getContext())) {
            dataChanged = true;
            getNavigationController().setSubtitle(getString(R.string.customer_data_hint_text));
        }
    }

    @Override
    public boolean onBackPressed() {

        // Returning true consumes the back press and shows a prompt: save runs validateAndSave,
        // and the other button pops the fragment and drops the edits. Returning false leaves back
        // handling to the activity.
        if (isVisible() && dataChanged) {

            AlertDialog.Builder builder = InfoDialog.createInfoDialog(mActivity)
                    .setMessage(getString(R.string.customer_data_save_dialog_text))
                    .setTitle(null);
            builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    validateAndSave();
                }
            });

            builder.setNegativeButton(R.string.customer_data_save_dialog_button_dismiss, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    getFragmentManager().popBackStack();
                }
            });

            builder.setNeutralButton("", null);
            builder.show();
            return true;
        }

        return false;
    }
}
