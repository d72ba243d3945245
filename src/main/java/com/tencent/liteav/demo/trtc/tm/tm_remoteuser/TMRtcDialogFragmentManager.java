/*
 * Opens the room member dialog from any screen that has a FragmentManager.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import androidx.fragment.app.FragmentManager;

/**
 * 弹出房间成员弹窗
 */
public class TMRtcDialogFragmentManager {

    public static void showRemoteUserDialogFragment(boolean isArModel, String userId, String hostUserId,
                                                    FragmentManager fragmentManager,
                                                    TMRemoteUserListListener listListener) {
        // A new dialog is built on each call and set up before show, so its ids, AR flag and
        // listener are in place before the fragment starts.
        TMRemoteUserManagerDialog dialog = new TMRemoteUserManagerDialog();
        dialog.setHostIdAndUserId(hostUserId, userId, isArModel);
        dialog.setListListener(listListener);
        dialog.show(fragmentManager, "TMRemoteUserManagerDialog");
    }
}
