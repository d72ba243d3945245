/*
 * Mutable holder of three strings: action, version and token, each null until set.
 */
package com.talvino.inner.bean.upgrade;

/**
 * 检查更新的返回: 升级动作(UpgradeAction 的名字)、新版本号, 以及获取下载地址要用的 token
 */
public class UpgradeRes {
    /**
     * Kept as a plain string, so any action name is stored as it arrives and nothing here checks
     * it.
     */
    private String upgradeAction;
    private String upgradeVersion;
    private String token;

    public String getUpgradeAction() {
        return upgradeAction;
    }

    public void setUpgradeAction(String upgradeAction) {
        this.upgradeAction = upgradeAction;
    }

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
