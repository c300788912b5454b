/*
 * Bundles a raw JSON string and a timestamp with a Descriptor pairing an int code and a message,
 * built from the constructor's info and message arguments.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Payload {

    private String json;
    private long timestamp;
    private Descriptor info;


    public Payload(String json, int info, String message, long timestamp) {
        this.json = json;
        this.timestamp = timestamp;

        this.info = new Descriptor(info, message);
    }

    public final String getJson() {
        return this.json;
    }

    public final JSONObject toJsonObject() throws JSONException {
        // Null or empty text gives an empty JSONObject instead of a parse error; malformed
        // non-empty text still throws JSONException, and each call parses again into a new object.
        return !TextUtils.isEmpty(this.json) ? new JSONObject(this.json) : new JSONObject();
    }

    public final Descriptor getInfo() {
        return this.info;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public static final class Descriptor {

        private int code;

        private String message;

        public Descriptor(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getMessage() {
            return this.message;
        }
    }
}
