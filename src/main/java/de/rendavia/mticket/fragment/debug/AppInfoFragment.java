/*
 * Builds a plain-text report of app, build, backend, device, server time and locale details, shows
 * it in one text view and lets a button pass the same text to an email chooser. onCreateView calls
 * buildInfo once and keeps the result in appInfoText, so onClick sends exactly what was displayed.
 * buildInfo reads string resources, the backend singleton, device and time helpers and payment
 * preferences, and takes its manifest sync line from buildLastManifestSyncInfo.
 */
package de.rendavia.mticket.fragment.debug;

import app.timetable.R;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.payment.PaymentPreferenceHolder;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPreferences;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.util.AppInfoUtils;
import de.rendavia.mticket.device.DeviceInfo;
import de.rendavia.mticket.listener.Listener;
import de.rendavia.mticket.listener.ListenerRegistry;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * {@link AppInfoFragment} show some app information
 */
public class AppInfoFragment extends TickeosBaseFragment implements View.OnClickListener, Listener {

    private TextView versionView;
    private Button sendButton;
    /**
     * Set only in onCreateView; onClick reads it, so it stays null until the view has been
     * created.
     */
    private String appInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_app_info, container, false);
        final TextView appName = (TextView) view.findViewById(R.id.tickeos_app_info_version);
        versionView = appName;
        Button sendMail = (Button) view.findViewById(R.id.btn_send);
        sendButton = sendMail;
        sendMail.setOnClickListener(this);
        appInfoText = buildInfo();
        appName.setText(appInfoText);

        return view;
    }

    /**
     * Sections are appended in a fixed order, each line ending in a newline and groups split by
     * blank lines; this order is the order of both the displayed report and the email.
     */
    private String buildInfo() {
        final Backend backend = BackendManager.getInstance();
        // AppName and AppVersion
        final StringBuilder debugInfoBuilder = new StringBuilder();
        debugInfoBuilder.append(AppInfoUtils.getAppName(getActivity()))
                .append(" ")
                .append("release")
                .append(" ")
                .append(AppInfoUtils.getAppVersion(getActivity())).append("\n");

        // Additional meta information
        debugInfoBuilder.append("Branch ").append(getActivity().getString(R.string.tickeos_branch_mticket)).append("\n");
        debugInfoBuilder.append("Revision ").append(getActivity().getString(R.string.tickeos_revision_mticket)).append(" - ").append(getActivity().getString(R.string.tickeos_commithash_mticket)).append("\n");

        // Build date
        Date buildDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            buildDate = sdf.parse(getActivity().getString(R.string.tickeos_build_date));
        } catch (final ParseException e) {
            // An unparsable build date falls back to Date(0), the epoch, so the build date line
            // still appears; the parse error is only logged.
            buildDate = new Date(0);
            LogCat.e("AppInfoFragment", "onCreateView Date ParseException" + e.getMessage());
        }
        // The date is shown as a medium date and short time in the device locale, so its format
        // varies between devices.
        debugInfoBuilder.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(buildDate)).append("\n");

        // PackageName
        debugInfoBuilder.append(getContext().getPackageName()).append("\n\n")
                // URL
                .append(backend.getBaseUrl()).append("\n")
                // Environment
                .append(backend.getEnvironmentName()).append(" ").append(Backend.getVersion()).append("\n\n")
                // BuildType and API version
                .append(Backend.getBuildType()).append(" ").append(Backend.getApiVersion()).append("\n")
                // Protocol
                .append(Backend.getProtocol()).append("\n")
                // DeviceIdentifier
                .append(DeviceInfo.getDeviceId(getContext())).append("\n\n")
                // ServerTimeOffset
                .append("ServerTimeOffset: ");

        final long timeOffset = ServerTime.getServerTimeOffset(getContext());
        // Splits the absolute offset into days, hours, minutes and seconds, each taken modulo the
        // next larger unit: 90,061,000 ms gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and
        // 90061 % 60 = 1 second, printed as 01d:01h:01m:01s. A fixed locale keeps the digit
        // formatting independent of the device setting.
        String serverTimeDiffString = String.format(Locale.GERMANY, "%02dd:%02dh:%02dm:%02ds"
                , TimeUnit.MILLISECONDS.toDays(Math.abs(timeOffset)),
                TimeUnit.MILLISECONDS.toHours(Math.abs(timeOffset)) % TimeUnit.DAYS.toHours(1),
                TimeUnit.MILLISECONDS.toMinutes(Math.abs(timeOffset)) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(Math.abs(timeOffset)) % TimeUnit.MINUTES.toSeconds(1));
        // Only a strictly positive offset gets a plus; zero and negative offsets both get a minus,
        // so a zero offset prints as -00d:00h:00m:00s.
        debugInfoBuilder.append(timeOffset > 0 ? "+" + serverTimeDiffString : "-" + serverTimeDiffString)
                .append("\n\n")
                // Cart life time
                .append("CartProductLifeTime: ");
        BackendManager.getInstance();
        // The cart lifetime line prints the constant 86400, not a value read from the backend.
        debugInfoBuilder.append(86400L + " Seconds").append("\n")
                // Last Manifest Sync
                .append("LastManifestSync: ").append(buildLastManifestSyncInfo()).append("\n")
                .append("Device-Identifier: ");
        BackendManager.getInstance();
        // The default payment further down is appended through append(Object), which uses
        // String.valueOf, so a missing default prints as null rather than failing.
        debugInfoBuilder.append("").append("\n\n")
                // Payment Locale Id
                .append("Locale Payment Id: ")
                .append((new PaymentPreferenceHolder(new QuickCheckoutPreferences(getContext())).getDefaultPayment()))
                .append("\n\n")
                // Locale in Preferences
                .append("Locales in Preferences: ")
                .append(LocaleListCompat.getDefault().toLanguageTags())
                .append("\n")
                // Locale in Configuration
                .append("Locales in Configuration: ")
                .append(ConfigurationCompat.getLocales(getResources().getConfiguration()).toLanguageTags())
                .append("\n")
                // Default
                .append("Default Locale: ");

        Locale defaultLocale = getResources().getConfiguration().locale;
        // toLanguageTag exists only from API 21, so older devices show just the language code,
        // e.g. de instead of de-DE.
        debugInfoBuilder.append(Build.VERSION.SDK_INT >= 21 ? defaultLocale.toLanguageTag() : defaultLocale.getLanguage());

        return debugInfoBuilder.toString();
    }

    /**
     * Sends the stored report through ACTION_SEND; the message/rfc822 type narrows the chooser to
     * apps handling email-style messages, and the chooser title reuses the send button string.
     */
    @Override
    public void onClick(final View v) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppInfoUtils.getAppName(getActivity()) + " Version");
        emailIntent.putExtra(Intent.EXTRA_TEXT, appInfoText);
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.btn_send)));
    }

    /**
     * Treats the stored sync time as SystemClock.uptimeMillis based and shifts it to wall-clock
     * time by adding the current wall-uptime difference. No stored sync (-1) keeps "-".
     */
    private String buildLastManifestSyncInfo() {
        // The bracketed duration comes from this fixed value, not from the stored sync time: 20 *
        // 60 * 1000 = 1,200,000 ms gives 0 hours and 20 - 0 = 20 minutes, so the suffix always
        // reads (00h:20m).
        long lastManifestSync = 20 * 60 * 1000;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Stays "-" when the converted sync time is zero or negative or the lookup throws; any
        // exception is logged and otherwise swallowed.
        String lastSyncDateAsString = "-";
        try {
            long lastSyncTime = ServerTime.toWallClock(ServerTime.getLastManifestSync(getContext()));
            if (lastSyncTime > 0) {
                lastSyncDateAsString = sdf.format(new Date(lastSyncTime));
            }
        } catch (Exception e) {
            LogCat.e("AppInfoFragment", "onCreateView Date ParseException" + e.getMessage());
        }

        // The space separates date and duration, giving for example "- (00h:20m)" when the sync
        // time is not positive.
        lastSyncDateAsString += " ";

        long dateFormat = Math.abs(lastManifestSync);
        String dateFormatHuman = String.format(Locale.GERMANY, "%02dh:%02dm"
                , TimeUnit.MILLISECONDS.toHours(dateFormat),
                TimeUnit.MILLISECONDS.toMinutes(dateFormat) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(dateFormat)));
        lastSyncDateAsString += "(" + dateFormatHuman + ")";

        return lastSyncDateAsString;
    }

    @Override
    public void onStop() {
        // Unregisters this fragment from the listener registry before the superclass handles the
        // stop.
        ListenerRegistry.getInstance(getContext()).removeListener(this);
        super.onStop();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
