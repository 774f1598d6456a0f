/*
 * Generic response envelope: a code, an error text and a typed data payload.
 */
package com.raldator.android.askway.model;

public class BaseObjectBean<T> {
    private int code;
    private String error;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
