package com.talvino.inner.constant;

import com.zennoza.tm.tminner.MTRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * APP 全局常量
 */
public class Constants {

    /**
     * 字体大小级别: 0 标准, 1 中, 2 大. TMApplication 启动时从 "adjustFontSize" 读出.
     */
    public static int level = 0;

    /**
     * 需要走 VPN 打开的地址白名单, AppHttpManager.requsetVpnList 填充
     */
    public static List<String> vpnList = new ArrayList<>();

    /**
     * HTTP 接口地址, 以配置里的 HTTP 服务器为前缀
     */
    public static class HttpUrl {
        /**
         * 检查更新
         */
        public static final String URL_CHECK_UPGRADE = MTRuntime.getHttpServer() + "/tm/upgrade/check.json";
        /**
         * 升级提示, 获取下载地址
         */
        public static final String URL_UPGRADE_ADVISE = MTRuntime.getHttpServer() + "/tm/upgrade/advise.json";
    }
}
