/*
 * Carries user profiles back from the host: one bean, a list of beans, or the userId whose request
 * failed.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;

import java.util.List;

/**
 * 接入方查询用户资料的结果
 */
public interface UserInfoCallback {

    void onGetSingleUserInfo(TMUserInfoBean bean);

    void onGetAllUserInfo(List<TMUserInfoBean> beans);

    void onReqFailNotify(String userId);
}
