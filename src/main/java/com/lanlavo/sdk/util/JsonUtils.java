package com.lanlavo.sdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanlavo.sdk.client.ClientConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * JSON of the server's requests and replies.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * @return the request's JSON, and the SHA-256 in hex of that JSON followed by the app secret
     */
    public static String[] encode(Object params) {
        // The signature covers exactly these characters, so the request must send this string and
        // not a new serialisation.
        String payload = GSON.toJson(params);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((payload + ClientConfig.getAppSecret()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // Two lower-case digits per byte, 64 characters in all; negative bytes still
                // format as two digits.
                sign.append(String.format("%02x", b));
            }
            return new String[]{payload, sign.toString()};
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return null for an empty reply or one that is no JSON of the class
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        // Both null and "" give null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
