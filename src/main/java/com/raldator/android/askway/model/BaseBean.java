/*
 * Holds a response envelope with a numeric code, an error string and a string payload; only the
 * code can be read back.
 */
package com.raldator.android.askway.model;

public class BaseBean {
    private int code;
    private String error;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setData(String data) {
        this.data = data;
    }
}
