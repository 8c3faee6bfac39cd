/*
 * Builds an options screen from a raw JSON array, turning each entry into an option item subclass
 * chosen by its "type" string. The items are loaded once in onCreate. refreshList then rebinds
 * them to the current activity and fragment, updates them and filters them into the shown list
 * that the inner adapter draws. Session listener callbacks, permission results, fingerprint
 * confirmation and every resume all lead back to refreshList. Taps go to the shown item's onAction
 * with this fragment, and that method can call back into login, logout, permission or fingerprint
 * helpers here.
 */
package de.rendavia.mticket.options;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.timetable.R;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.login.LoginFragment;
import de.rendavia.mticket.fragment.login.purchase.FingerprintAuthDialog;
import de.rendavia.mticket.fragment.login.purchase.FingerprintAuthListener;
import de.rendavia.mticket.options.items.BackendOptionItem;
import de.rendavia.mticket.options.items.BaseOptionItem;
import de.rendavia.mticket.options.items.CredentialsChangeOptionItem;
import de.rendavia.mticket.options.items.CustomerCreditOptionItem;
import de.rendavia.mticket.options.items.CustomerDataOptionItem;
import de.rendavia.mticket.options.items.FingerprintOptionItem;
import de.rendavia.mticket.options.items.GeolocationOptionItem;
import de.rendavia.mticket.options.items.LinkExternalEntitlementOptionItem;
import de.rendavia.mticket.options.items.LoginOptionItem;
import de.rendavia.mticket.options.items.PaymentOptionItem;
import de.rendavia.mticket.options.items.PrefillCustomerDataAtUnregisteredPurchaseOptionItem;
import de.rendavia.mticket.options.items.TConnectClientsOptionItem;
import de.rendavia.mticket.options.items.WebViewOptionItem;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.sharedprefs.OnSessionChangedListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of option items read from R.raw.info_options: each entry's "type" names its item class.
 * The list shows the items that fit the session and the backend; a tap runs the item's action.
 */
public abstract class BaseOptionFragment extends TickeosBaseFragment implements AdapterView.OnItemClickListener,
        FingerprintAuthListener, OnSessionChangedListener {

    private static final String TAG = "BaseOptionFragment";
    /**
     * The request code that lets onRequestPermissionsResult tell this fragment's own permission
     * requests apart from others.
     */
    private static final int REQUEST_PERMISSIONS = 41;

    /**
     * Maps each "type" string in the options JSON to the class Gson fills for that entry; a type
     * missing here is skipped with a warning.
     */
    private static final Map<String, Class<? extends BaseOptionItem>> ITEM_TYPES = new HashMap<>();

    static {
        ITEM_TYPES.put("login", LoginOptionItem.class);
        ITEM_TYPES.put("customer_data", CustomerDataOptionItem.class);
        ITEM_TYPES.put("credentials", CredentialsChangeOptionItem.class);
        ITEM_TYPES.put("customer_credit", CustomerCreditOptionItem.class);
        ITEM_TYPES.put("payment", PaymentOptionItem.class);
        ITEM_TYPES.put("tconnect_clients", TConnectClientsOptionItem.class);
        ITEM_TYPES.put("link_external_entitlement", LinkExternalEntitlementOptionItem.class);
        ITEM_TYPES.put("fingerprint", FingerprintOptionItem.class);
        ITEM_TYPES.put("geolocation", GeolocationOptionItem.class);
        ITEM_TYPES.put("prefill_customer_data", PrefillCustomerDataAtUnregisteredPurchaseOptionItem.class);
        ITEM_TYPES.put("backend", BackendOptionItem.class);
        ITEM_TYPES.put("webview", WebViewOptionItem.class);
    }

    /**
     * Every parsed item in file order, loaded once per fragment instance and reused on each
     * refresh.
     */
    private final List<BaseOptionItem> allItems = new ArrayList<>();
    /**
     * The filtered subset the adapter shows; list positions in taps and rows index into this list,
     * so it must only change inside refreshList, which notifies the adapter afterwards.
     */
    private final List<BaseOptionItem> shownItems = new ArrayList<>();
    private OptionAdapter adapter;

    /**
     * The items of the options list, in its order; entries of unknown type are left out.
     */
    static List<BaseOptionItem> loadItems(Resources resources) {
        List<BaseOptionItem> items = new ArrayList<>();
        // try-with-resources closes the raw stream whether parsing ends normally or by exception.
        try (InputStream in = resources.openRawResource(R.raw.info_options)) {
            JsonArray entries = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement entry : entries) {
                // Looks up the entry's "type" value in ITEM_TYPES; for example "payment" gives
                // PaymentOptionItem.
                Class<? extends BaseOptionItem> type = ITEM_TYPES.get(entry.getAsJsonObject().get("type").getAsString());
                if (type != null) {
                    // Gson fills the whole entry into the chosen subclass, so the entry's other
                    // fields become that item's fields.
                    items.add(GsonProvider.getGson().fromJson(entry, type));
                } else {
                    LogCat.w(TAG, "loadItems: unknown option " + entry);
                }
            }
        } catch (IOException e) {
            // On a read failure the error is logged and the items parsed so far are returned,
            // which can leave the list short or empty.
            LogCat.e(TAG, "loadItems: " + e);
        }
        return items;
    }

    /**
     * Whether the item belongs on the list: visible for the session's auth type, its licence active
     * and, when it names a required backend, that backend is the active one.
     */
    static boolean isShown(BaseOptionItem item, MobileShopAuthType authType, Backend backend) {
        // Both checks must pass; a false from either hides the item whatever its required backend.
        if (!item.isVisible(authType) || !item.isRequiredLicenceActive(backend)) {
            return false;
        }
        // A null required backend means any backend will do; otherwise the name must equal the
        // active backend's key exactly, e.g. required "abc" with active key "abd" hides the item.
        return item.getRequiredBackend() == null || item.getRequiredBackend().equals(backend.getKey());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, so the options file is not read again on later resumes.
        allItems.addAll(loadItems(getResources()));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tickeos_fragment_options, container, false);
        // Fills the progress bar fields inherited from the base fragment from this layout.
        mProgressbarHorizontal = (RelativeLayout) root.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) root.findViewById(R.id.progressbar_text);
        ListView list = (ListView) root.findViewById(R.id.listview);
        // The adapter exists only once the view is created; refreshList checks for it and does
        // nothing before then.
        adapter = new OptionAdapter(inflater);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so login and logout callbacks refresh the
        // list only while the fragment is started.
        MobileShopSession.addSessionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so state changed on another screen, such as after the
        // login screen, shows on return.
        refreshList();
    }

    @Override
    public void onStop() {
        MobileShopSession.removeSessionListener(this);
        super.onStop();
    }

    /**
     * Reloads every item's state and shows the items that fit the session and backend now.
     */
    public void refreshList() {
        // Returns early before attach or before onCreateView, when there is no activity or no
        // adapter yet.
        if (getActivity() == null || adapter == null) {
            return;
        }
        // The auth type is read once and used for every item in this pass.
        MobileShopAuthType authType = MobileShopSession.getAuthType(getActivity());
        Backend backend = BackendManager.getInstance();
        shownItems.clear();
        for (BaseOptionItem item : allItems) {
            // Context and fragment are set before update and isShown because item methods use
            // them; for example the link-entitlement item's isVisible reads getContext().
            item.setContext(getActivity());
            item.setOptionFragment(this);
            item.resolveTextAndInfo(getResources());
            // Each item refreshes its own state before the filter decides whether it is shown.
            item.update();
            if (isShown(item, authType, backend)) {
                shownItems.add(item);
            }
        }
        // Tells the ListView that shownItems changed so rows are redrawn from the new list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the adapter, which reads shownItems, so it indexes the same
        // list.
        shownItems.get(position).onAction(this);
    }

    /**
     * Turns on the fingerprint confirmation of purchases once a fingerprint has been accepted.
     */
    public void enableFingerprint() {
        // This fragment is the dialog's listener, so a recognised fingerprint arrives in
        // onAuthenticated.
        new FingerprintAuthDialog(getActivity(), this).show();
    }

    @Override
    public void onAuthenticated(FingerprintAuthDialog dialog) {
        dialog.dismiss();
        // Stores the confirmation setting as on, then refreshes so the fingerprint row shows its
        // new state.
        MobileShopPrefs.putBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true);
        refreshList();
    }

    public void requestPermissions(String[] permissions) {
        // Sends the request with this fragment's own request code so the result comes back here.
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Refreshes whether or not the permissions were granted; items read the outcome
            // themselves in update.
            refreshList();
        } else {
            // Results for other request codes go to the base implementation.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void loginUser() {
        // Shows the login screen through the app's fragment manager; the list refreshes on return
        // through onResume and the login callback.
        getEosFragmentManager().showFragment(new LoginFragment(), "LoginFragment");
    }

    /**
     * Logs out at the backend; the list follows once the session has ended.
     */
    public void logoutUser() {
        MobileShopSession.logoutRemote(getActivity());
    }

    @Override
    public void onUserLoggedIn() {
        refreshList();
    }

    @Override
    public void onUserLoggedOut() {
        refreshList();
    }

    private final class OptionAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        OptionAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return shownItems.size();
        }

        @Override
        public Object getItem(int position) {
            return shownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, since the items carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, so every view in it must be set
            // again below.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.tickeos_row_option, parent, false);
            BaseOptionItem item = shownItems.get(position);
            ((TextView) row.findViewById(R.id.option_text)).setText(item.getText());
            TextView info = (TextView) row.findViewById(R.id.option_info);
            info.setText(item.getInfo());
            // The info line is hidden when it is null or empty, so a recycled row does not keep an
            // earlier item's text.
            info.setVisibility(item.getInfo() != null && item.getInfo().length() > 0 ? View.VISIBLE : View.GONE);
            ImageView icon = (ImageView) row.findViewById(R.id.option_icon);
            // An item without an icon clears the drawable, so a recycled row's old icon is not
            // shown.
            icon.setImageDrawable(item.hasIcon() ? item.getIconDrawable() : null);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.option_checkbox);
            // CHECK_NONE hides the checkbox; any other state shows it, and it is ticked only for
            // CHECK_CHECKED.
            checkBox.setVisibility(item.getCheckboxState() == BaseOptionItem.CHECK_NONE ? View.GONE : View.VISIBLE);
            checkBox.setChecked(item.getCheckboxState() == BaseOptionItem.CHECK_CHECKED);
            return row;
        }
    }
}
