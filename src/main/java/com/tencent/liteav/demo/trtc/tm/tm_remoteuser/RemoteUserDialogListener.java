/*
 * Lets pages inside the member dialog switch between the user list and the selection list, or
 * close the dialog.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

/**
 * 成员弹窗内切换页面、关闭弹窗
 */
public interface RemoteUserDialogListener {

    void closeFragmentDialog();

    void showUserListFragment();

    void showChooseUserListFragment();
}
