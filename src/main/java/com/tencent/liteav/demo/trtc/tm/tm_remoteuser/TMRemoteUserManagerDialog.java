/*
 * Shows a full-screen, bottom-anchored dialog that hosts one container, tm_fl_container, and swaps
 * it between the member list and the queue (choose) list. Callers set the listener and ids before
 * showing it; onViewCreated copies them into both child fragments through initFragment. The
 * children call back through RemoteUserDialogListener to switch pages or to close the dialog.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;

/**
 * 观众管理弹窗
 */
public class TMRemoteUserManagerDialog extends DialogFragment implements RemoteUserDialogListener {


    private boolean isArModel = false;

    private TMRemoteUserListFragment tmRemoteUserListFragment;
    private TMRtcChooseListFragment tmRtcChooseListFragment; //ar排麦使用
    private TMRemoteUserListListener listListener;

    private String mHostId;
    private String mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void setListListener(TMRemoteUserListListener listListener) {
        this.listListener = listListener;
    }

    /**
     * Call this before show: initFragment copies the values into the children only when the view
     * is created, so later changes do not reach them until the next view.
     */
    public void setHostIdAndUserId(String mHostId,String mUserId,boolean isArModel) {
        this.mHostId = mHostId;
        this.mUserId = mUserId;
        this.isArModel = isArModel;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any existing transaction entry for this dialog is removed before showing it again. Any
        // exception from the transaction or super.show is printed and swallowed, so the dialog may
        // just not appear.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The child fragments are kept in fields and reused when the view is recreated, but their
     * listeners and ids are set again every time. The dialog always opens on the member list.
     */
    private void initFragment(){
        if(tmRemoteUserListFragment == null){
            tmRemoteUserListFragment = new TMRemoteUserListFragment();
        }
        tmRemoteUserListFragment.setListListener(listListener);
        tmRemoteUserListFragment.setUserDialogListener(this);
        tmRemoteUserListFragment.setParamData(mHostId,mUserId,isArModel);

        if(tmRtcChooseListFragment == null) {
            tmRtcChooseListFragment = new TMRtcChooseListFragment();
        }

        tmRtcChooseListFragment.setListListener(listListener);
        tmRtcChooseListFragment.setUserDialogListener(this);
        tmRtcChooseListFragment.setHostIdAndUserId(mHostId,mUserId);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.tm_fl_container, tmRemoteUserListFragment, "tmRemoteUserListFragment")
                .show(tmRemoteUserListFragment)
                .commit();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each start makes the window fullscreen, with no padding and no dimming (dimAmount 0),
        // anchored to the bottom at full width and height. It uses the bottom-up animation style
        // for showing and hiding.
        Window window = getDialog().getWindow();
        if (window != null) {
            //全屏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // 设置属性
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            //设置显示和隐藏时的动画，将系统原先的动画覆盖即可
            wlp.windowAnimations = R.style.trc_tm_bottomUpStyle;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.dimAmount = 0;
            window.setAttributes(wlp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //设置Dialog的背景为透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = inflater.inflate(R.layout.tm_trtc_fragment_user_manager, container, false);
        return dialogView;
    }

    protected int getWidth(DisplayMetrics dm) {
        return dm.widthPixels;
    }

    protected int getHeight(DisplayMetrics dm) {
        return dm.heightPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Called when the dialog is dismissed.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void closeFragmentDialog() {
        // Called by the member list's close button; it dismisses through the dialog itself.
        getDialog().dismiss();
    }

    @Override
    public void showUserListFragment() {
        // This removal and the replacement below are two commits queued in order, so the queue
        // list is taken off the container before the member list is put back.
        if(tmRtcChooseListFragment != null){
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(tmRtcChooseListFragment)
                    .commit();
        }

        // Putting the member list back runs its onResume, which rebuilds the rows from the
        // registry and registers it for user-list events again.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.tm_fl_container, tmRemoteUserListFragment, "tmRemoteUserListFragment")
                .show(tmRemoteUserListFragment)
                .commit();
    }

    @Override
    public void showChooseUserListFragment() {
        if(tmRemoteUserListFragment != null){
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(tmRemoteUserListFragment)
                    .commit();
        }

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.tm_fl_container, tmRtcChooseListFragment, "tmChooseUserListFragment")
                .show(tmRtcChooseListFragment)
                .commit();
    }

    /**
     * fragment新增和删除后, fragment的变化会触发此方法的调用,而不会触发对应的onpause和onresume方法
     *
     * @param hidden true 隐藏  false 显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    /**
     * @param isVisibleToUser 判断fragment相对于用户来说处于可见还是不可见的状态了
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }
}
