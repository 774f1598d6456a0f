/*
 * Describes a category node: id, name, icons, brief, delete and effect flags stored as ints, a
 * parent id, an attached SdGoodAlbums page, and child categories in cates. The tree is walked
 * through getCates, which returns nested SdGoodsCate objects, while pid links a node to its parent
 * by id.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class SdGoodsCate {
    private int id;
    private String name;
    private SdGoodAlbums albums;
    /**
     * cates has a getter but no setter, so the children come only from deserialization or
     * reflection.
     */
    private List<SdGoodsCate> cates;
    private String icon;
    private String iconHover;
    private String brief;
    private int isDelete;
    private int isEffect;
    private int pid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SdGoodAlbums getAlbums() {
        return albums;
    }

    public void setAlbums(SdGoodAlbums albums) {
        this.albums = albums;
    }

    public List<SdGoodsCate> getCates() {
        return cates;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconHover() {
        return iconHover;
    }

    public void setIconHover(String iconHover) {
        this.iconHover = iconHover;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsEffect() {
        return isEffect;
    }

    public void setIsEffect(int isEffect) {
        this.isEffect = isEffect;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
