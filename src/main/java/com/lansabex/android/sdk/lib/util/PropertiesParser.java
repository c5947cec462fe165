/*
 * Lets java.util.Properties do the parsing, then copies each key into a new HashMap with its value
 * trimmed.
 */
package com.lansabex.android.sdk.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a properties file (key=value lines, UTF-8) into a map.
 */
public final class PropertiesParser {

    private PropertiesParser() {
    }

    public static Map<String, String> parse(InputStream input) throws IOException {
        Properties properties = new Properties();
        // Reading through a UTF-8 reader avoids the ISO-8859-1 decoding of
        // Properties.load(InputStream); the stream is not closed here, so the caller owns it.
        properties.load(new InputStreamReader(input, "UTF-8"));
        Map<String, String> map = new HashMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            // Properties.load already drops leading whitespace from values, so trim mainly strips
            // trailing spaces, e.g. "channel=abc  " gives "abc".
            map.put(key, properties.getProperty(key).trim());
        }
        return map;
    }
}
