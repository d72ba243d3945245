/*
 * Mutable holder for one forward target: id, a type flag, display name, icon address and a top
 * flag, all reached through plain accessors. It is not Serializable, so it cannot be put in a
 * Bundle or Intent as a Serializable extra.
 */
package com.talvino.inner.bean.chating;

/**
 * 转发目标: 最近联系人或群
 */
public class ForwardRecentInfo {

    private String id;
    /**
     * 0 好友, 1 群
     */
    private int type;
    private String name;
    private String iconUrl;
    /**
     * Defaults to false until setTop is called.
     */
    private boolean top;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
