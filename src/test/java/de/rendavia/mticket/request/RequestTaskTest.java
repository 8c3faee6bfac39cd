/*
 * Runs RequestTask against a shop stub and records which of its three outlets fires:
 * deliverResult, the login callback, or the error listener with an HttpResponseStatus. run polls
 * the task and idles the main looper, so callbacks posted to the main thread get to run. Each test
 * starts logged out, with the backend URL pointed at the stub.
 */
package de.rendavia.mticket.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import stubs.shop.ShopStub;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Result and login callbacks share this log, and the assertions read it by position, so the
     * order of runs within a test matters.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<HttpResponseStatus> errors = new ArrayList<>();
    private ShopStub stub;

    @Before
    public void setUp() throws Exception {
        stub = ShopStub.start(0);
        BackendManager.init(context);
        BackendManager.setActiveBackend(context, BackendManager.getBackend("rnv-live"));
        BackendManager.getInstance().setServerUrl(stub.getServerUrl());
        MobileShopSession.logout(context);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Executes a GET for path and polls at most 200 rounds of 10 ms, about 2 s, while the task
     * reports running. Each round idles the main looper. The task is returned even if it is still
     * running after the limit.
     */
    private RequestTask<JsonObject> run(String path) throws InterruptedException {
        RequestTask<JsonObject> task = new RequestTask<JsonObject>(
                () -> calls.add("login"),
                status -> errors.add(status)) {
            @Override
            protected void deliverResult(JsonObject result) {
                // Records whether the parsed JSON has a products key, for example "result true"
                // for the stub's products answer.
                calls.add("result " + result.has("products"));
            }
        }.execute(new ApiRequest<JsonObject>(context, "GET", path, JsonObject.class) {
        });
        for (int i = 0; i < 200 && task.isRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task;
    }

    @Test
    public void answersReachResultLoginOrErrorListenerByStatus() throws Exception {
        run("products");
        assertEquals("result true", calls.get(0));

        // A logged-out request for tickets ends in the login callback, not in the error listener.
        run("tickets");
        assertEquals("login", calls.get(1));
        assertTrue(errors.isEmpty());

        // Without products data the stub answers 500. The call count stays at 2, so neither
        // deliverResult nor login fired for this run.
        stub.getData().remove("products");
        run("products");
        assertEquals(2, calls.size());
        assertEquals(500, errors.get(0).getStatusCode());
        assertTrue(errors.get(0).getServerMessage().startsWith("Internal error"));
    }

    @Test
    public void unreachableServerReportsStatusZero() throws Exception {
        // An unreachable server reaches the error listener with status code 0 instead of throwing.
        BackendManager.getInstance().setServerUrl("http://127.0.0.1:1/");
        run("products");
        assertEquals(0, errors.get(0).getStatusCode());
    }
}
