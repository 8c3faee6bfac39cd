/*
 * Base fragment that requires a TickeosActivity host and bundles shared behaviour: an
 * authentication check on each resume, a contact picker flow gated by the READ_CONTACTS
 * permission, and routing of activity results. Form fields get request codes from 8192 upward
 * through mapRequest, and onActivityResult maps those codes back to onFieldActivityResult. Results
 * can be queued with deferActivityResult and replayed later. deliverResult passes results to the
 * target fragment. The field requests, the pending contact result and the deferred queue are
 * written in onSaveInstanceState and read back in onCreate.
 */
package de.rendavia.mticket;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;


import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.NavigationController;
import de.rendavia.mticket.view.field.BaseFieldView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public abstract class TickeosBaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    /**
     * If present in the arguments, deliverResult copies this Parcelable into the result intent, so
     * the target knows which field the result belongs to.
     */
    public static final String ARG_FIELD = TickeosBaseFragment.class.getName() + ".FIELD";

    public static final String EXTRA_EXTRAS = TickeosBaseFragment.class.getName() + ".EXTRAS";

    private static final String KEY_FIELD_REQUESTS = TickeosBaseFragment.class.getName() + ".FIELD_REQUESTS";
    private static final String KEY_ACTIVITY_RESULTS = TickeosBaseFragment.class.getName() + ".ACTIVITY_RESULTS";
    private static final String KEY_CONTACTS_RESULT = TickeosBaseFragment.class.getName() + ".CONTACTS_RESULT";

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Private codes 20 to 23 are handled by this class's switch statements; field codes start at
     * REQUEST_FIRST_FIELD, so any other code at or above 8192 that lands within the field list is
     * read as a field request.
     */
    private static final int REQUEST_CONTACT_PICKER = 20;
    private static final int REQUEST_PERM_READ_CONTACTS = 21;

    private static final int REQUEST_BUNDLED_PERMISSIONS = 22;
    private static final int REQUEST_PERMISSION_SETTINGS = 23;

    public static final int REQUEST_FIRST_SUB = 24;

    private static final int REQUEST_FIRST_FIELD = 8192;

    public TickeosActivity mActivity;
    /**
     * Both are captured in onPause; a login time of -1 means no pause yet, so checkAuthChanged
     * skips its re-login test until the first pause.
     */
    private MobileShopAuthType mLastAuthType;
    private long mLastLoginTime = -1;

    /**
     * The list index equals requestCode minus REQUEST_FIRST_FIELD; entries are only ever appended,
     * so issued codes keep meaning the same field.
     */
    private ArrayList<FieldRequest> mFieldRequests = null;
    /**
     * Holds the picked contact while READ_CONTACTS is being requested or granted in settings; it
     * is cleared before it is processed, so the result is used at most once.
     */
    Intent mContactsResult;
    private ArrayDeque<DeferredActivityResult> mDeferredActivityResults = null;

    /**
     * Permissions collected from fields without duplicates, until requestRequiredPermissionsNow
     * sends them as one request.
     */
    private ArrayList<String> mRequiredPermissions = null;
    /**
     * Runs from onStart, by which time onAttach has set mActivity, so getNavigationController does
     * not return null here.
     */
    protected void setupNavigation() {
        getNavigationController().showDivider();
        getNavigationController().addElevation();

    }

    /**
     * Checked by checkAuthChanged; only fragments returning true are checked against the login
     * session.
     */
    public abstract boolean isAuthenticationRequired();

    protected boolean hasArguments() {
        return getArguments() != null;
    }

    /**
     * Attaches an empty Bundle when none exists, so callers can always write into the returned
     * arguments.
     */
    public Bundle initArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mContactsResult = savedInstanceState.getParcelable(KEY_CONTACTS_RESULT);
            mFieldRequests = savedInstanceState.getParcelableArrayList(KEY_FIELD_REQUESTS);
            Parcelable[] deferred = savedInstanceState.getParcelableArray(KEY_ACTIVITY_RESULTS);
            // A missing or empty array leaves the queue null, the same state deferActivityResult
            // starts from.
            if (deferred != null && deferred.length > 0) {
                mDeferredActivityResults = new ArrayDeque<>();
                for (Parcelable result : deferred) {
                    mDeferredActivityResults.add((DeferredActivityResult) result);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host throws, so mActivity is set for the rest of the lifecycle.
        if (context instanceof TickeosActivity) {
            mActivity = (TickeosActivity) context;
        } else {
            throw new RuntimeException("Activity must be of Type TickeosActivity");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setupNavigation();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAuthChanged();
    }

    @Override
    public void onPause() {
        // The time and auth type are recorded on pause; on the next resume, checkAuthChanged
        // compares the session's login timestamp against them.
        mLastLoginTime = System.currentTimeMillis();
        mLastAuthType = MobileShopSession.getAuthType(getContext());
        super.onPause();
    }

    private Timer mTimer;

    @Override
    public void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(KEY_FIELD_REQUESTS, mFieldRequests);
        outState.putParcelable(KEY_CONTACTS_RESULT, mContactsResult);

        ArrayDeque<DeferredActivityResult> results = mDeferredActivityResults;
        // ArrayDeque cannot go into a Bundle directly, so it is copied into an array, and only
        // when it is not empty.
        if (results != null && results.size() > 0) {
            outState.putParcelableArray(KEY_ACTIVITY_RESULTS, results.toArray(new DeferredActivityResult[results.size()]));
        }
    }

    protected void instantiateArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    public void deliverResult(int resultCode, Intent data) {
        // Example: with ARG_FIELD and EXTRA_EXTRAS both set and data null, a fresh Intent carries
        // both extras to the target, using the target request code (0 when set by startFragment).
        // Without a target, the result is only logged.
        if (getTargetFragment() != null) {
            Parcelable field = null;
            if (getArguments() != null) {
                field = getArguments().getParcelable(ARG_FIELD);
            }
            if (field != null) {
                if (data == null) {
                    data = new Intent();
                }
                data.putExtra(ARG_FIELD, field);
            }
            Parcelable extras = null;
            if (getArguments() != null) {
                extras = getArguments().getParcelable(EXTRA_EXTRAS);
            }
            if (extras != null) {
                if (data == null) {
                    data = new Intent();
                }
                data.putExtra(EXTRA_EXTRAS, extras);
            }
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        } else {
            LogCat.w(TAG, "deliverResult: target fragment is not set");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONTACT_PICKER:
                if (resultCode == Activity.RESULT_OK && checkContactsPermission(data)) {
                    handleContactsResult(data);
                }
                break;

            case REQUEST_PERMISSION_SETTINGS:
                // The result code from the settings screen says nothing about the grant, so the
                // permission is checked again; the pending contact is dropped even when the
                // permission is still denied.
                if (mContactsResult != null) {
                    Intent tmpContactsResult = mContactsResult;
                    mContactsResult = null;
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        handleContactsResult(tmpContactsResult);
                    }
                }
                break;

            default:
                // request code mapped to a form field by mapRequest()
                int arrayIndex = requestCode - REQUEST_FIRST_FIELD;
                int requestArraySize = mFieldRequests == null ? 0 : mFieldRequests.size();
                if (arrayIndex >= 0 && arrayIndex < requestArraySize && mFieldRequests != null) {
                    FieldRequest request = mFieldRequests.get(arrayIndex);
                    onFieldActivityResult(request.getIdent(), request.getCode(), resultCode, data);
                } else {
                    // completely unhandled
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERM_READ_CONTACTS:
                // On a grant, the stored contact pick is processed; on a denial, a dialog offers
                // the app-details settings screen, whose return comes back as
                // REQUEST_PERMISSION_SETTINGS.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mContactsResult != null) {
                        Intent tmpContactsResult = mContactsResult;
                        mContactsResult = null;
                        handleContactsResult(tmpContactsResult);
                    }
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.tickeos_title_need_permission_contacts)
                            .setMessage(R.string.tickeos_msg_permission_required_fillwithcontactdata)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        settingsIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        startActivityForResult(settingsIntent, REQUEST_PERMISSION_SETTINGS);
                                    } catch (Exception e) {
                                        LogCat.e(TAG, "いくつかの設定を開くことができはありません。" + e.getMessage());
                                    }
                                }
                            })
                            .show();
                }
                break;
        }
        // Runs for every code, including REQUEST_BUNDLED_PERMISSIONS, which has no case here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void handleContactsResult(Intent data) {
        ContactDataLoader contactDataLoader = new ContactDataLoader(data.getData(), getActivity());
        HashMap<String, String> resultMap = contactDataLoader.loadContactInfo();
        // An empty map is treated as missing read authorization: an error is shown and tracked,
        // and onContactDataReceived is not called.
        if (resultMap.isEmpty()) {
            ErrorDialog.buildErrorDialogWithResId(getActivity(), R.string.error_read_contacts_no_authorization).show();
            TrackerRegistry.getInstance().trackErrorEvent("global",
                    getString(R.string.error_read_contacts_no_authorization));
            return;
        }
        onContactDataReceived(resultMap);
    }

    /**
     * @return true if permission is already granted.
     */
    private boolean checkContactsPermission(Intent data) {
        // When the permission is missing, the pick result is stored and the permission requested;
        // processing then continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            mContactsResult = data;
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_PERM_READ_CONTACTS);
            return false;
        }
        return true;
    }

    /**
     * Override to handle the data of a picked contact.
     */
    protected void onContactDataReceived(HashMap<String, String> phoneContactData) {
    }

    public void performFieldAction(String actionName, BaseFieldView view) {
        // does nothing
    }

    /**
     * Default for field results that a subclass does not override; it receives the field and the
     * internal code stored by mapRequest.
     */
    public void onFieldActivityResult(FormField field, int requestCode, int resultCode, Intent data) {
        LogCat.w(TAG, "onFieldActivityResult: unhandled result: ident=" + field + " code=" + requestCode);
    }

    public void showContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            // Results return as REQUEST_CONTACT_PICKER and pass the permission check before
            // handleContactsResult runs.
            startActivityForResult(intent, REQUEST_CONTACT_PICKER);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.tickeos_no_such_activity, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true after clearing the back stack, either when the user is logged out or when a
     * non-anonymous login has a newer timestamp than the last pause. Example: paused at time 1000
     * as a non-anonymous user, and the stored login timestamp is now 2000, so the stack is
     * cleared.
     */
    protected boolean checkAuthChanged() {
        if (isAuthenticationRequired()) {
            if (!MobileShopSession.isLoggedIn(getActivity())) {
                LogCat.e(TAG, "checkAuthChanged: not authenticated, but Fragment requires auth (this == " + this + ")");
                mActivity.getEosFragmentManager().clearBackStack();
                return true;
            } else {
                MobileShopAuthType authType = MobileShopSession.getAuthType(getActivity());
                if (mLastLoginTime > -1 && mLastAuthType != MobileShopAuthType.ANONYMOUS && authType != null && authType != MobileShopAuthType.ANONYMOUS &&
                        MobileShopSession.getLoginTimestamp(mActivity) > mLastLoginTime) {
                    LogCat.e(TAG, "checkAuthChanged: user changed / relogin performed while Fragment was in background (this == " + this + ")");
                    mActivity.getEosFragmentManager().clearBackStack();
                    return true;
                }
            }
        }
        return false;
    }


    public void startFragment(Fragment fragment, String fragmentTag) {
        // A target that is already set is kept; otherwise this fragment with code 0 becomes the
        // target, so the new fragment's deliverResult returns here.
        if (fragment.getTargetFragment() == null) {
            fragment.setTargetFragment(this, DEFAULT_REQUEST_CODE);
        }
        mActivity.getEosFragmentManager().showFragment(fragment, fragmentTag);
    }

    public NavigationController getNavigationController() {
        // Null before onAttach, since mActivity is still unset.
        if (mActivity == null) {
            return null;
        }
        return mActivity.getNavigationController();
    }

    public FragmentNavigator getEosFragmentManager() {
        return mActivity.getEosFragmentManager();
    }


    /**
     * The queue is created on first use and keeps results in arrival order for
     * replayDeferredActivityResults.
     */
    public void deferActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDeferredActivityResults == null) {
            mDeferredActivityResults = new ArrayDeque<>();
        }
        mDeferredActivityResults.add(new DeferredActivityResult(requestCode, resultCode, data));
    }

    public void replayDeferredActivityResults() {
        if (mDeferredActivityResults != null) {
            // Only the results present at the start are replayed; any that onActivityResult defers
            // during replay stay queued for the next call and trigger the warning.
            int resultCount = mDeferredActivityResults.size();

            while (resultCount > 0) {
                DeferredActivityResult result = mDeferredActivityResults.remove();
                onActivityResult(
                        result.getRequestCode(),
                        result.getResultCode(),
                        result.getData()
                );
                resultCount--;
            }
            if (mDeferredActivityResults.size() > 0) {
                LogCat.w(TAG, "replayDeferredActivityResults: results were deferred while replay");
            }
        }
    }

    public void purgeDeferredActivityResults() {
        if (mDeferredActivityResults != null) {
            // Drops every queued result without delivering it.
            mDeferredActivityResults = null;
        }
    }

    /**
     * Fields need to call this method to start Activities
     * returning results that can be handled by
     * <p>
     * onFieldActivityResult()
     *
     * @param internalCode the internal code, that is associated with that request
     */
    public void startActivityForResult(Intent intent, FormField field, int internalCode) {
        startActivityForResult(intent, mapRequest(field, internalCode));
    }

    /**
     * Creates a standard REQ_INT for an Activity result and places it in the mFieldRequests
     * with the given data
     */
    public int mapRequest(FormField field, int internalCode) {
        // Example: on an empty list the first field and code give 8192 and a different pair gives
        // 8193; repeating the first pair finds it through indexOf (FieldRequest's equality) and
        // gives 8192 again.
        if (mFieldRequests == null) {
            mFieldRequests = new ArrayList<>();
        }

        FieldRequest request = new FieldRequest(field, internalCode);
        int existingIndex = mFieldRequests.indexOf(request);
        int fieldIndex;
        if (existingIndex >= 0) {
            fieldIndex = existingIndex;
        } else {
            fieldIndex = mFieldRequests.size();
            mFieldRequests.add(request);
        }

        return REQUEST_FIRST_FIELD + fieldIndex;
    }

    public void notifyFieldPermissionRequired(String permission) {
        if (mRequiredPermissions == null) {
            mRequiredPermissions = new ArrayList<>();
        }

        // Repeated notifications for the same permission are collapsed into one entry.
        if (!mRequiredPermissions.contains(permission)) {
            mRequiredPermissions.add(permission);
        }
    }

    public void requestRequiredPermissionsNow() {
        if (mRequiredPermissions != null && mRequiredPermissions.size() > 0) {
            String[] permissions = mRequiredPermissions.toArray(new String[mRequiredPermissions.size()]);
            // The list is cleared before the request, so the next batch starts empty; the answers
            // arrive with REQUEST_BUNDLED_PERMISSIONS.
            mRequiredPermissions.clear();
            requestPermissions(permissions, REQUEST_BUNDLED_PERMISSIONS);
        }
    }

    /**
     * Progressbar Loading Screen
     */
    public RelativeLayout mProgressbarHorizontal;
    public TextView mProgressbarText;

    public void updateProgressBar(boolean progressEnabled, String status) {
        if (mProgressbarText != null) {
            // Updates are posted to the views rather than applied directly, so this can be called
            // off the UI thread; a view that is null is skipped.
            mProgressbarText.post(new Runnable() {
                @Override
                public void run() {
                    mProgressbarText.setText(status);
                }
            });
        }

        if (mProgressbarHorizontal != null) {
            mProgressbarHorizontal.post(new Runnable() {
                @Override
                public void run() {
                    // The transition starts before the visibility change, so the change shows or
                    // hides the bar with an animation.
                    progressbarAnimation();
                    if (progressEnabled) {
                        mProgressbarHorizontal.setVisibility(View.VISIBLE);
                    } else {
                        mProgressbarHorizontal.setVisibility(View.GONE);

                    }
                }
            });
        }
    }

    final void progressbarAnimation() {
        // Any running transitions on the parent are ended first, so a fresh delayed transition
        // starts from the current layout; this needs the parent to be a ViewGroup.
        TransitionManager.endTransitions((ViewGroup) mProgressbarHorizontal.getParent());
        TransitionManager.beginDelayedTransition((ViewGroup) mProgressbarHorizontal.getParent());
    }

}
