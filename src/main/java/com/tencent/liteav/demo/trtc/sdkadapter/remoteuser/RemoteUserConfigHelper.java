/*
 * A single process-wide list holds one config per user id in the order users were added, and
 * lookups scan it linearly. TRTCRemoteUserManager adds users here on first video and removes them
 * when they leave, so the list is shared state across screens.
 */
package com.tencent.liteav.demo.trtc.sdkadapter.remoteuser;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间内各用户的设置，按进入顺序保存
 */
public class RemoteUserConfigHelper {
    private static volatile RemoteUserConfigHelper instance;
    private final List<RemoteUserConfig> mRemoteUserConfigList = new ArrayList<>();
    /** 本端是否为供应商 */
    private boolean isSuplier = false;

    /**
     * Double-checked locking on the volatile field creates the instance once, even if threads race
     * on the first call.
     */
    public static RemoteUserConfigHelper getInstance() {
        if (instance == null) {
            synchronized (RemoteUserConfigHelper.class) {
                if (instance == null) {
                    instance = new RemoteUserConfigHelper();
                }
            }
        }
        return instance;
    }

    public RemoteUserConfig getRemoteUser(String userId) {
        for (RemoteUserConfig config : mRemoteUserConfigList) {
            // Returns the first config whose stored name equals userId, or null when none matches.
            if (config.getUserName().equals(userId)) {
                return config;
            }
        }
        return null;
    }

    /**
     * 用户资料里的名字，没有资料时为用户id
     */
    public String getRemoteUserName(String userId) {
        RemoteUserConfig config = getRemoteUser(userId);
        // Falls back to the id when the user is unknown, has no bean, or the bean has no name.
        if (config != null && config.getBean() != null && config.getBean().getUserName() != null) {
            return config.getBean().getUserName();
        }
        return userId;
    }

    /**
     * 同一用户只保存一份
     */
    public void addRemoteUser(RemoteUserConfig config) {
        // Re-adding an existing user removes the old entry and appends the new one, which moves
        // that user to the end of the order.
        RemoteUserConfig old = getRemoteUser(config.getUserName());
        if (old != null) {
            mRemoteUserConfigList.remove(old);
        }
        mRemoteUserConfigList.add(config);
    }

    public void removeRemoteUser(String userId) {
        RemoteUserConfig config = getRemoteUser(userId);
        if (config != null) {
            mRemoteUserConfigList.remove(config);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the stored entries.
     */
    public List<RemoteUserConfig> getRemoteUserConfigList() {
        return mRemoteUserConfigList;
    }

    public void clear() {
        mRemoteUserConfigList.clear();
    }

    public boolean isSuplier() {
        return isSuplier;
    }

    public void setSuplier(boolean suplier) {
        isSuplier = suplier;
    }
}
