/*
 * Shows a list of settings rows and a tappable info line. On view creation it asks AppSettings for
 * the top-level rows or, when the GROUPS argument names a group, for that group's rows. It then
 * registers itself on every row's item, so each change redraws the list through the adapter.
 * Tapping the info line cycles through four texts: app version, manifest version with service
 * hosts, build revision and date, and configured server with profile key. View references are
 * dropped in onDestroyView and the row list in onDestroy.
 */
package app.timetable;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.Collections;
import java.util.List;

public class SettingsFragment extends BaseTabFragment implements View.OnClickListener, AdjustmentItemListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Argument key whose value is a group key such as "search" or "notifications"; without it the
     * top-level screen is shown.
     */
    public static final String GROUPS_ARG = SettingsFragment.class.getName() + ".GROUPS";

    /**
     * Which info text is shown, from 0 to 3; onClick advances it modulo 4.
     */
    private int tabIndex = 0;
    private List<AdjustmentView> items = Collections.emptyList();
    private AdjustmentAdapter adapter;
    private ListView listView;
    private TextView infoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        String groups;
        if(args == null) {
            groups = null;
        }
        else {
            groups = args.getString(GROUPS_ARG);
        }

        if(groups == null) {
            this.setItems(AppSettings.getInstance().createSettingItems(this.getActivity(), this));
        }
        else {
            this.setItems(AppSettings.getInstance().createSettingItemsFor(this.getContext(), this, groups));
        }

        // Rows are already built and observed at this point; when isFinished() is true no layout
        // is inflated and null is returned.
        if(this.isFinished()) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        this.listView =  view.findViewById(R.id.list_adjustments);

        this.infoView = view.findViewById(R.id.tv_appinfo);

        // setItems ran while adapter was still null, so the new adapter starts from the full row
        // list without an invalidate.
        this.adapter = new AdjustmentAdapter(this.getActivity(), this.items);
        this.listView.setAdapter(this.adapter);
        this.infoView.setOnClickListener(this);
        this.infoView.setText(this.getInfoText());

        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // setItems and onItemChanged check adapter for null, so after this a late item change does
        // nothing.
        this.listView = null;
        this.adapter = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.items = null;
    }

    @Override
    public final CharSequence getFallbackTitle() {
        return this.getString(R.string.title_fragment_settings);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if(view.getId() == R.id.tv_appinfo) {
            // Example: from 3, (3 + 1) % 4 = 0, which brings back the version text.
            this.tabIndex = (this.tabIndex + 1) % 4;
            this.infoView.setText(this.getInfoText());
        }
    }

    /**
     * Registers this fragment on every setting item so any change refreshes the list. Views
     * without an AdjustmentItem, such as sections, are skipped.
     */
    private void setItems(List<AdjustmentView> items) {
        this.items = ListUtils.copy(items);

        for(AdjustmentView item: this.items) {
            AdjustmentItem settingItem = item.getItem();
            if(settingItem != null) {
                settingItem.registerObserver(this);
            }
        }

        if(this.adapter != null) {
            this.adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public final void onItemChanged(AdjustmentItem item) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Strips the 15-character suffix .svcnet.example: a.svcnet.example becomes a, and any other
     * host is returned unchanged.
     */
    private static String shortenHost(String host) {
        if(host.endsWith(".svcnet.example")) {
            host = host.substring(0, host.length() - 15);
        }

        return host;
    }

    /**
     * Joins the shortened host of each entry in ServiceConfig.HOSTS with ", ". A null entry is
     * shown as "null", and an entry without a parsable host is shown whole.
     */
    private static String getHostsLabel() {
        StringBuilder sb = new StringBuilder();
		boolean first = true;
        for(String url : ServiceConfig.HOSTS) {
            if(url == null) {
                url = "null";
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if(host == null) {
                host = url;
            }


            if (!first) {
                sb.append(", ");
            }

            host = shortenHost(host);
            sb.append(host);

            first = false;
        }

        return sb.toString();
    }

    private CharSequence getInfoText() {
        String info;
        switch(this.tabIndex) {
            case 0: {
                info = this.getString(R.string.app_name_inapp);
                AppInfo.getInstance();

                info += " " + AppInfo.getVersionName();
                break;
            }
            case 1: {
                info = "Manifest " + ResourceCache.getInstance().getManifestVersion() + " - " + SettingsFragment.getHostsLabel();
                break;
            }
            case 2: {
                info = "Build " + this.getString(R.string.fahrinfo_revision) + " - " + this.getString(R.string.fahrinfo_build_date);
                break;
            }
            case 3: {
                String host = AppPreferences.getInstance().getConfig()
						.getServiceConfig().getServerUrl();

				if(host == null) {
                    host = "null";
                }
                else {
                    Uri uri = Uri.parse(host);
                    String hostname = uri.getHost();
                    if (hostname == null) {
                        hostname = host;
                    }

                    host = SettingsFragment.shortenHost(hostname);
                }

                // Profile keys longer than 15 characters are cut to their first 15.
                String profile = DefaultConfig.profileKey;
                if(profile == null) {
                    profile = "null";
                }
                else if(profile.length() > 15) {
                    profile = profile.substring(0, 15);
                }

                info = host + " - " + profile;
				break;
            }
            default: {
                // An out-of-range index is reset and the text rebuilt for case 0; the recursion
                // stops there, and the cast holds because case 0 builds a String.
                this.tabIndex = 0;
                info = (String)this.getInfoText();
            }
        }

        return info;
    }

}
