/*
 * Shows one stored ticket full-screen and keeps it current while the window has focus. startTicket
 * checks the ticket's metadata and starts the activity with the id in the "ticket" extra. onCreate
 * loads the metadata, ticket and template, checks the signature when required, picks a layout and
 * binds the header and pager. Window focus starts or stops a timer that rebinds both views at each
 * period boundary, and loadTemplateColor supplies the colour for the current calendar week on each
 * bind. The fields ticketMeta, ticket and ticketInfo are set once in onCreate and read by every
 * later callback.
 */
package de.rendavia.mticket.ticket;

import app.timetable.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;


import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.crypto.AesCipher;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.TicketNotFoundException;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.helper.TicketSignatureVerifier;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.io.StreamUtil;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.model.ticket.WeekColor;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.ticket.storage.TicketPeer;
import de.rendavia.mticket.tracking.TrackerRegistry;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for displaying tickets.
 */
public class TickeosTicketActivity extends AppCompatActivity implements View.OnClickListener
{

    private static int windowFocusCount = 0;
    private String ticketId;
    private Ticket ticket;
    private TicketTemplate ticketInfo;
    BaseTicketMeta ticketMeta;
    private ImageView nfcLogo;
    private TicketHeaderView headerView;
    private TicketPager pager;
    /**
     * Set by scheduleRefresh to the next period begin plus 500 ms; onStart compares it with server
     * time to catch a boundary that passed while the activity was stopped.
     */
    private Date nextPeriodDate;

    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);

    /**
     * Created anew by each scheduleRefresh and set to null when focus is lost, so a non-null value
     * means a refresh callback may be pending.
     */
    Handler handler;

    private Runnable refreshRunnable;

    /**
     * Static method for starting the ticket activity with a given ticket id.
     *
     * @param context
     *            Application context.
     * @param ticketId
     *            Id of the ticket to be displayed.
     * @throws TicketNotFoundException
     *             if no ticket with a template exists for the given id.
     */
    public static void startTicket(Context context, String ticketId) throws TicketNotFoundException
    {
        // Only tickets with metadata and a template are launched; onCreate repeats its own lookups
        // and finishes quietly if they fail.
        TicketMetaTable table = new TicketMetaTable(context, DatabaseProvider.getInstance(context));
        BaseTicketMeta ticketMeta = table.getTicketMeta(ticketId);
        if (ticketMeta == null || !ticketMeta.hasTemplate())
        {
            throw new TicketNotFoundException(ticketId);
        }

        Intent intent = new Intent(context, TickeosTicketActivity.class);
        // With this flag, any activities stacked above an existing instance of this activity in
        // the task are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The key must match the one onCreate reads; onCreate throws if it is absent.
        intent.putExtra("ticket", ticketId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        TickeosLibraryManager.init(this);

        // The theme has to be set before super.onCreate so that it applies to the views inflated
        // later.
        setTheme(KeyboardUtil.getThemeResource(this));
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        if (!extras.containsKey("ticket"))
        {
            throw new RuntimeException("No ticket_id found. You have to provide this argument here.");
        }
        ticketId = extras.getString("ticket");

        Context context = getApplicationContext();
        // On a missing row the activity finishes and returns at once, so none of the code below
        // runs with null fields.
        ticketMeta = new TicketMetaTable(context, DatabaseProvider.getInstance(context)).getTicketMeta(ticketId);
        if (ticketMeta == null)
        {
            LogCat.e("TickeosTicketActivity", "onCreate() " + "TicketId " + ticketId + " not found in Table ticket_meta");
            finish();
            return;
        }

        // The ticket is looked up with the key held by BackendManager; a null result also ends the
        // activity.
        ticket = new TicketPeer(context, DatabaseProvider.getInstance(context)).findTicket(ticketId, BackendManager.getInstance().getKey());
        if (ticket == null)
        {
            LogCat.e("TickeosTicketActivity", "TicketId " + ticketId + " not found in Table ticket");
            finish();
            return;
        }

        ticketInfo = ticket.getTicketTemplate();

        long versiondate = MobileShopPrefs.getLong(this, MobileShopPrefKey.TICKEOS_VERSION_DATE, 0L);
        // This value serves as a switch-over timestamp: once server time reaches it, the signature
        // is checked for every ticket.
        long ticketPGPverificationFeatureDate = BackendManager.getInstance().getMaxAgeMillis();

        // A value of 0 or less never forces the check, which leaves hasSignatureSet as the only
        // trigger.
        boolean isGreaterThan = (ticketPGPverificationFeatureDate > 0 && (ServerTime.getServerTimeMillis(this) >= ticketPGPverificationFeatureDate));
        // True only when the template signature, certificate and template are all present.
        boolean hasSignatureSet = ticket.getTemplateSignature() != null && ticket.getCertificate() != null && ticket.getTemplate() != null;

        if (isGreaterThan || hasSignatureSet)
        {
            TicketSignatureVerifier verifier = new TicketSignatureVerifier(getApplicationContext());
            boolean signatureValid = verifier.verify(ticket, ticketMeta, ticketInfo);

            if (!signatureValid)
            {
                // On an invalid signature the dialog cannot be dismissed except through its
                // button, which finishes the activity. The error is tracked and a fresh download
                // of this one ticket is requested, while setup below still builds the views behind
                // the dialog.
                AlertDialog.Builder builder = ErrorDialog.buildErrorDialogWithResId(this, R.string.error_ticket_signature_invalid);
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.dialog_set, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });

                builder.create().show();

                TrackerRegistry.getInstance().trackErrorEvent("global", getString(R.string.error_ticket_signature_invalid));

                ArrayList<String> ticketIds = new ArrayList<String>(1);
                ticketIds.add(ticketId);
                TickeosLibraryManager.downloadTickets(this, ticketIds);
            }
        }

        // Both layouts must contain the header and pager ids used below, because only the toolbar
        // is null-checked.
        if ("vdv".equals(ticketInfo.getLayout().getType()))
        {
            setContentView(R.layout.tickeos_ticket_activity_vdv);
        }
        else
        {
            setContentView(R.layout.tickeos_ticket_activity);
        }

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.tickeos_toolbar);
        // The same three conditions make the receipt menu item visible, so the action bar is shown
        // only when there is something in it.
        boolean showAction = false;
        if (!ticketMeta.isExternalEntitlement())
        {
            if (BackendManager.getInstance().supportsReceipts() && ticketMeta.getPurchaseId() != null)
            {
                showAction = true;
            }
            else
            {
                BackendManager.getInstance();
            }
        }

        if (actionBarToolbar != null)
        {
            setSupportActionBar(actionBarToolbar);
            if (showAction)
            {
                getSupportActionBar().show();
            }
            else
            {
                getSupportActionBar().hide();
            }
        }

        headerView = (TicketHeaderView) findViewById(R.id.tickeos_ticket_header);
        pager = (TicketPager) findViewById(R.id.tickeos_ticket_pager);

        if (ticketInfo != null && ticketInfo.getLayout() != null)
        {
            // For the "ipsi" layout the template adjusts itself, and addRule(BELOW, 0) clears the
            // rule that places the pager under the header.
            if ("ipsi".equals(ticketInfo.getLayout().getType()))
            {
                ticketInfo.getLayout().adjustLayout();
                ((RelativeLayout.LayoutParams) pager.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);

            }

            // a compact header no longer places the pager below it
            if (ticketInfo.getLayout().getHeader() != null)
            {
                if (ticketInfo.getLayout().getHeader().isCompact())
                {
                    ((RelativeLayout.LayoutParams) pager.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                }
            }
        }

        // bind builds the renderer and calls refreshContent; it must run before any refreshViews
        // call, which uses the header's renderer directly.
        headerView.bind(ticketMeta, ticketInfo);

        pager.setActivity(this);
        // The colour is null when there is no colour file or no entry for this week.
        pager.bindTicket(this, ticket, loadTemplateColor());

        nfcLogo = (ImageView) findViewById(R.id.tickeos_ticket_nfc_logo);
    }

    @Override
    protected void onDestroy()
    {
        // headerView is null if onCreate finished early. release() frees the dynamic views, such
        // as the gyroscope view, that the header created.
        if (headerView != null)
        {
            headerView.release();
        }

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        windowFocusCount++;

        if (hasFocus)
        {
            // The refresh timer runs only while the window has focus; losing focus removes the
            // pending callback and drops the handler.
            scheduleRefresh(); // restart refresh timer
        }
        else
        {
            if (handler != null)
            {
                handler.removeCallbacks(refreshRunnable); // stop refresh timer
                handler = null;
            }
        }
    }

    /**
     * Loads the color assigned to the current calendar week.
     *
     * @return A {@link String} representation of the color, or null if none is available.
     */
    private String loadTemplateColor()
    {
        InputStream fis = null;
        try
        {
            // The path is supplied by TicketSyncService; a missing file is the normal "no colours"
            // case.
            fis = new FileInputStream(TicketSyncService.getTicketTemplateColorFile(this));
        }
        catch (FileNotFoundException e)
        {
            // no color file available
        }

        if (fis == null)
        {
            return null;
        }

        String json = null;
        try
        {
            // The file holds AES-encrypted, gzipped JSON: it is decrypted with the key from
            // createKey and then unzipped to a string. An IOException leaves json null, Gson then
            // returns null and the method returns null.
            byte[] retrievedData = AesCipher.decrypt(StreamUtil.readAll(fis), AesCipher.createKey());
            json = AesCipher.gunzip(retrievedData);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
                // not closable, nothing left to do
            }
        }

        // The anonymous TypeToken subclass keeps the generic type ArrayList<WeekColor>, so Gson
        // can build a typed list.
        Type listType = new TypeToken<ArrayList<WeekColor>>()
        {
        }.getType();
        List<WeekColor> weekColors = GsonProvider.getGson().fromJson(json, listType);

        // Monday as the first day and at least four days in the first week give ISO 8601 week
        // numbers.
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTimeInMillis(ServerTime.getServerTimeMillis(this));
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        int year = cal.get(Calendar.YEAR);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        // YEAR is the calendar year, but an ISO week can belong to the neighbouring year. A
        // late-December day in week 1 counts towards next year. If January 1 is a Friday, January
        // 1 to 3 fall in the last week of the previous year, so the year is decremented.
        if (week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER)
        {
            year++;
        }
        else if (week >= 52 && cal.get(Calendar.MONTH) == Calendar.JANUARY)
        {
            year--;
        }

        String color = null;
        // no colors parsed --> return null
        if (weekColors != null)
        {
            // The first entry matching both year and week wins; later duplicates are ignored.
            for (WeekColor weekColor : weekColors)
            {
                if (weekColor.getYear() == year && weekColor.getWeek() == week)
                {
                    color = weekColor.getColor();
                    break;
                }
            }
        }

        return color;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // This catches a period boundary missed while stopped; the timer itself is restarted by
        // onWindowFocusChanged.
        if (nextPeriodDate != null && nextPeriodDate.getTime() < ServerTime.getServerTimeMillis(this))
        {
            refreshViews();
        }
    }

    @Override
    protected void onStop()
    {
        BackendManager.getInstance();

        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The expiry dialog is built again on every resume while the template stays expired, and
        // its button finishes the activity.
        if (ticketMeta.isTemplateExpired(this))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.ticket_expired).setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });

            builder.create().show();
        }

        BackendManager.getInstance();

        BackendManager.getInstance();
    }

    @Override
    protected void onPause()
    {
        BackendManager.getInstance();

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // A value of -1 means no override, so the window goes back to the system brightness and
        // the full brightness set by a tap does not outlast the screen.
        attrs.screenBrightness = -1f; // Reset the brightness
        getWindow().setAttributes(attrs);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false for external entitlements means no options menu is shown.
        if (!ticketMeta.isExternalEntitlement())
        {
            getMenuInflater().inflate(R.menu.ticket_actions, menu);

            MenuItem requestReceiptMenuItem = menu.findItem(R.id.action_request_receipt);
            if (requestReceiptMenuItem != null)
            {
                // visible = backend supports receipts and ticket has purchase id
                boolean visible = BackendManager.getInstance().supportsReceipts() && ticketMeta.getPurchaseId() != null;
                requestReceiptMenuItem.setVisible(visible);
            }

            MenuItem buyAgainMenuItem = menu.findItem(R.id.action_buy_again);
            if (buyAgainMenuItem != null)
            {
                BackendManager.getInstance();
                // Buy-again is always hidden here, whatever the backend reports.
                buyAgainMenuItem.setVisible(false);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Respond to the Up button/menu item
        if (id == android.R.id.home)
        {
            // The Up arrow acts exactly like Back.
            onBackPressed();

            return true;
        }
        if (id == R.id.action_request_receipt)
        {
            // request a receipt for the currently displayed purchase
            String purchaseId = this.ticketMeta.getPurchaseId();
            launchIntent(new TickeosIntentBuilder().requestReceipt(purchaseId));
            return true;
        }
        else if (id == R.id.action_buy_again)
        {
            // call purchase again - using the currently displayed purchase
            CartProduct productParameters = this.ticketMeta.getParameters();
            launchIntent(new TickeosIntentBuilder().privShowProduct(productParameters, "rebuy_ticket"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchIntent(TickeosIntentBuilder intentBuilder)
    {
        // The target screen replaces this one: CLEAR_TOP together with finish() removes the ticket
        // from the back stack.
        Intent intent = intentBuilder.create(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // Each tap on a WebView toggles brightness. After a reset the value is -1, so the first
        // tap sets 1.0 and the second sets -1 again.
        if (v instanceof WebView)
        {
            BackendManager.getInstance();

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            if (attrs.screenBrightness > 0)
            {
                attrs.screenBrightness = -1f; // Reset the brightness
            }
            else
            {
                attrs.screenBrightness = 1.0f; // Set brightness to full
            }
            getWindow().setAttributes(attrs);
        }
    }

    final void refreshViews()
    {
        // Reloading the colour here lets a week change during display pick up the new week's
        // colour.
        headerView.refreshContent();
        pager.bindTicket(this, ticket, loadTemplateColor());
    }

    protected final void scheduleRefresh()
    {
        // Once the template has expired, nothing is scheduled, and onResume's dialog handles the
        // rest.
        if (!ticketMeta.isTemplateExpired(this))
        {
            // refresh half a second after the next period begins
            TicketHeader header = ticketInfo.getLayout().getHeader();
            // The 500 ms margin makes the refresh run just after the boundary: a period starting
            // at time T is refreshed at T+500.
            long nextPeriod = ticketMeta.getNextPeriodBegin(this, header.getPeriodOffset(), true) + 500L;
            nextPeriodDate = new Date(nextPeriod);
            // If that moment has already passed, no timer is posted and onStart refreshes on the
            // next start.
            if (nextPeriodDate.getTime() > ServerTime.getServerTimeMillis(this))
            {
                long delayTime = nextPeriodDate.getTime() - ServerTime.getServerTimeMillis(this);

                handler = new Handler();

                refreshRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each run either finishes the expired ticket or refreshes and schedules
                        // the next boundary, chaining one callback per period.
                        if (ticketMeta.isTemplateExpired(TickeosTicketActivity.this))
                        {
                            handler.removeCallbacks(this);
                            finish();
                        }
                        else
                        {
                            refreshViews();
                            scheduleRefresh();
                        }
                    }
                };
                handler.postDelayed(refreshRunnable, delayTime);
            }
        }
    }

}
