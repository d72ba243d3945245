package com.zennoza.tm.tminner.android.pojo.req;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 修改头像请求参数: 头像类型和本地图片路径
 */
public class UserHeadData {
    private Messages.HeadType headType;
    private String fileName;

    public UserHeadData() {
    }

    public Messages.HeadType getHeadType() {
        return headType;
    }

    public void setHeadType(Messages.HeadType headType) {
        this.headType = headType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
