/*
 * Carries a list of Keyword entries, each wrapping one keyword string, under a data field.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class BaseKeywordBean {
    private List<Keyword> data;

    public List<Keyword> getData() {
        return data;
    }

    public static class Keyword {
        private String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
