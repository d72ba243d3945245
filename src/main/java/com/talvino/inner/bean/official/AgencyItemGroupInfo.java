/*
 * Holder for one group whose fields are public and also have setters. itemMsg starts as an empty
 * list, so reading it is safe before any setter runs, and setItemMsg replaces the list rather than
 * copying it.
 */
package com.talvino.inner.bean.official;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办详情列表的一个分组
 */
public class AgencyItemGroupInfo {

    public String name;
    public int type;
    public String url;
    public List<AgencyItemChildInfo> itemMsg = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setItemMsg(List<AgencyItemChildInfo> itemMsg) {
        this.itemMsg = itemMsg;
    }
}
