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

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;

/** Jobs 3 and 5 against the backend stand-in, reached at its fixed host. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static HttpsServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendStub.start("target/stub.p12", "changeit");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop(0);
    }

    @Before
    public void clearBackend() {
        BackendStub.PHONES.clear();
        BackendStub.PURCHASES.clear();
    }

    /** Runs the main looper, where the HTTP client posts its replies, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void validNumberIsSavedAndThePaymentPageLoadsWithIt() throws Exception {
        signIn("42", "");
        PhonePeWebview activity = start(PhonePeWebview.class, "");

        enterNumber(openNumberDialog("Phone Pe"), "9876543210");
        waitFor(() -> !MyApplication.getInstance().getUserPhone().isEmpty());
        assertEquals("9876543210", BackendStub.PHONES.get("42"));
        assertEquals("9876543210", MyApplication.getInstance().getUserPhone());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().contains("&mob=9876543210&"));
    }

    @Test
    public void refusedNumberShowsTheBackendMessageAndSavesNothing() throws Exception {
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
        Object[][] screens = {{PhonePeWebview.class, "PhonePe Android", "PHPETR"},
                {PayUProActivity.class, "PayU-Money Android", "PAYU_"}};
        for (Object[] screen : screens) {
            Activity activity = start((Class<? extends Activity>) screen[0], "9876543210");
            BackendStub.PURCHASES.clear();

            shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SUCCESS_URL);
            waitFor(activity::isFinishing);
            Map<String, String> purchase = BackendStub.PURCHASES.get(0);
            assertEquals("42", purchase.get("user_id"));
            assertEquals("7", purchase.get("plan_id"));
            assertEquals(screen[1], purchase.get("payment_gateway"));
            assertTrue(purchase.get("payment_id").matches(screen[2] + "\\d{5}"));
            assertEquals("Payment " + purchase.get("payment_id") + " for plan 7 recorded.",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refusedPaymentShowsTheBackendMessageAndKeepsTheScreen() throws Exception {
        signIn("", "9876543210");
        Activity activity = start(PhonePeWebview.class, "9876543210");

        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SUCCESS_URL);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("user_id is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendStub.PURCHASES.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
