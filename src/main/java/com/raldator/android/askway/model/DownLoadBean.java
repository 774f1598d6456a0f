/*
 * Holds the ten columns of one DOWN_LOAD_BEAN row; id stays null until it is set or an insert
 * assigns the row id.
 */
package com.raldator.android.askway.model;

/** A download job row (greenDAO entity; DownLoadBeanDao maps it to the DOWN_LOAD_BEAN table). */
public class DownLoadBean {
    /**
     * The id is a boxed Long, so a null value marks an unsaved row for the DAO; setId takes a
     * primitive and autoboxes it.
     */
    Long id;
    public String album;
    public String goods;
    public String albumid;
    public String path;
    public String url;
    /**
     * Stored in a NOT NULL integer column, so a value that was never set goes in as 0.
     */
    public int statues;
    String progress;
    String total;
    String downloadid;

    public void setId(long id) {
        this.id = id;
    }

    public int getStatues() {
        return statues;
    }

    public void setStatues(int statues) {
        this.statues = statues;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setDownloadid(String downloadid) {
        this.downloadid = downloadid;
    }
}
