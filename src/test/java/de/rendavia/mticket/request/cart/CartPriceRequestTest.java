/*
 * Serves a two-product catalogue with CartPriceEndpoint on a fresh loopback HttpServer and prices
 * a cart through CartPriceRequest. Each cart item pairs its own id with a catalogue identifier.
 * The test checks that an identifier missing from the catalogue is reported against the item's own
 * id and leaves the cart unpayable.
 */
package de.rendavia.mticket.request.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.cart.CartProduct;
import stubs.shop.CartPriceEndpoint;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartPriceRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startShop() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The catalogue knows only the product ids "7" and "8", so any other identifier is unknown
        // to the endpoint.
        JsonArray catalogue = JsonParser.parseString("["
                + "{\"product_identifier\":{\"product_id\":\"7\"},\"ticket_name\":\"Single\",\"price\":2.50,\"currency\":\"EUR\"},"
                + "{\"product_identifier\":{\"product_id\":\"8\"},\"ticket_name\":\"Day\",\"price\":6.00,\"currency\":\"EUR\"}]").getAsJsonArray();
        CartPriceEndpoint.register(server, catalogue, null);
        server.start();
        BackendManager.init(context);
        BackendManager.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopShop() {
        server.stop(0);
    }

    /**
     * Builds a cart item in which guid is the item's own product_id and productId is nested under
     * identifier. For example, item("g1", "99", 1) gives
     * {"product_id":"g1","identifier":{"product_id":"99"},"quantity":1}. The values are spliced
     * into the JSON unescaped, so they must not contain quotes.
     */
    private static CartProduct item(String guid, String productId, int quantity) {
        return GsonProvider.getGson().fromJson("{\"product_id\":\"" + guid + "\",\"identifier\":{\"product_id\":\""
                + productId + "\"},\"quantity\":" + quantity + "}", CartProduct.class);
    }

    @Test
    public void anUnknownProductComesBackAsAnErrorAndTheCartIsNotPayable() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        // Identifier 99 is not in the catalogue, so this single item cannot be priced.
        body.getCart().addProduct(item("g1", "99", 1));

        CartPriceResponse response = CartPriceRequest.create(context, body, -1).execute().getData();

        assertTrue(response.hasErrors());
        // The error names the cart item g1, not the catalogue id 99.
        assertEquals("g1", response.getErrors().get(0).getField());
        assertTrue(response.isNotPayable());
        // The unpriced item is left out of the returned product list, so findProduct gives null.
        assertNull(response.getProducts().findProduct("g1"));
    }
}
