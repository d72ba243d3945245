/*
 * Settings dialog whose height is 60 percent of the screen. Its content is a remote-user list
 * fragment, added into tm_fl_container each time the dialog's view is created.
 */
package com.tencent.liteav.demo.trtc.tm;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.BaseSettingFragmentDialog;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMRemoteUserListFragment;
import com.tencent.liteav.demo.trtc.tm.video_manager.TMRtcRemoteUserManagerForRoom;

/**
 * 更多
 */
public class UserManagerDialog extends BaseSettingFragmentDialog {

    private TMRemoteUserListFragment mRemoteUserListFragment;
    private TMRtcRemoteUserManagerForRoom mTRTCRemoteUserManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment();
    }

    private void initFragment() {

        // Kept across view re-creations, so the same fragment instance is added again each time
        // onViewCreated runs.
        if (mRemoteUserListFragment == null) {
            mRemoteUserListFragment = new TMRemoteUserListFragment();
        }

        getChildFragmentManager().beginTransaction()
                .add(R.id.tm_fl_container, mRemoteUserListFragment, "TMRemoteUserListFragment")
                .show(mRemoteUserListFragment)
                .commit();
    }

    public void setTRTCRemoteUserManager(TMRtcRemoteUserManagerForRoom remoteUserManager) {
        mTRTCRemoteUserManager = remoteUserManager;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tm_trtc_fragment_user_manager;
    }

    @Override
    protected int getHeight(DisplayMetrics dm) {
        // Example: a 2000-pixel-tall screen gives 1200; the cast drops any fraction.
        return (int) (dm.heightPixels * 0.6);
    }
}
