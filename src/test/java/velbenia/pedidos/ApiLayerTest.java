/*
 * Calls the app's task classes directly with a callback that records the outcome, and checks both
 * the callback and the error broadcast a failure sends. setUp registers a receiver for the
 * "velbenia.pedidos.mensaje_error" action that collects into errors, so a test can wait for a
 * broadcast and parse its JSON with Login.procesarErrorVolley. One test points the app at a local
 * HttpServer and changes its reply between calls, to check how replies with a missing or unusual
 * status are turned into a boolean.
 */
package velbenia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velbenia.pedidos.TestBackend.waitFor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.activity.Login;
import velbenia.pedidos.model.request.LoginRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.apitask.ClientOrderTask;
import velbenia.pedidos.restapi.rest.apitask.LoginTask;
import velbenia.pedidos.restapi.rest.apitask.UtilTask;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

/** The app's task classes and ApiClient against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private Application app;
    private final List<Intent> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = backend.app;
        // Registered anew for each test; errors is an instance field, so each test starts with an
        // empty list.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent);
            }
        }, new IntentFilter("velbenia.pedidos.mensaje_error"), Context.RECEIVER_NOT_EXPORTED);
    }

    /** Collects what a task hands to its callback. */
    private static class Answer implements Callback<ResponseVelbenia> {
        ResponseVelbenia result;
        Throwable error;
        /**
         * done is set on either path, so waiting on it ends whether the call succeeded or failed;
         * result stays null on error.
         */
        boolean done;

        @Override
        public void returnResult(ResponseVelbenia result) {
            this.result = result;
            done = true;
        }

        @Override
        public void returnError(Throwable t) {
            error = t;
            done = true;
        }
    }

    private static LoginRequest credentials(String email, String password) {
        LoginRequest request = new LoginRequest();
        request.setEmail(email);
        request.setPassword(password);
        return request;
    }

    @Test
    public void loginGivesATokenAndAWrongPasswordTheServersMessage() throws Exception {
        Answer ok = new Answer();
        LoginTask.login(app, credentials("ana@example.com", "secreto1"), ok);
        waitFor(() -> ok.done);
        assertTrue(ok.result.getStatus());
        assertEquals(36, ok.result.getData().getToken().length());

        Answer wrong = new Answer();
        LoginTask.login(app, credentials("ana@example.com", "otra"), wrong);
        // Waits for both the callback and the broadcast, since they may arrive in either order.
        waitFor(() -> wrong.done && errors.size() == 1);
        assertNull(wrong.result);
        // The failure reaches the callback as Retrofit's HttpException carrying the 401 and the
        // raw error body.
        assertEquals(401, ((HttpException) wrong.error).code());
        assertTrue(((HttpException) wrong.error).response().errorBody().string().contains("Correo o contraseña incorrectos"));
        assertEquals(401, errors.get(0).getIntExtra("code_http", 0));
        // The broadcast carries the status in "code_http" and the body in "mensaje_json";
        // procesarErrorVolley pulls the message and the error code out of it.
        ErrorResponse error = Login.procesarErrorVolley(app, errors.get(0).getStringExtra("mensaje_json"), "test");
        assertEquals("Correo o contraseña incorrectos", error.getMensaje());
        assertEquals(Integer.valueOf(110), error.getErrorCode());
        // A message with no error code.
        assertEquals("Sin código", Login.procesarErrorVolley(app, "{\"data\":{\"error_msg_client\":\"Sin código\"}}", "test").getMensaje());
    }

    @Test
    public void theOrderHistoryRequestReachesTheServer() {
        Answer history = new Answer();
        ClientOrderTask.obtenerHistorialPedidos(app, history, 7);
        waitFor(() -> history.done);
        // Only the URL the request went to is checked, read from the HttpException's raw response.
        assertTrue(((HttpException) history.error).response().raw().request().url().toString().endsWith("/api/client-order?orderId=7"));
    }

    @Test
    public void apiClientTurnsStatusIntoABooleanAndBroadcastsAFailure() throws Exception {
        // A one-element array lets the handler lambda read the body the test sets later.
        String[] body = {""};
        // Port 0 lets the system pick a free port, read back with getAddress().getPort().
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // The length is in bytes, not characters, so UTF-8 text with accents still matches the
            // header.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fake.start();
        try {
            TestBackend.pointAppAt(app, "http://127.0.0.1:" + fake.getAddress().getPort());

            // A body with no status field still comes back with status true.
            body[0] = "{\"data\":{\"order_types\":[{\"id\":1,\"name\":\"Recoger\"}]}}";
            Answer noStatus = new Answer();
            UtilTask.obtenerTiposOrdenes(app, noStatus);
            waitFor(() -> noStatus.done);
            assertTrue(noStatus.result.getStatus());
            assertEquals("Recoger", noStatus.result.getData().getOrderTypes().get(0).getName());

            // A "success" of "1" is read as status true.
            body[0] = "{\"success\":\"1\"}";
            Answer success = new Answer();
            UtilTask.obtenerTiposOrdenes(app, success);
            waitFor(() -> success.done);
            assertTrue(success.result.getStatus());

            // A "Failed" status is reported twice: as a broadcast with HTTP 200 and the Msg text,
            // escaped quotes intact, and to the callback as a result with status false.
            body[0] = "{\"status\":\"Failed\",\"Msg\":\"Sin \\\"saldo\\\"\"}";
            Answer failed = new Answer();
            UtilTask.obtenerTiposOrdenes(app, failed);
            waitFor(() -> errors.size() == 1 && failed.done);
            assertEquals(200, errors.get(0).getIntExtra("code_http", 0));
            assertEquals("Sin \"saldo\"", Login.procesarErrorVolley(app, errors.get(0).getStringExtra("mensaje_json"), "test").getMensaje());
            assertEquals(false, failed.result.getStatus());
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the port bound.
            fake.stop(0);
        }
    }
}
