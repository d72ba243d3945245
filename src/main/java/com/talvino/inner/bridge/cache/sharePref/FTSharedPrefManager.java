package com.talvino.inner.bridge.cache.sharePref;

import android.content.Context;

import com.talvino.inner.bridge.BridgeLifeCycleListener;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefSetting;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUnreadcount;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUser;

/**
 * 共享参数桥梁: 用户信息、设置、未读数各存一个文件
 */
public class FTSharedPrefManager implements BridgeLifeCycleListener {
    private static final String PREF_NAME_USERINFO = "com.talvino.inner.userinfo";
    private static final String PREF_NAME_SETTING = "com.talvino.inner.setting";
    private static final String PREF_NAME_UNREAD_COUNT = "com.talvino.inner.unreadcount";

    private FTSharedPrefUser mUserInfo;
    private FTSharedPrefSetting mSetting;
    private FTSharedPrefUnreadcount mUnreadCount;

    public static String getPrefNameUserinfo() {
        return PREF_NAME_USERINFO;
    }

    public static String getPrefNameSetting() {
        return PREF_NAME_SETTING;
    }

    public static String getPrefNameUnreadCount() {
        return PREF_NAME_UNREAD_COUNT;
    }

    @Override
    public void initOnApplicationCreate(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUserInfo = new FTSharedPrefUser(appContext, PREF_NAME_USERINFO);
        mSetting = new FTSharedPrefSetting(appContext, PREF_NAME_SETTING);
        mUnreadCount = new FTSharedPrefUnreadcount(appContext, PREF_NAME_UNREAD_COUNT);
    }

    @Override
    public void clearOnApplicationQuit() {
    }

    /**
     * 用户登录信息
     */
    public FTSharedPrefUser getKDPreferenceUserInfo() {
        return mUserInfo;
    }

    /**
     * 用户设置
     */
    public FTSharedPrefSetting getKDPreferenceSetting() {
        return mSetting;
    }

    public FTSharedPrefUnreadcount getKDPreferenceUnreadCount() {
        return mUnreadCount;
    }

    /**
     * 退出登录时清除用户配置
     */
    public void clear() {
        if (mUserInfo != null) {
            mUserInfo.clear();
        }
    }
}
