package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for afinal 0.5.x AjaxParams: the request's parameters, sent UTF-8 form-encoded. */
public class AjaxParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    /** A null value is left out of the request. */
    public void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /** The parameters as {@code a=1&b=2}, URL-encoded: the query string of a GET, the body of a POST. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
