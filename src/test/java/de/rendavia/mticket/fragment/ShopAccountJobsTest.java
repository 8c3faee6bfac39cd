/*
 * Tests of login, registration, payment methods and purchases through the shop's screens, each
 * opened as a host does: a TickeosLibrary call on a plain Activity, whose started intent is
 * replayed into a shop activity. Before each test a StubHosts instance starts, launch messages are
 * dropped from its data, the manifest sync runs once and the session is signed out. After each
 * test pending services run, the session is signed out and the stubs close. Helpers read and tap
 * texts on the topmost showing dialog or else the shop screen, settling after each tap so the next
 * lookup sees the result; assertions check both shown texts and the orders StubHosts recorded.
 */
package de.rendavia.mticket.fragment;

import static de.allavan.uptrade.android.fahrinfo.StubHosts.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import app.timetable.R;
import de.allavan.uptrade.android.fahrinfo.StubHosts;
import de.allavan.uptrade.android.fahrinfo.mobileshop.MobileShopSimpleProductData;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.request.logout.LogoutRequest;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

/**
 * The shop's account and purchase jobs as the host starts them (TickeosLibrary's screens), against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAccountJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubHosts hosts;
    private Activity host;
    /**
     * Set by open() and replaced by each later open(); null until the first one.
     */
    private TickeosActivity shop;

    @Before
    public void startStubs() throws Exception {
        hosts = new StubHosts(context);
        // these jobs' screens open without the stand-in's launch message in the way
        hosts.shop.getData().getAsJsonArray("messages").asList()
                .removeIf(message -> "fullscreen_launch".equals(message.getAsJsonObject().get("type").getAsString()));
        // the product sync service runs (whoever asked for it before), storing the products and messages
        Intent sync = new Intent(context, ManifestSyncService.class)
                .putExtra("receiver", new ResultReceiver(null)).putExtra("language", "en");
        // buildIntentService with handleIntent runs the sync synchronously; the receiver has no
        // handler, so results are delivered on the calling thread.
        Robolectric.buildIntentService(ManifestSyncService.class, sync).create().handleIntent();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Signing out makes every test start as a guest, whatever state an earlier test left.
        MobileShopSession.logout(context);
    }

    @After
    public void stopStubs() throws Exception {
        // Pending services run while StubHosts is still open, so work the test started finishes
        // before the stubs close.
        StubHosts.runStartedServices();
        MobileShopSession.logout(context);
        hosts.close();
    }

    private void open() {
        // getNextStartedActivity removes the recorded intent, so each open() consumes exactly one
        // launch made from host.
        Intent started = shadowOf(host).getNextStartedActivity();
        shop = Robolectric.buildActivity(TickeosActivity.class, started).setup().get();
        settle();
    }

    /** The topmost dialog still showing, else the shop's screen. */
    private View root() {
        // Dialogs are searched newest first; the first still showing wins over the shop screen.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return shop.getWindow().getDecorView();
    }

    private String texts() {
        // A separator follows every text, including the last, so ["A", "B"] gives "A|B|" and the
        // tests can match runs like "|B|".
        return String.join("|", StubHosts.texts(root())) + "|";
    }

    /** Taps the visible view showing text, or the list row holding it. */
    private void tap(String text) {
        // Only the first view whose text equals the argument is used; from it the climb stops at
        // the first ancestor with a click listener, or just below an AdapterView, or at the root.
        for (TextView v : StubHosts.shown(root(), TextView.class)) {
            if (text.equals(v.getText().toString())) {
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    if (row.hasOnClickListeners()) {
                        break;
                    }
                    row = (View) row.getParent();
                }
                // Rows inside an AdapterView get performItemClick with their position and id so
                // the list's item listener fires; anything else gets performClick.
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    row.performClick();
                }
                settle();
                return;
            }
        }
        // The failure message lists every text shown, for diagnosis.
        throw new AssertionError("no " + text + " in " + texts());
    }

    private List<EditText> inputs() {
        return StubHosts.shown(root(), EditText.class);
    }

    /** Types into a field as a user does: focus, text, then the focus moves on. */
    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    private void logIn() {
        TickeosLibrary.showLoginScreen(host);
        open();
        // Fields are filled by position without moving focus: the first takes the login name and
        // the second the password.
        inputs().get(0).setText("anna@example.org");
        inputs().get(1).setText("secret1");
        shop.findViewById(R.id.btn_login).performClick();
        settle();
    }

    /** Taps the n-th (from 0) visible view showing text. */
    private void tap(String text, int n) {
        for (TextView v : StubHosts.shown(root(), TextView.class)) {
            // n counts down only on matching texts, so n = 1 skips the first match and taps the
            // second; the parent view is clicked, not the text itself.
            if (text.equals(v.getText().toString()) && n-- == 0) {
                ((View) v.getParent()).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts());
    }

    private void openPayments() {
        logIn();
        TickeosLibrary.showInfoScreen(host);
        open();
        // The payment list is reached from the info screen, after signing in.
        tap(context.getString(R.string.headline_payment_list));
    }

    @Test
    public void aStoredPaymentMethodOpens() {
        openPayments();
        tap("SEPA direct debit", 0);
        // The whole screen must show exactly the headline and the one stored method, in that
        // order.
        assertEquals(context.getString(R.string.headline_payment_parameter) + "|SEPA direct debit|", texts());
    }

    @Test
    public void aNewPaymentMethodsFieldsTakeInputAndShowTheIbanCheck() {
        openPayments();
        // The second SEPA entry opens the form for a new method, with two input fields.
        tap("SEPA direct debit", 1);
        List<EditText> fields = inputs();
        assertEquals(2, fields.size());
        type(fields.get(0), "DE00 1234 5678 9012 3456 78");
        type(fields.get(1), "Anna Beispiel");
        tap(context.getString(R.string.button_save));
        assertTrue(texts(), texts().contains("This IBAN is not valid."));
    }

    @Test
    public void theRegisterLinkOpensTheFormWhichAsksForMissingFieldsThenRegisters() {
        TickeosLibrary.showLoginScreen(host);
        open();
        tap(context.getString(R.string.sign_up));
        List<EditText> fields = inputs();
        // The registration form has four fields; submitting it while all are empty must show the
        // required-field message.
        assertEquals(4, fields.size());
        tap(context.getString(R.string.sign_up));
        assertTrue(texts().contains(context.getString(R.string.field_required)));

        String[] values = {"Carla", "Neu", "carla@example.org", "secret3"};
        // Values are typed in field order, with the focus moving each time as in type().
        for (int i = 0; i < values.length; i++) {
            type(fields.get(i), values[i]);
        }
        tap(context.getString(R.string.sign_up));
        assertTrue(texts(), texts().startsWith("Welcome! A confirmation mail has been sent to carla@example.org."));
    }

    /** Types today's date into the product's required travel date, as a user does. */
    private void enterTodayAsTravelDate() {
        tap("Travel date");
        // Uses the device's default time zone; Calendar.MONTH counts from 0, hence the +1, so 5
        // March becomes "05", "03" and the year in full.
        Calendar today = Calendar.getInstance();
        List<EditText> date = inputs();
        date.get(0).setText(String.format("%02d", today.get(Calendar.DAY_OF_MONTH)));
        date.get(1).setText(String.format("%02d", today.get(Calendar.MONTH) + 1));
        date.get(2).setText(String.valueOf(today.get(Calendar.YEAR)));
        tap(context.getString(R.string.dialog_set));
    }

    /** The host's product call. */
    private void openProduct() {
        // Only the product code is set on the product data handed to the library.
        TickeosLibrary.showProduct(host, new MobileShopSimpleProductData().setProductCode("EZ"), false);
        open();
    }

    private boolean shows(Class<?> screen) {
        // Only fragments at the top level of the shop's fragment manager are checked, and one must
        // be both of the class and visible.
        for (androidx.fragment.app.Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSignedInPurchaseGoesThroughTheSummaryAndPasswordToThePaymentStep() {
        logIn();
        openProduct();
        enterTodayAsTravelDate();
        shop.findViewById(R.id.btn_continue).performClick();
        settle();
        // The summary must list product, price, total and the stored payment method in this order.
        assertTrue(texts(), texts().contains("|Single ticket adult|2.90 EUR|Total|2.90 EUR|Payment|SEPA direct debit DE89 **** 3000|"));

        tap(context.getString(R.string.tickeos_btn_summary_confirm));
        // The second input takes the password; a wrong one must show the auth error, which the
        // dialog's set button dismisses before the right password is tried.
        type(inputs().get(1), "wrong");
        tap(context.getString(R.string.login_btn_buy_for, "€2.90"));
        assertTrue(texts().contains(context.getString(R.string.error_wrong_auth)));
        tap(context.getString(R.string.dialog_set));
        type(inputs().get(1), "secret1");
        tap(context.getString(R.string.login_btn_buy_for, "€2.90"));
        assertTrue(shows(BrowserInteractionFragment.class));
        // The order StubHosts recorded must wait for payment, matching the payment step being
        // shown.
        assertEquals("awaiting_payment", hosts.shop.getAccounts().getOrders().get(0).get("state").getAsString());
    }

    @Test
    public void aSignedInPurchaseWhoseSessionTheServerNoLongerKnowsGetsTheLoginErrorAndSignsOut() {
        logIn();
        // The confirmed-purchase flag is set on the session before the product opens.
        MobileShopSession.setConfirmedPurchase(context, true);
        openProduct();
        enterTodayAsTravelDate();
        shop.findViewById(R.id.btn_continue).performClick();
        settle();
        // the session ends at the backend while the summary shows (signed out elsewhere)
        new LogoutRequest(context).execute();
        tap(context.getString(R.string.tickeos_btn_summary_confirm));
        // the purchase's error shows the backend's answer over the cart's re-login dialog
        assertTrue(texts(), texts().contains("Authorization required"));
        tap(context.getString(R.string.dialog_set));
        assertTrue(texts(), texts().contains(context.getString(R.string.error_wrong_auth)));
        // After the error the session must be signed out locally and no order must have been
        // recorded.
        assertFalse(MobileShopSession.isLoggedIn(context));
        assertTrue(hosts.shop.getAccounts().getOrders().isEmpty());
    }

    @Test
    public void aGuestPurchaseGoesFromTheLoginScreenThroughTheSummaryAndPaymentDetailsToThePaymentStep() {
        openProduct();
        enterTodayAsTravelDate();
        shop.findViewById(R.id.btn_continue).performClick();
        settle();
        // The guest button on the login screen leads to choosing a payment method before the
        // summary.
        tap(context.getString(R.string.login_btn_buy_unregistered));
        tap("SEPA direct debit");
        assertTrue(texts(), texts().contains("|Single ticket adult|2.90 EUR|Total|2.90 EUR|Payment|"));

        tap(context.getString(R.string.login_btn_buy_for, "€2.90"));
        List<EditText> fields = inputs();
        type(fields.get(0), "DE89 3704 0044 0532 0130 00");
        type(fields.get(1), "Gabi Gast");
        tap(context.getString(R.string.button_buy, "€2.90"));
        assertTrue(shows(BrowserInteractionFragment.class));
        // The guest order must be recorded as a guest's and wait for payment.
        assertEquals("guest", hosts.shop.getAccounts().getOrders().get(0).get("customer").getAsString());
        assertEquals("awaiting_payment", hosts.shop.getAccounts().getOrders().get(0).get("state").getAsString());
    }
}
