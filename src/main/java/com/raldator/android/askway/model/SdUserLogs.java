/*
 * Wraps a list of SdUserLog entries with no paging data.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class SdUserLogs {
    private List<SdUserLog> sdUserLog;

    public List<SdUserLog> getSdUserLog() {
        return sdUserLog;
    }
}
