/*
 * Holds a money total, month and week income strings, SdUserLog entries and an SdGoodPage total;
 * money is a float while both income values are strings.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class SdUserEarn {
    private float money;
    private String incomeByMonth;
    private String incomeByWeek;
    private List<SdUserLog> sdUserLog;
    private SdGoodPage page;

    public float getMoney() {
        return money;
    }

    public String getIncomeByMonth() {
        return incomeByMonth;
    }

    public String getIncomeByWeek() {
        return incomeByWeek;
    }

    public List<SdUserLog> getSdUserLog() {
        return sdUserLog;
    }

    public SdGoodPage getPage() {
        return page;
    }
}
