/*
 * Holds an intro text nested under data, read as getData().getIntro().
 */
package com.raldator.android.askway.model;

public class IntroBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String intro;

        public String getIntro() {
            return intro;
        }
    }
}
