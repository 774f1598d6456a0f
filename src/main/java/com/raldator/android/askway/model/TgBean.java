/*
 * Public mutable strings for locked money, creation time, mobile and user name.
 */
package com.raldator.android.askway.model;

public class TgBean {
    public String lock_money;
    public String create_time;
    public String mobile;
    public String user_name;
}
