/*
 * Holds a list of comments under data.sdGoodComments; each SdGoodCommentsBean carries an avatar,
 * user name, content, comment time, grade and album id. No field has a setter, so values come only
 * from deserialization or reflection.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class EvaModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<SdGoodCommentsBean> sdGoodComments;

        public List<SdGoodCommentsBean> getSdGoodComments() {
            return sdGoodComments;
        }

        public static class SdGoodCommentsBean {
            private String avatar;
            private String userName;
            private String content;
            private String commentTime;
            /**
             * Unlike album_id, the grade is kept as a string, so numeric use needs parsing first.
             */
            private String grade;
            private int album_id;

            public String getAvatar() {
                return avatar;
            }

            public String getUserName() {
                return userName;
            }

            public String getContent() {
                return content;
            }

            public String getCommentTime() {
                return commentTime;
            }

            public String getGrade() {
                return grade;
            }

            public int getAlbum_id() {
                return album_id;
            }
        }
    }
}
