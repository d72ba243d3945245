/*
 * Mutable holder for one entry under a group: message text, a string-to-string map, a server
 * message id and an official account id. setMap stores the caller's map object itself, so later
 * changes to that map show through getMap.
 */
package com.talvino.inner.bean.official;

import java.util.Map;

/**
 * 待办详情列表分组下的一条，带公众号消息的 meta 链接描述
 */
public class AgencyItemChildInfo {

    private String msg;
    private Map<String, String> map;
    private String svrMsgId;
    private String officialAccountId;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public String getOfficialAccountId() {
        return officialAccountId;
    }

    public void setOfficialAccountId(String officialAccountId) {
        this.officialAccountId = officialAccountId;
    }
}
