/*
 * Holds a configuration and advertising response. conf is a list of name/value settings, and adv
 * groups ad items into one list per placement, named by the field. No class has setters or
 * constructors that take values, so the private fields can only be filled reflectively, and any
 * key missing from the input leaves its field null.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class AllAdvBaseBean {
    private List<Conf> conf;
    private Adv adv;

    public List<Conf> getConf() {
        return conf;
    }

    public Adv getAdv() {
        return adv;
    }

    public static class Conf {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Adv {
        /**
         * The upper-case names are kept as they stand; a deserializer that matches field names to
         * keys, as Gson does by default, needs them to equal the keys exactly.
         */
        private List<AdvItem> HOME_TOP;
        private List<AdvItem> DISCOVER_TOP;
        private List<AdvItem> LISTEN_TOP;
        private List<AdvItem> HOME_BOTTOM;
        private List<AdvItem> HOME_PPT;

        public List<AdvItem> getHOME_TOP() {
            return HOME_TOP;
        }

        public List<AdvItem> getDISCOVER_TOP() {
            return DISCOVER_TOP;
        }

        public List<AdvItem> getLISTEN_TOP() {
            return LISTEN_TOP;
        }

        public List<AdvItem> getHOME_BOTTOM() {
            return HOME_BOTTOM;
        }

        public List<AdvItem> getHOME_PPT() {
            return HOME_PPT;
        }
    }

    public static class AdvItem {
        private String advContent;
        private String advTitle;
        private String advUrl;

        public String getAdvContent() {
            return advContent;
        }

        public String getAdvTitle() {
            return advTitle;
        }

        public String getAdvUrl() {
            return advUrl;
        }
    }
}
