package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 修改头像请求参数
 */
public class UserHeadData {
    private int headType;
    private String fileName;

    public UserHeadData() {
    }

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
