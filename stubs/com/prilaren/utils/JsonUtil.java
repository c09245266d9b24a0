package com.prilaren.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Stand-in for the maker's JSON utility library (outside code), over Jackson. Fields the beans do
 * not declare are skipped, so newer config files still load.
 */
public final class JsonUtil {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /** A null text (a file or asset that is not there) fails like unreadable JSON, with an IOException. */
    public static <T> T parse(String json, TypeReference<T> type) throws IOException {
        if (json == null) {
            throw new IOException("no JSON text");
        }
        return mapper.readValue(json, type);
    }
}
