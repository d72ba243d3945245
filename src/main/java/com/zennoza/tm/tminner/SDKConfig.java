/*
 * Process-wide singleton holding SDK settings: module on/off switches, logging state, and callback
 * objects supplied by the host app. Callbacks and the parser are public fields that also have
 * getters and setters, so either route sets the same value. None of these fields is synchronized,
 * and each callback stays null until it is set.
 */
package com.zennoza.tm.tminner;

import com.zennoza.tm.tminner.android.pojo.sdkInterface.GroupSysNoticeParser;
import com.zennoza.tm.tminner.mtcore.IBizNotice;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.util.NotifyReconnctListener;
import com.prirator.android.lib.capability.log.L;

/**
 * 配置
 */
public class SDKConfig {

    // region 可调用的统一方法

    private static volatile SDKConfig instance; // 单例

     /**
      * Same double-checked locking as the other singletons: the volatile field plus a second check
      * under the class lock gives exactly one instance.
      */
     public static SDKConfig getInstance() {
        if ( instance == null ) {
            synchronized ( SDKConfig.class ) {
                if ( instance == null ) {
                    instance = new SDKConfig();
                }
            }
        }
        return instance;
    }

    // endregion

    public boolean isInternalVersion = true;
    /**
     * The initializer does not touch L.isWriteLog; only setWriteLog keeps the logger's flag in
     * step with this one.
     */
    private boolean isWriteLog = true;
    private String logPath = "";

    //获取日志打印状态
    public boolean isWriteLog() {
        return isWriteLog;
    }

    /**
     * 设置日志是否打印，同时同步到日志工具
     * @param writeLog 是否打印日志
     */
    public void setWriteLog(boolean writeLog) {
        isWriteLog = writeLog;
        // Copies the value into the static flag on the logging utility so its output follows this
        // setting.
        L.isWriteLog = writeLog;
    }

    // 会话模块开关
    public boolean isStartConversationModule = true;
    // 通讯录模块开关
    public boolean isStartContractModule = true;
    // 群模块开关
    public boolean isStartGroupModule = false;
    // 公务号模块开关
    public boolean isStartOfficialModule = false;
    // 非识别用户模块开关
    public boolean isStartOtherModule = false;
    // 设备模块开关
    public boolean isStartDeviceModule = false;

    /**
     * 外部中间层业务处理回调类
     */
    public  IMidBizNotice midBizNotice;

    /**
     * Returns null until setMidBizNotice or a direct field write supplies a callback.
     */
    public  IMidBizNotice getMidBizNotice() {
        return midBizNotice;
    }

    public void setMidBizNotice(IMidBizNotice midBizNotice) {
        this.midBizNotice = midBizNotice;
    }

    /**
     * 外部上层对象回调类
     */
    public  IBizNotice bizNotice;

    /**
     * Returns null until the host app registers a callback.
     */
    public  IBizNotice getBizNotice() {
        return bizNotice;
    }

    public void setBizNotice(IBizNotice bizNotice) {
        this.bizNotice = bizNotice;
    }
    /**
     * 解析群系统消息tag
     */
    public  GroupSysNoticeParser msgParser;

    /**
     * Returns null until a parser is supplied.
     */
    public  GroupSysNoticeParser getMsgParser() {
        return msgParser;
    }

    public void setMsgParser(GroupSysNoticeParser msgParser) {
        this.msgParser = msgParser;
    }

    public  NotifyReconnctListener notifyReconnctListener;

    /**
     * Returns null until a reconnect listener is registered.
     */
    public  NotifyReconnctListener getNotifyReconnctListener() {
        return notifyReconnctListener;
    }

    public void setNotifyReconnctListener(NotifyReconnctListener notifyReconnctListener) {
        this.notifyReconnctListener = notifyReconnctListener;
    }
}
