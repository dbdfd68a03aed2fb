// Stand-in for io.simi's request parameters: named values kept as strings in insertion order,
// read by the app's EKZClient.
package io.simi.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        params.put(key, String.valueOf(value));
    }

    public Map<String, String> getParams() {
        return params;
    }
}
