/*
 * Mutable holder of one string, the download address, which stays null until setDownload is
 * called.
 */
package com.talvino.inner.bean.upgrade;

/**
 * 升级提示的返回: 安装包下载地址
 */
public class CheckUpgradeAdviseRes {
    private String download;

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}
