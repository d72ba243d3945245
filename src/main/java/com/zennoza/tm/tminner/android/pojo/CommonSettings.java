/*
 * Holds a user's list of quick-reply strings, with a no-arg constructor; the list is null until
 * set.
 */
package com.zennoza.tm.tminner.android.pojo;

import java.util.List;

/**
 * 用户通用设置 (JSON): 快捷回复
 */
public class CommonSettings {
    private List<String> listQuickReply;

    public CommonSettings() {
    }

    public List<String> getListQuickReply() {
        return listQuickReply;
    }

    public void setListQuickReply(List<String> listQuickReply) {
        this.listQuickReply = listQuickReply;
    }

}
