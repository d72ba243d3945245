/*
 * Mutable holder for one group: identity, int type, address and child items. items stays null
 * until setItems is called, so callers must null-check getItems, unlike AgencyItemGroupInfo whose
 * list starts empty.
 */
package com.talvino.inner.bean.official;

import java.util.List;

/**
 * 待办消息的一个分组（公众号消息 JSON 数组的元素）
 */
public class AgencyItemMsg {

    private String groupIdentity;
    private int type;
    private String url;
    private List<AgencyChildItemMsg> items;

    public String getGroupIdentity() {
        return groupIdentity;
    }

    public void setGroupIdentity(String groupIdentity) {
        this.groupIdentity = groupIdentity;
    }

    public int getType() {
        return type;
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

    public List<AgencyChildItemMsg> getItems() {
        return items;
    }

    public void setItems(List<AgencyChildItemMsg> items) {
        this.items = items;
    }
}
