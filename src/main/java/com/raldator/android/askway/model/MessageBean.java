/*
 * A public, mutable pair of content and title strings.
 */
package com.raldator.android.askway.model;

public class MessageBean {
    public String content;
    public String title;
}
