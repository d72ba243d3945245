/*
 * Reports the userId of a tapped member-list row to whatever handles the selection.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

/**
 * 成员列表条目点击
 */
public interface RecycleItemOnClickListener {

    void onItemClick(String userId);
}
