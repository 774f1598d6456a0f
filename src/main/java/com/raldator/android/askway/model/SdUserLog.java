/*
 * One log entry: content text, money and locked money as floats, and a formatted log time string.
 */
package com.raldator.android.askway.model;

public class SdUserLog {
    private String logContent;
    private float money;
    private float lockMoney;
    private String logTimeFormat;

    public String getLogContent() {
        return logContent;
    }

    public float getMoney() {
        return money;
    }

    public float getLockMoney() {
        return lockMoney;
    }

    public String getLogTimeFormat() {
        return logTimeFormat;
    }
}
