/*
 * Sends a purchase record to the backend and reacts to its JSON reply. purchasedItem builds the
 * request from the stored user id and the caller's plan, payment id and gateway. The asynchronous
 * success callback shows the reply's message as a toast. It finishes the activity only when the
 * reply's success flag is 1, a flag kept in the shared static Constant.GET_SUCCESS_MSG.
 */
package com.veldenor.app;

import android.app.Activity;
import android.widget.Toast;

import com.veldenor.util.API;
import com.veldenor.util.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a purchase of the signed-in user with the backend, tells the user the answer and closes
 * the payment screen once the backend has accepted it.
 */
public class Transaction {

    private final Activity activity;
    private final MyApplication myApplication;
    /**
     * Written by the callback, from the reply or from a parse error, just before it is shown.
     */
    private String strMessage;

    public Transaction(Activity activity) {
        this.activity = activity;
        this.myApplication = MyApplication.getInstance();
    }

    public void purchasedItem(String planId, String paymentId, String paymentGateway, String extra1, String extra2) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // API declares no fields, so Gson yields an empty object that the four properties below
        // fill.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
        jsObj.addProperty("user_id", myApplication.getUserId_2());
        jsObj.addProperty("plan_id", planId);
        jsObj.addProperty("payment_id", paymentId);
        jsObj.addProperty("payment_gateway", paymentGateway);
        params.put("data", API.toBase64(jsObj.toString()));
        client.post("https://streaming.example/api/v1/transaction_add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Reset before parsing so that unreadable JSON, or a reply without a success
                // value, leaves 0 and keeps the screen open, even after an earlier reply set 1.
                Constant.GET_SUCCESS_MSG = 0;
                try {
                    JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("VIDEO_STREAMING_APP");
                    // If the array holds several entries, the last one's msg and success win.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        strMessage = objJson.getString("msg");
                        Constant.GET_SUCCESS_MSG = objJson.getInt("success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    strMessage = e.getMessage();
                }
                Toast.makeText(activity, strMessage, Toast.LENGTH_SHORT).show();
                if (Constant.GET_SUCCESS_MSG == 1) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
