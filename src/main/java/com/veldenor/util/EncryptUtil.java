/*
 * Packs payment details into a JSON object and returns it as a single-line Base64 string, or null
 * if building it fails.
 */
package com.veldenor.util;

import android.util.Base64;

import org.json.JSONObject;

public class EncryptUtil {

    public static String encryptData(String name, String email, String phone, String amount, String productinfo, String returnUrl) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("name", name);
            jsonData.put("email", email);
            jsonData.put("phone", phone);
            jsonData.put("amount", amount);
            jsonData.put("productinfo", productinfo);
            jsonData.put("return_url", returnUrl);

            String jsonString = jsonData.toString();
            // getBytes uses the platform default charset; NO_WRAP keeps the output free of line
            // breaks.
            return Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
