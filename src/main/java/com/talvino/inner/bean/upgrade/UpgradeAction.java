/*
 * Lists the four upgrade actions, from doing nothing up to a required upgrade.
 */
package com.talvino.inner.bean.upgrade;

public enum UpgradeAction {
    /**
     * 不做任何操作
     */
    NONE,

    /**
     * 预下载
     */
    PRE_DOWNLOAD,

    /**
     * 建议升级
     */
    ADVISE_UPGRADE,

    /**
     * 必须升级
     */
    MUST_UPGRADE
}
