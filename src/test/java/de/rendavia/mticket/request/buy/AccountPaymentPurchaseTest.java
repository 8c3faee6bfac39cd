/*
 * Each test gets its own in-process HttpServer with the account endpoints under /api/. The backend
 * URL points at that server, and the session is logged out before the test. Requests run
 * synchronously and are checked through their ErrorResult: the HTTP status for refusals, the
 * parsed data otherwise. loginAs stores a token that later requests send, and storedMethod lists
 * payment methods within that session.
 */
package de.rendavia.mticket.request.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.timetable.ErrorResult;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.buy.ProductBuyInfo;
import de.rendavia.mticket.model.cart.PricedCart;
import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.model.payment.PaymentDefaultChange;
import de.rendavia.mticket.model.payment.PaymentListResponse;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.PaymentRemoval;
import de.rendavia.mticket.model.payment.PaymentResultBody;
import de.rendavia.mticket.request.customer.LoadCustomerDataRequest;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.request.logout.LogoutRequest;
import de.rendavia.mticket.request.payment.AddPaymentRequest;
import de.rendavia.mticket.request.payment.PaymentListRequest;
import de.rendavia.mticket.request.payment.RemovePaymentRequest;
import de.rendavia.mticket.request.payment.SetDefaultPaymentRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import stubs.shop.ShopAccountEndpoints;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Login, customer data, payment methods and purchase requests against the shop stub's account
 * endpoints, whose billing service answers unpaid until the test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountPaymentPurchaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ShopAccountEndpoints shop;

    @Before
    public void startShop() throws Exception {
        // Port 0 makes the system choose a free port, which is read back below to build the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        shop = ShopAccountEndpoints.register(server, "/api/");
        server.start();
        TrackerRegistry.init(context);
        BackendManager.init(context);
        BackendManager.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        // Logging out here means every test starts without a token in the session.
        MobileShopSession.logout(context);
    }

    @After
    public void stopShop() {
        server.stop(0);
    }

    /**
     * Stores the token from a successful login in the session. A refused login has null data, as
     * the first test asserts, so wrong credentials here throw a NullPointerException rather than
     * failing an assertion.
     */
    private void loginAs(String username, String password) {
        ErrorResult<LoginResponse> login = LoginRequest.create(context, new LoginRequestBody(username, password)).execute();
        MobileShopSession.login(context, username, login.getData().getAuthToken(), false);
    }

    /**
     * Fetches the current payment list and returns the first method that is stored and of the
     * given type, or null if there is none.
     */
    private PaymentMethod storedMethod(String type) {
        for (PaymentMethod method : new PaymentListRequest(context).execute().getData().getPaymentMethods()) {
            if (method.isStored() && method.getType().equals(type)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Builds a new cart on each call, so tests can add payment fields without affecting each
     * other.
     */
    private static Cart cartWithOneProduct() {
        Cart cart = new Cart();
        cart.setCart(GsonProvider.getGson().fromJson("{\"products\":[{\"product_id\":\"g1\",\"quantity\":1}]}", PricedCart.class));
        return cart;
    }

    /**
     * Reads the arguments in pairs, key then value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void loginSendsItsTokenWithLaterRequestsUntilLogoutAndAWrongPasswordIsRefused() {
        ErrorResult<LoginResponse> refused = LoginRequest.create(context, new LoginRequestBody("anna@example.org", "wrong")).execute();
        assertEquals(401, refused.getResponse().getStatus().getStatusCode());
        assertNull(refused.getData());
        // Without a session, customer data still loads but reports isAuthRequired false.
        assertFalse(new LoadCustomerDataRequest(context).execute().getData().isAuthRequired());

        loginAs("anna@example.org", "secret1");
        CustomerData data = new LoadCustomerDataRequest(context).execute().getData();
        assertTrue(data.isAuthRequired());
        // The first credits entry carries the account's first_name attribute.
        assertEquals("Anna", data.getCredits().get(0).getAttribute("first_name").getValue());

        assertEquals(200, new LogoutRequest(context).execute().getResponse().getStatus().getStatusCode());
        // After logout the customer data looks as it did before login.
        assertFalse(new LoadCustomerDataRequest(context).execute().getData().isAuthRequired());
    }

    @Test
    public void aPurchaseNeedsALoginAndStaysUnpaidUntilTheBillingServiceSaysPaid() {
        Cart cart = cartWithOneProduct();
        // A purchase without a login is refused with 401 before any payment step.
        assertEquals(401, new BuyRequestCall(context, cart).execute().getResponse().getStatus().getStatusCode());

        loginAs("anna@example.org", "secret1");
        // Pays with the user's stored sepa method. If the user has none, storedMethod returns null
        // and this line throws.
        cart.put("id", storedMethod("sepa").getId());
        // The done_url given here comes back as the browser step's redirect URL while the purchase
        // is unpaid.
        cart.fillPaymentFields(params("done_url", "tickeos://payment/done/1"));
        ProductBuyInfo unpaid = new BuyRequestCall(context, cart).execute().getData();
        assertTrue(unpaid.isBrowserRequired());
        assertEquals("redirect", unpaid.getBrowserData().getType());
        assertEquals("tickeos://payment/done/1", unpaid.getBrowserData().getRedirectUrl());
        assertNull(unpaid.getPurchaseResult());

        // Once the stub's billing reports paid, the same cart returns a successful purchase with a
        // validity begin instead of a browser step.
        shop.setPaid(true);
        ProductBuyInfo bought = new BuyRequestCall(context, cart).execute().getData();
        assertFalse(bought.isBrowserRequired());
        assertTrue(bought.getPurchaseResult().isSuccess());
        assertNotNull(bought.getPurchaseResult().getTicketValidityBegin());

        Cart withNewMethod = cartWithOneProduct();
        withNewMethod.put("id", "creditcard");
        // A method id with nothing stored behind it comes back asking for parameters instead of
        // completing a purchase.
        ProductBuyInfo needsParameters = new BuyRequestCall(context, withNewMethod).execute().getData();
        assertTrue(needsParameters.getPaymentMethod().hasParameters());
        // An empty cart is rejected with 400.
        assertEquals(400, new BuyRequestCall(context, new Cart()).execute().getResponse().getStatus().getStatusCode());
    }

    @Test
    public void aPaymentMethodIsStoredThenBecomesDefaultAndIsRemoved() {
        loginAs("ben@example.org", "secret2");
        assertNull(storedMethod("sepa"));
        // The first method added becomes stored and default. The card added next is stored but not
        // default.
        PaymentMethod sepa = new AddPaymentRequest(context,
                new PaymentResultBody("sepa", params("iban", "DE89 3704 0044 0532 0130 00", "account_holder", "Ben"))).execute().getData().getSelectedMethod();
        assertTrue(sepa.isStored());
        assertTrue(sepa.isDefault());
        PaymentMethod card = new AddPaymentRequest(context,
                new PaymentResultBody("creditcard", params("Pan", "4111 1111 1111 1111", "expiry", "12/30"))).execute().getData().getSelectedMethod();
        assertFalse(card.isDefault());

        // Making the card default also takes the default flag away from sepa, as the fresh list
        // read by storedMethod shows.
        PaymentDefaultChange change = new SetDefaultPaymentRequest(context, card).execute().getData();
        assertTrue(change.getPaymentMethod().isDefault());
        assertFalse(storedMethod("sepa").isDefault());

        // Removal echoes the removed method's id, and sepa no longer appears among the stored
        // methods.
        PaymentRemoval removal = new RemovePaymentRequest(context, sepa).execute().getData();
        assertEquals(sepa.getId(), removal.getPaymentMethod().getId());
        assertNull(storedMethod("sepa"));
        PaymentListResponse list = new PaymentListRequest(context).execute().getData();
        assertEquals(card.getId(), storedMethod("creditcard").getId());
        // The list still holds more than one entry, although sepa was removed.
        assertTrue(list.getPaymentMethods().size() > 1);
    }
}
