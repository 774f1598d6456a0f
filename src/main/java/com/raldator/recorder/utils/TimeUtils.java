/*
 * Formats a millisecond count as a clock-style duration, dropping any leftover milliseconds.
 */
package com.raldator.recorder.utils;

import java.util.Locale;

public class TimeUtils {

    /** 录音时长：不足一小时为 mm:ss，否则为 HH:mm:ss */
    public static String convertMilliSecondToMinute2(int milliSecond) {
        int seconds = milliSecond / 1000;
        // 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds and gives 01:02:05;
        // 65,000 ms gives 01:05.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
