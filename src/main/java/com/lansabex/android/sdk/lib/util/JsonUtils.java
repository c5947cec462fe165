/*
 * Wraps one shared Jackson ObjectMapper so that conversion in either direction logs and returns
 * null on failure instead of throwing. The mapper is configured once at class load to ignore
 * unknown properties. getObjectMapper hands out that same instance, so any reconfiguration by a
 * caller changes it for every user.
 */
package com.lansabex.android.sdk.lib.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The shared Jackson mapper; unknown keys in a response are skipped.
 */
public final class JsonUtils {

    private static final String TAG = "JsonUtils";
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    public static ObjectMapper getObjectMapper() {
        return MAPPER;
    }

    /**
     * Returns null when the object cannot be written.
     */
    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            LogUtils.d(TAG, "toJson: " + e);
            return null;
        }
    }

    /**
     * Returns null when the text is null or is not JSON of that type.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        // Null text is answered before the mapper sees it, giving null instead of an exception.
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            LogUtils.d(TAG, "fromJson: " + e);
            return null;
        }
    }
}
