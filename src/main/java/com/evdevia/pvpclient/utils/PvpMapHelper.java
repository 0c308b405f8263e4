package com.evdevia.pvpclient.utils;

import java.util.Map;

public class PvpMapHelper {

    /**
     * Follows the dot-separated keys through nested maps, so "a.b" reads map[a][b]. Returns the
     * value as text, or defaultValue when a key is missing or a step is not a map.
     */
    public static String getValueForKeyPath(Map map, String keyPath, String defaultValue) {
        Object value = map;
        for (String key : keyPath.split("\\.")) {
            if (!(value instanceof Map)) {
                return defaultValue;
            }
            value = ((Map) value).get(key);
        }
        return value != null ? value.toString() : defaultValue;
    }
}
