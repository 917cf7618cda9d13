/*
 * Checks both payment screens on their own and holds the helpers BackendTest reuses. signIn fills
 * the preferences MyApplication reads, start launches a screen with the plan and URL extras, and
 * webView finds the page view. openNumberDialog and enterNumber walk the missing-phone prompt. A
 * screen is checked for the URL it loads, for closing on the failed URL, for validating a typed
 * number, and for confirming before leaving.
 */
package com.veldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    /**
     * Passed as redirectUrl and successUrl: the base of every loaded page, and the URL whose
     * finish sends the purchase.
     */
    static final String GATEWAY = "https://pay.example/checkout";
    static final String SUCCESS_URL = "https://pay.example/done/success";

    /** Signs in a user, with the given phone ("" for none), as the app keeps it. */
    static void signIn(String userId, String phone) {
        // Writes the same file and keys MyApplication reads; commit is synchronous, so the values
        // are in place before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(MyApplication.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(MyApplication.USER_ID, userId)
                .putString(MyApplication.USER_NAME, "Asha Rao")
                .putString(MyApplication.USER_EMAIL, "asha@mail.example")
                .putString(MyApplication.USER_PHONE, phone)
                .commit();
    }

    static <T extends Activity> T start(Class<T> screen, String userPhone) {
        // planId 7 and planPrice 499 are the values the tests later find as plan_id and as the
        // amount.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("planId", "7")
                .putExtra("planPrice", "499")
                .putExtra("userPhone", userPhone)
                .putExtra("redirectUrl", GATEWAY)
                .putExtra("successUrl", SUCCESS_URL);
        // setup() runs the activity through create, start and resume, so its first page load or
        // prompt has happened on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** Opens the number dialog from the missing-phone prompt, whose title must be the gateway's name. */
    static Dialog openNumberDialog(String gatewayName) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's title names the gateway, which tells the two screens apart.
        assertEquals(gatewayName, shadowOf(prompt).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_number), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the dialog opened by the click exists when
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void enterNumber(Dialog dialog, String number) {
        ((EditText) dialog.findViewById(R.id.editText_number)).setText(number);
        // The continue button validates the text; the missing-phone test covers its toasts.
        dialog.findViewById(R.id.btnContinue).performClick();
    }

    private static void assertPaymentScreen(AppCompatActivity activity) {
        assertEquals("Payment", activity.getTitle().toString());
        // Tests the home-as-up bit within the bar's display option mask.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void phonePeLoadsGatewayPageAndClosesOnFailed() {
        signIn("42", "9876543210");
        PhonePeWebview activity = start(PhonePeWebview.class, "9876543210");

        assertPaymentScreen(activity);
        // Encoded without line breaks, since a wrapped form would end in a newline and not match
        // the URL.
        String amount = Base64.encodeToString("499".getBytes(), Base64.NO_WRAP);
        // The return URL is appended as is, not percent-encoded.
        assertEquals(GATEWAY + "?amount=" + amount + "&mob=9876543210&return_url=" + SUCCESS_URL,
                shadowOf(webView(activity)).getLastLoadedUrl());

        // Finishing on the failed URL closes the screen at once, with no backend reply to wait
        // for.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), "https://pay.example/done/failed");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payUSendsEncryptedUserAndPlanAndClosesOnFailed() throws Exception {
        signIn("42", "9876543210");
        PayUProActivity activity = start(PayUProActivity.class, "9876543210");

        assertPaymentScreen(activity);
        Uri loaded = Uri.parse(shadowOf(webView(activity)).getLastLoadedUrl());
        // Compares the URL without its query to the gateway base.
        assertEquals(GATEWAY, loaded.buildUpon().clearQuery().build().toString());
        // The data parameter is Base64 of a JSON object; DEFAULT decoding also accepts unwrapped
        // input.
        JSONObject data = new JSONObject(new String(Base64.decode(loaded.getQueryParameter("data"), Base64.DEFAULT)));
        assertEquals("Asha Rao", data.getString("name"));
        assertEquals("asha@mail.example", data.getString("email"));
        assertEquals("9876543210", data.getString("phone"));
        assertEquals("499", data.getString("amount"));
        // Expected text as the screen sends it, capitals included.
        assertEquals("Basic PLan", data.getString("productinfo"));
        assertEquals(SUCCESS_URL, data.getString("return_url"));

        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), "https://pay.example/done/failed");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPhoneAsksForANumberAndRejectsEmptyOrInvalidInput() {
        signIn("42", "");
        for (Class<? extends Activity> screen : Arrays.asList(PhonePeWebview.class, PayUProActivity.class)) {
            Activity activity = start(screen, "");
            // No page is loaded while the phone is missing.
            assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
            Dialog dialog = openNumberDialog(screen == PhonePeWebview.class ? "Phone Pe" : "PayU-Money");

            enterNumber(dialog, "");
            assertEquals("please enter phone number.", ShadowToast.getTextOfLatestToast());
            // Non-numeric text is refused with a different message from empty text.
            enterNumber(dialog, "call me");
            assertEquals("please enter valid phone number.", ShadowToast.getTextOfLatestToast());
            // A refused number leaves the dialog open for another try.
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void leavingAsksFirstAndBackWithHistoryGoesBack() {
        signIn("42", "9876543210");
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(PhonePeWebview.class, PayUProActivity.class)) {
            AppCompatActivity activity = start(screen, "9876543210");

            // With history, back navigates the web view instead of leaving.
            shadowOf(webView(activity)).setCanGoBack(true);
            activity.onBackPressed();
            assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
            assertFalse(activity.isFinishing());

            shadowOf(webView(activity)).setCanGoBack(false);
            activity.onBackPressed();
            // The leave confirmation is an androidx dialog, read through ShadowDialog.
            androidx.appcompat.app.AlertDialog leave = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Are you sure you want to leave without making payment?",
                    ((TextView) leave.findViewById(android.R.id.message)).getText().toString());
            // The negative button dismisses the confirmation and keeps the screen.
            leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(leave.isShowing());
            assertFalse(activity.isFinishing());

            // The up arrow asks the same question, and its positive button finishes the screen.
            activity.onSupportNavigateUp();
            leave = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }
}
