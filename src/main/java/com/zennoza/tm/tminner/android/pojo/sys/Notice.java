package com.zennoza.tm.tminner.android.pojo.sys;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;

/**
 * 服务器要求上传日志的通知
 */
public class Notice implements AbstractModel {
    private String notice;

    public Notice(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }
}
