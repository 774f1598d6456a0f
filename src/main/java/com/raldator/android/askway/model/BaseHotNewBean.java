/*
 * Holds one page of album summaries as SdGoodAlbumBean items, with an SdGoodPage that carries the
 * total size. No field has a setter or constructor, so values can arrive only through
 * deserialization or reflection.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class BaseHotNewBean {
    private List<SdGoodAlbumBean> sdGoodAlbum;
    private SdGoodPage page;

    public List<SdGoodAlbumBean> getSdGoodAlbum() {
        return sdGoodAlbum;
    }

    public SdGoodPage getPage() {
        return page;
    }

    /**
     * A read-only album summary: id, cover, name, user name, brief, isBuy flag, update time text,
     * subscriber and payer counts, price and discount.
     */
    public static class SdGoodAlbumBean {
        private int id;
        private String cover;
        private String name;
        private String userName;
        private String brief;
        private boolean isBuy;
        private String updateTimeFormat;
        private int subCount;
        private int payCount;
        /**
         * Price and discount are floats, so decimal amounts are approximate; for example, 0.1 is
         * not stored exactly.
         */
        private float price;
        private float discount;

        public int getId() {
            return id;
        }

        public String getCover() {
            return cover;
        }

        public String getName() {
            return name;
        }

        public String getUserName() {
            return userName;
        }

        public String getBrief() {
            return brief;
        }

        public boolean isBuy() {
            return isBuy;
        }

        public String getUpdateTimeFormat() {
            return updateTimeFormat;
        }

        public int getSubCount() {
            return subCount;
        }

        public int getPayCount() {
            return payCount;
        }

        public float getPrice() {
            return price;
        }

        public float getDiscount() {
            return discount;
        }
    }
}
