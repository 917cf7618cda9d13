/*
 * Opens a payment page in a WebView using plan, price, phone and URL extras from the launching
 * intent. If the phone stored in MyApplication is empty, a number is collected and posted to the
 * server first; otherwise the page loads at once. The page URL carries the Base64 price, the phone
 * and a return URL. Each finished page is checked: a last path segment of "success" records the
 * purchase through Transaction, and "failed" closes the screen. handlePhoneUpdateReply links the
 * phone flow to the page load, and Back and Up both ask before leaving.
 */
package com.veldenor.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Patterns;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldenor.util.API;
import com.veldenor.util.Constant;
import com.veldenor.util.RandomIdGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonePeWebview extends AppCompatActivity {

    /**
     * The first five values come from intent extras. After a successful phone update, userPhone is
     * replaced by strPhoneNo, which the phone-update callback fills in along with strMessage.
     */
    String planId, redirectUrl, successUrl, strMessage, planPrice, userPhone, strPhoneNo;
    WebView webView;
    ProgressDialog pDialog;
    /**
     * Makes handlePhoneUpdateReply save the number and load the page at most once per activity
     * instance.
     */
    private boolean phoneUpdated = false;
    MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_pe_webview);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(getString(R.string.payment));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();

        planId = intent.getStringExtra("planId");
        planPrice = intent.getStringExtra("planPrice");
        userPhone = intent.getStringExtra("userPhone");
        redirectUrl = intent.getStringExtra("redirectUrl");
        successUrl = intent.getStringExtra("successUrl");

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        myApplication = MyApplication.getInstance();
        pDialog = new ProgressDialog(this);

        // The test reads the phone held by MyApplication. The URL built later uses the userPhone
        // field, which starts as the intent extra.
        if (myApplication.getUserPhone().isEmpty())
            showErrorPhone("Phone Pe");
        else
            loadPaymentPage();
    }

    /**
     * Only the price is encoded; the phone and return URL are appended as given. For example,
     * price "100" and phone P give R?amount=MTAw&mob=P&return_url=S, where R is the redirect URL
     * and S the success URL.
     */
    private void loadPaymentPage() {
        String url = redirectUrl.concat("?").concat("amount=").concat(encode(planPrice)).concat("&mob=").concat(userPhone).concat("&return_url=").concat(successUrl);
        webView.loadUrl(url);
        // Every page that finishes in this WebView goes through this client, and that is how the
        // gateway's result reaches the activity.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismissing on each page finish also closes the spinner that
                // handlePhoneUpdateReply opened.
                dismissProgressDialog();
                Uri uri = Uri.parse(url);
                List<String> pathSegments = uri.getPathSegments();
                // A URL with no path has no segments and is ignored.
                if (!pathSegments.isEmpty()) {
                    // Only the exact final path segment counts. For example,
                    // ".../status/success?x=1" matches because the query is outside the path.
                    String lastPathSegment = pathSegments.get(pathSegments.size() - 1);
                    if (lastPathSegment.equals("success")) {
                        // The transaction id is generated on the device with the "PHPETR" prefix
                        // and recorded with the plan id and a gateway label. The empty strings
                        // fill the last two arguments.
                        String txnId = RandomIdGenerator.generateRandomId("PHPETR");
                        new Transaction(PhonePeWebview.this).purchasedItem(planId, txnId, "PhonePe Android", "", "");
                    } else if (lastPathSegment.equals("failed")) {
                        // A failed page closes the activity without recording anything.
                        finish();
                    }
                }

                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * Base64 of the string's default-charset bytes on one line. This is how the amount parameter
     * is produced, turning "100" into "MTAw".
     */
    public String encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The gateway name is only the dialog title. Pressing OK opens the number-entry dialog.
     */
    public void showErrorPhone(String gatewayName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Setting Dialog Title
        builder.setTitle(gatewayName)

                // Setting Dialog Message
                .setMessage(getString(R.string.add_number))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addYourNumber();
                    }
                })
                .setNegativeButton("", null)
                .show();
    }

    /**
     * Empty input and input not matching Patterns.PHONE each show a toast. Valid input is posted,
     * and the dialog closes only once the server answers.
     */
    private void addYourNumber() {

        final Dialog numberDialog = new Dialog(PhonePeWebview.this, R.style.MyTheme);
        numberDialog.setContentView(R.layout.number_update);
        numberDialog.setCancelable(true);
        numberDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        Button btnContinue = numberDialog.findViewById(R.id.btnContinue);
        EditText editTextNumber = numberDialog.findViewById(R.id.editText_number);

        btnContinue.setOnClickListener(view -> {
            if (editTextNumber.getText().toString().isEmpty())
                Toast.makeText(PhonePeWebview.this, "please enter phone number.", Toast.LENGTH_SHORT).show();
            else if (isValidMobile(editTextNumber.getText().toString())) {
                strPhoneNo = editTextNumber.getText().toString();
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // The request combines the fields of a fresh API object serialized by Gson with
                // user_id and phone. It is Base64-encoded by API.toBase64 and sent as "data".
                JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
                jsObj.addProperty("user_id", myApplication.getUserId_2());
                jsObj.addProperty("phone", strPhoneNo);
                params.put("data", API.toBase64(jsObj.toString()));
                client.post("https://streaming.example/api/v1/update_phone_number", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        showProgressDialog("Loading...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        numberDialog.dismiss();
                        dismissProgressDialog();
                        String response = new String(responseBody);
                        // Starting from 0 means a reply that cannot be parsed counts as failure.
                        // With several array entries, the last one's msg and success are kept.
                        Constant.GET_SUCCESS_MSG = 0;
                        try {
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("VIDEO_STREAMING_APP");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject objJson = jsonArray.getJSONObject(i);

                                strMessage = objJson.getString("msg");
                                Constant.GET_SUCCESS_MSG = objJson.getInt("success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error's message becomes the toast text.
                            strMessage = e.getMessage();
                        }

                        handlePhoneUpdateReply();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        dismissProgressDialog();
                    }
                });
            } else
                Toast.makeText(this, "please enter valid phone number.", Toast.LENGTH_LONG).show();
        });
        numberDialog.show();


    }
        /**
         * Reads the static Constant.GET_SUCCESS_MSG written by the callback just before. A value
         * of 0 shows the message, and any other value is treated as success.
         */
        private void handlePhoneUpdateReply(){
            if(Constant.GET_SUCCESS_MSG==0) {
            showToast(strMessage);
        }
        else{
            if(!phoneUpdated) {
                phoneUpdated = true;
                myApplication.savePhone(myApplication.getUserId_2(),strPhoneNo);
                // userPhone must change before the delayed load because the URL takes mob from
                // this field, not from MyApplication.
                userPhone = strPhoneNo;

                showProgressDialog("PhonePe Loading...");
                // After 500 ms on the main thread the page loads. The spinner shown just above
                // closes in onPageFinished.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadPaymentPage();
                    }
                }, 500);
            }
        }
    }
    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Reuses the one pDialog. Making it non-cancelable keeps it on screen until
     * dismissProgressDialog runs.
     */
    private void showProgressDialog(String message) {
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Does nothing when the dialog is not showing, so every page finish can call it.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        showAlert();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and asks to leave only at the first page.
        if (webView.canGoBack())
            webView.goBack();
        else
            showAlert();
    }

    /**
     * "Yes" finishes the activity with no payment recorded, and "No" only closes the dialog.
     */
    private void showAlert() {

        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(PhonePeWebview.this);

        alertDialog.setMessage("Are you sure you want to leave without making payment?");

        alertDialog.setPositiveButton("Yes", (dialog, which) -> finish());

        alertDialog.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

        alertDialog.create().show();
    }
}
