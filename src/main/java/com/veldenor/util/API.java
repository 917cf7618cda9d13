/*
 * Supplies the seed object and the Base64 step shared by the request builders.
 */
package com.veldenor.util;

import android.util.Base64;

/**
 * Request body sent to the backend: Gson turns it into JSON, the callers add their fields and send
 * it as the "data" parameter, Base64 encoded.
 */
public class API {

    public API() {
    }

    /**
     * NO_WRAP gives one line with no line breaks.
     */
    public static String toBase64(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }
}
