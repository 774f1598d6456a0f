/*
 * Holds a video's title, status, content and formatted start time, all as strings with getters
 * only.
 */
package com.raldator.android.askway.model;

public class SdVideoBean {
    private String videoTitle;
    private String videoStatus;
    private String videoContent;
    private String startTimeFormat;

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public String getVideoContent() {
        return videoContent;
    }

    public String getStartTimeFormat() {
        return startTimeFormat;
    }
}
