/*
 * Keeps unread counts in a named shared-preference store; callers pass the whole key, and a key
 * that was never written reads as 0.
 */
package com.talvino.inner.bridge.cache.sharePref.sharePrefItem;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

public class FTSharedPrefUnreadcount extends BaseSharedPreference{
    public static String MESSAGE_UNREAD_COUNT="msg_unread_count_";
    public FTSharedPrefUnreadcount(Context context, String sharedPreferenceName) {
        super(context, sharedPreferenceName);
    }

    public int getUnreadcount(String key){
        return getInt(key, 0);
    }

    public void setUnreadCount(String badgeKey,int unreadCount) {
        saveInt(badgeKey, unreadCount);
    }
}
