package com.qualator.tvpanama.utils;

import android.util.Base64;

/**
 * Body of an api.php request: serialised by Gson, extended with method_name (and id), then sent
 * Base64-encoded as the single "data" form field.
 */
public class API {

    public static String toBase64(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
    }
}
