/*
 * Checks convertMilliSecondToMinute2: 59900 ms truncates to 00:59, and 3725000 ms (1 h 2 min 5 s)
 * gets an hours field.
 */
package com.raldator.recorder.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void formatsUnderAMinuteAndOverAnHour() {
        assertEquals("00:59", TimeUtils.convertMilliSecondToMinute2(59900));
        assertEquals("01:02:05", TimeUtils.convertMilliSecondToMinute2(3725000));
    }
}
