/*
 * Attaches a fixed integer code and a Chinese label to each file transfer state; codes run 0 to 7
 * in declaration order, so each code equals the constant's ordinal, and no method maps a code back
 * to a constant.
 */
package com.zennoza.tm.tminner.android.pojo.viewmodel.verification;

public enum FileDowmloadCode {
	// 未下载--0 已下载--1 已暂停--2 下载中---3  上传成功 --4  已发送--5 发送中--6  暂停发送--7
	NOT_DOWNLOAD(0, "未下载"), DOWNLOADED(1, "已下载"), DOWNLOAD_PAUSE(2, "已暂停"), DOWNLOADING(3, "下载中"),
	UPLOAD_COMPLETE(4, "上传成功"), SEND_COMPLETE(5, "已发送"),UPLOAD_SENDING(6, "发送中"),UPLOAD_PAUSE(7, "暂停发送");
    /**
     * 字段代码
     */
    private int code;
    public int getCode() {
        return code;
    }

    /**
     * 字段信息
     */
    private String codeInformation;
    public String getInformation() {
        return codeInformation;
    }

    private FileDowmloadCode(int code, String codeInformation){
        this.code = code;
        this.codeInformation = codeInformation;
    }

}
