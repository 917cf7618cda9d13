/*
 * Drives the payment screens end to end against BackendStub over HTTPS. One server is started
 * lazily and kept for the class, and its recorded phones and purchases are cleared before each
 * test. Each test acts through helpers imported from PaymentScreensTest, then waits on the main
 * looper for the asynchronous reply. The last test swaps the server's handlers, so it stops the
 * server and drops the reference.
 */
package com.veldenor.app;

import static com.veldenor.app.PaymentScreensTest.SUCCESS_URL;
import static com.veldenor.app.PaymentScreensTest.enterNumber;
import static com.veldenor.app.PaymentScreensTest.openNumberDialog;
import static com.veldenor.app.PaymentScreensTest.signIn;
import static com.veldenor.app.PaymentScreensTest.start;
import static com.veldenor.app.PaymentScreensTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;
import com.veldenor.util.Constant;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;

/** Phone update and purchase against the backend stand-in, reached at its fixed host. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static HttpsServer server;

    /** Started within the first test, where Robolectric has set up the security providers its TLS shares. */
    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendStub.start("target/stub.p12", "changeit");
        }
        // Cleared each time so assertions such as PURCHASES.get(0) only see this test's entries.
        BackendStub.PHONES.clear();
        BackendStub.PURCHASES.clear();
    }

    @AfterClass
    public static void stopBackend() {
        // Null when the non-JSON test has already stopped it.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper, where the HTTP client posts its replies, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, each followed by running the main
        // looper's queued work.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void validNumberIsSavedAndThePaymentPageLoadsWithIt() throws Exception {
        // User 42 has no phone, so the screen opens the number prompt instead of loading the
        // payment page.
        signIn("42", "");
        PhonePeWebview activity = start(PhonePeWebview.class, "");

        enterNumber(openNumberDialog("Phone Pe"), "9876543210");
        // The preference changes only after the backend accepted the number, so this marks the
        // reply's arrival.
        waitFor(() -> !MyApplication.getInstance().getUserPhone().isEmpty());
        assertEquals("9876543210", BackendStub.PHONES.get("42"));
        assertEquals("9876543210", MyApplication.getInstance().getUserPhone());

        // Advances the main looper's clock by 500 ms so delayed posts run before the loaded URL is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().contains("&mob=9876543210&"));
    }

    @Test
    public void refusedNumberShowsTheBackendMessageAndSavesNothing() throws Exception {
        // An empty user id makes BackendStub refuse the number with success 0.
        signIn("", "");
        start(PayUProActivity.class, "");

        enterNumber(openNumberDialog("PayU-Money"), "9876543210");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("user_id and phone are required.", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendStub.PHONES.isEmpty());
        assertEquals("", MyApplication.getInstance().getUserPhone());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void successfulPaymentIsRecordedAndClosesTheScreen() throws Exception {
        signIn("42", "9876543210");
        // Each row holds the screen class, the expected payment_gateway, and the payment_id prefix
        // that five digits follow.
        Object[][] screens = {{PhonePeWebview.class, "PhonePe Android", "PHPETR"},
                {PayUProActivity.class, "PayU-Money Android", "PAYU_"}};
        for (Object[] screen : screens) {
            Activity activity = start((Class<? extends Activity>) screen[0], "9876543210");
            // Cleared per screen so get(0) is this screen's purchase.
            BackendStub.PURCHASES.clear();

            // Reporting the success URL as finished is what sends the purchase.
            shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SUCCESS_URL);
            // The screen finishes only once a reply with success 1 has arrived.
            waitFor(activity::isFinishing);
            Map<String, String> purchase = BackendStub.PURCHASES.get(0);
            assertEquals("42", purchase.get("user_id"));
            // 7 is the planId extra that start puts on every intent.
            assertEquals("7", purchase.get("plan_id"));
            assertEquals(screen[1], purchase.get("payment_gateway"));
            assertTrue(purchase.get("payment_id").matches(screen[2] + "\\d{5}"));
            assertEquals("Payment " + purchase.get("payment_id") + " for plan 7 recorded.",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refusedPaymentShowsTheBackendMessageAndKeepsTheScreen() throws Exception {
        // With an empty user id, BackendStub rejects on its first required key, user_id, so the
        // toast names it.
        signIn("", "9876543210");
        Activity activity = start(PhonePeWebview.class, "9876543210");

        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SUCCESS_URL);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("user_id is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendStub.PURCHASES.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void replyThatIsNotJsonIsShownAsAnErrorAfterAnEarlierSuccess() throws Exception {
        // Both endpoints now answer HTTP 200 with plain text, so the app's success callbacks run
        // but JSON parsing fails.
        for (String path : new String[]{"/api/v1/update_phone_number", "/api/v1/transaction_add"}) {
            server.removeContext(path);
            server.createContext(path, exchange -> {
                byte[] body = "Service unavailable".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        try {
            Object[][] screens = {{PayUProActivity.class, "PayU-Money"}, {PhonePeWebview.class, "Phone Pe"}};
            for (Object[] screen : screens) {
                // Reset so the wait below sees this round's toast, not the previous one.
                ShadowToast.reset();
                signIn("42", "");
                // Same preset for the phone update, whose stored phone must still stay empty.
                Constant.GET_SUCCESS_MSG = 1;
                start((Class<? extends Activity>) screen[0], "");
                enterNumber(openNumberDialog((String) screen[1]), "9876543210");
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals("", MyApplication.getInstance().getUserPhone());
            }

            ShadowToast.reset();
            signIn("42", "9876543210");
            // Preset to 1 so the check below proves Transaction resets the flag before parsing; a
            // stale 1 would finish the screen.
            Constant.GET_SUCCESS_MSG = 1;
            Activity activity = start(PhonePeWebview.class, "9876543210");
            shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SUCCESS_URL);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(activity.isFinishing());
        } finally {
            // Stopping and nulling the server makes the next @Before start a fresh one with the
            // original handlers.
            server.stop(0);
            server = null;
        }
    }
}
