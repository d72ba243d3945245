/*
 * A leaf bean with text, a meta string, a URL and an int type; it has no child list, so nesting
 * stops here.
 */
package com.zennoza.tm.tminner.android.pojo.officialAccount;

/**
 * 公众号待办消息的子项
 */
public class AgencyChildItemMsg {
    private String msg;
    /**
     * Kept as raw text; nothing here parses it.
     */
    private String meta;
    private String url;
    private int type;

    public AgencyChildItemMsg() {
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
