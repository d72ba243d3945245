/*
 * Hands member-list actions to the host: one chosen user, a list of AR users, or an invite
 * request.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import java.util.List;

/**
 * 成员列表上的操作
 */
public interface TMRemoteUserListListener {

    void chooseItemUserId(String userId);

    void chooseARUserId(List<String> userIds);

    void invite();
}
