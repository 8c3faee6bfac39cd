/*
 * Tests PurchaseErrorHandler in a bare AppCompatActivity with a listener that records each
 * callback as a token in calls and keeps the cart passed to a retry. The assertions compare the
 * token order as a string and move time forward by idling Robolectric's main looper on its virtual
 * clock.
 */
package de.rendavia.mticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.fragment.context.CartContextHolder;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A failed buy request: connection errors offer a retry, which waits until 10 s after the
 * purchase was sent; other errors go back to the purchasing screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PurchaseRetryTest {
    private AppCompatActivity activity;
    /**
     * Listener callbacks in the order they arrived; its toString gives the "[a, b]" form the tests
     * compare.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The cart from the last retry callback, null until a retry has run.
     */
    private Cart retried;

    private final PurchaseRetryListener listener = new PurchaseRetryListener() {
        @Override
        public void onStartingErrorHandling() {
            calls.add("start");
        }

        @Override
        public void onUnhandledError(HttpResponseStatus status) {
            // The status code goes into the token so a test can tell which error reached the
            // listener.
            calls.add("unhandled " + status.getStatusCode());
        }

        @Override
        public void onPrePurchaseRetry() {
            calls.add("pre-retry");
        }

        @Override
        public void onExecutePurchaseRetry(CartContextProvider cartContextProvider, Cart buyBody) {
            calls.add("retry");
            retried = buyBody;
        }

        @Override
        public void onPurchaseCanceled() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        // Both are initialised with the activity before each test builds a handler.
        TrackerRegistry.init(activity);
        BackendManager.init(activity);
    }

    /** The last shown dialog with buttons: the retry question (progress dialogs have none). */
    private AlertDialog latestDialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                    && ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no question shown");
    }

    @Test
    public void aConnectionErrorIsRetriedOnlyTenSecondsAfterThePurchaseWasSent() {
        PurchaseErrorHandler handler = new PurchaseErrorHandler(activity, new CartContextHolder(), listener);
        Cart cart = new Cart();
        // The cart is prepared as for a real send before the error arrives.
        cart.prepareForPurchase();

        // A 500 is handled as a connection error, so the retry question is shown.
        handler.handleError(new HttpResponseStatus(500), cart);
        assertTrue(handler.isDialogShowing());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Right after the positive click only start and pre-retry have run; the retry itself is
        // delayed.
        assertEquals("[start, pre-retry]", calls.toString());

        // Worked timing: after 5 s no retry has run; 6 more seconds bring the clock to 11 s, past
        // 10 s, and the retry has run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(calls.contains("retry"));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(calls.contains("retry"));
        // The retry must hand over the very cart instance that failed, not a copy.
        assertSame(cart, retried);

        // while retrying, any further error offers the retry again
        handler.handleError(new HttpResponseStatus(404), cart);
        // The negative button of the repeated question must end in the cancel callback.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", calls.get(calls.size() - 1));
    }

    @Test
    public void otherErrorsGoBackToThePurchasingScreen() {
        PurchaseErrorHandler handler = new PurchaseErrorHandler(activity, new CartContextHolder(), listener);
        // A 409 shows no dialog and goes straight to the unhandled callback with its code.
        handler.handleError(new HttpResponseStatus(409), new Cart());
        assertFalse(handler.isDialogShowing());
        assertEquals("[start, unhandled 409]", calls.toString());
    }
}
