/*
 * Callback contract that reports whether refreshing may continue and when it has finished.
 */
package com.talvino.inner.activity.chat.impl;

public interface RefreshResultCallBack
{
    void nextRefresh(boolean refreshEnable);

    void refreshFinish();
}
