/*
 * Lets the user request a receipt for one stored ticket purchase, either as a download or by
 * email. The purchase ID arrives in the fragment arguments, and onCreate loads the matching ticket
 * metadata that later steps read. onClick builds a single-item ReceiptRequest and runs it on a
 * RequestTask: onStopped hides the progress indicators, and deliverResult passes the response to
 * handleReceipt. handleReceipt takes the first returned document, queues its URL with the system
 * DownloadManager, shows its message in a dialog, and then leaves the screen by popping the back
 * stack.
 */
package de.rendavia.mticket.fragment.receipt;

import app.timetable.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.exception.AuthException;
import de.rendavia.mticket.model.htaccess.HtaccessEntry;
import de.rendavia.mticket.model.receipt.ReceiptDocument;
import de.rendavia.mticket.model.receipt.ReceiptItem;
import de.rendavia.mticket.model.receipt.ReceiptRequest;
import de.rendavia.mticket.model.receipt.ReceiptResponse;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.persistence.HtaccessTable;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.request.receipt.ReceiptRequestCall;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;


import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Create and handle the customer's receipt request.
 */
public class ReceiptFragment extends TickeosBaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * The key is prefixed with the class name so it cannot clash with other keys in the arguments
     * bundle.
     */
    public static final String PURCHASE_ID =
            ReceiptFragment.class.getName() + ".PURCHASE_ID";

    private RadioGroup radioGroup;
    private View emailGroup;
    private TextView emailText;

    /**
     * Loaded once in onCreate; it supplies the purchase ID and customer code for the request and
     * the purchase ID for the download title.
     */
    private BaseTicketMeta ticketMeta;

    /**
     * Empty constructor required by the AndroidFramework.
     */
    public ReceiptFragment() {
        // empty
    }

    /**
     * Initializes the fragment with the purchase whose receipt is requested.
     *
     * @param purchaseId The purchase ID of the ticket
     */
    public ReceiptFragment(String purchaseId) {
        // The purchase ID goes into the arguments rather than a field because the framework
        // recreates fragments through the empty constructor and restores only their arguments.
        Bundle args = new Bundle();
        args.putString(PURCHASE_ID, purchaseId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires the fragment to have been created with the purchase-ID constructor, or
        // given equivalent arguments, before it is attached.
        String purchaseId = getArguments().getString(PURCHASE_ID);

        TicketMetaTable ticketMetaTable = new TicketMetaTable(getActivity(),
                DatabaseProvider.getInstance(getActivity()));
        ticketMeta = ticketMetaTable.getTicketMeta(purchaseId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tickeos_fragment_receipt, container, false);

        root.findViewById(R.id.eos_receipt_hinttext);

        radioGroup = root.findViewById(R.id.grp_radio);
        radioGroup.setOnCheckedChangeListener(this);
        root.findViewById(R.id.rad_download);
        root.findViewById(R.id.rad_email);

        emailGroup = root.findViewById(R.id.grp_email);
        emailText = root.findViewById(R.id.tv_email);

        mProgressbarHorizontal = root.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = root.findViewById(R.id.progressbar_text);

        // Pre-fill the email field with the user's account name if signed in
        if (MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.AUTHORIZATION) {
            // If the session cannot supply a username, the AuthException is ignored and the field
            // stays empty for the user to fill in.
            try {
                emailText.setText(MobileShopSession.getUsername(mActivity));
            } catch (AuthException ignored) {
            }
        }

        root.findViewById(R.id.btn_continue).setOnClickListener(this);

        // apply the initial visibility of the email group
        onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.tickeos_request_receipt_title);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the fragment to be hosted directly by an Activity.
        TrackerRegistry.getInstance().trackPageEvent((Activity) getContext(),
                getString(R.string.tickeos_tracking_view_receipt));
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Receipts can be requested without signing in; a session only affects whether the email
        // field is pre-filled.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Whenever any option other than the email button is checked, the email group is hidden.
        emailGroup.setVisibility(checkedId == R.id.rad_email ? View.VISIBLE : View.GONE);
    }

    /**
     * Performs the receipt request, depending on the user's choice. Either, the user
     * asks to download the receipt or to receive an email instead.
     *
     * @param v the view that was clicked
     */
    @Override
    public void onClick(View v) {
        Activity activity = getActivity();

        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        if (v.getId() == R.id.btn_continue) {
            ReceiptRequest request;

            if (radioGroup.getCheckedRadioButtonId() == R.id.rad_email) {
                String email = emailText.getText().toString();

                // Only emptiness is checked. Returning here happens before any progress indicator
                // is shown, so nothing has to be undone.
                if (email.isEmpty()) {
                    emailText.setError(getString(R.string.field_required));
                    return;
                }

                // The email constructor asks for delivery by mail, while the no-argument form
                // below is the download case.
                request = new ReceiptRequest(email);
            } else {
                request = new ReceiptRequest();
            }

            ReceiptItem receiptItem =
                    new ReceiptItem(ticketMeta.getPurchaseId(), ticketMeta.getCustomerCode());

            // Exactly one item is sent, identified by purchase ID and customer code.
            request.setItems(new ReceiptItem[]{receiptItem});

            // Both the dialog and the horizontal bar are shown here and hidden together in
            // onStopped.
            ProgressDialogs.show(getActivity());
            updateProgressBar(true, getString(R.string.tickeos_receipt_requesting_msg));

            ReceiptRequestCall receiptRequestCall =
                    new ReceiptRequestCall(getActivity(), request);

            new RequestTask<ReceiptResponse>(mActivity) {

                @Override
                protected final void onStopped() {
                    ReceiptFragment.this.updateProgressBar(false, "");
                    ProgressDialogs.dismiss(ReceiptFragment.this.getActivity());
                }

                @Override
                protected final void deliverResult(ReceiptResponse response) {
                    handleReceipt(response);
                }

            }.execute(receiptRequestCall);
        }
    }

    /**
     * Retrieves the receipt document URL and handles it: For receipt download the automatic
     * download manager is used. For both options (download and email) additional information are
     * shown.
     *
     * @param receiptResponse the response containing the receipt documents
     */
    protected final void handleReceipt(final ReceiptResponse receiptResponse) {
        List<ReceiptDocument> documents = receiptResponse.getDocuments();
        String extendedMessage = null;
        String receiptUrl = null;

        // With no documents, an error dialog is shown and tracked, and the method returns before
        // popping the back stack, so the user stays on this screen.
        if (documents.isEmpty()) {
            Activity activity = getActivity();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_unknown_error_occured)
                    .setNegativeButton(R.string.dialog_set, null)
                    .show();

            TrackerRegistry.getInstance().trackErrorEvent("global",
                    getString(R.string.error_unknown_error_occured));
            return;
        }

        // Only the first document is used; any further documents are ignored.
        ReceiptDocument receiptDocument = documents.get(0);
        extendedMessage = receiptDocument.getMessage();
        receiptUrl = receiptDocument.getUrl();

        // When the document has no URL, nothing is downloaded, but its message is still shown and
        // the screen is still closed.
        if (receiptUrl != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(receiptUrl));

            URL url = null;
            try {
                url = new URL(receiptUrl);
            } catch (MalformedURLException e) {
                LogCat.stackTrace("ReceiptFragment", e);
            }
            HtaccessTable htaccessTable = new HtaccessTable(getContext(),
                    DatabaseProvider.getInstance(getContext()));
            // Stored credentials are looked up by the receipt URL, and only the first match is
            // used.
            List<HtaccessEntry> entries = htaccessTable.findByUrl(url);
            if (!entries.isEmpty()) {
                HtaccessEntry entry = entries.get(0);
                String userpass = entry.getUsername() + ":" + entry.getPassword();
                // For username u and password p, the header becomes "Basic " plus the Base64 of
                // "u:p". NO_WRAP keeps a line break out of the header value.
                String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(),
                        Base64.NO_WRAP);
                request.addRequestHeader("Authorization", basicAuth);
            }

            // The server is asked to use the stored customer language, with "en" passed as the
            // fallback.
            request.addRequestHeader("Accept-Language", MobileShopPrefs.getDecryptedString(
                    getContext(), MobileShopPrefKey.CUSTOMER_LANGUAGE, "en"));

            DownloadManager downloadManager =
                    (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            // For example, a title of "My Receipt" and a purchase ID of "Shop123" give the file
            // name "My-Receipt123.pdf".
            request.setTitle(getText(R.string.tickeos_receipt_notification_title)
                    .toString().replace(" ", "-")
                    + ticketMeta.getPurchaseId().replace("Shop", "") + ".pdf");
            request.setMimeType("application/pdf");

            // The system notification stays visible after completion, so the user can open the PDF
            // from it.
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // getSystemService may return null, in which case the download is silently skipped.
            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }
        }

        if (extendedMessage != null) {
            Activity activity = getActivity();
            // The dialog is built on the activity, so it stays visible after this fragment is
            // popped below.
            new AlertDialog.Builder(activity)
                    .setMessage(extendedMessage)
                    .setPositiveButton(R.string.dialog_set, null)
                    .show();
        }

        // Runs after both the download and the message are handled, returning the user to the
        // previous screen.
        getFragmentManager().popBackStack();
    }
}
