package com.talvino.inner.activity.main.workbench;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.calendar.CalendarActivity;
import com.talvino.inner.activity.base.BaseFragment;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.appWidget.MicAppWidgetProvider;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.util.MicKeyUtils;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 工作台: 显示麦通密钥(一次性口令)的状态与当前口令, 以及 VPN 的开关状态; 日历与人脸照片的入口.
 * 密钥状态保存在 "micKey" 共享参数的 micStatus 中(1、7、9 为已开启); MainActivity 收到密钥与 VPN 的通知后调用这里的方法.
 */
public class WorkbenchFragment extends BaseFragment<BasePresenter> {

    /**
     * 界面建好后才有值; MainActivity 以它判断能否处理通知
     */
    public PresentationLayerFuncHelper mLayerHelper;

    private TextView mMicKeyTv;
    private TextView mMicKeyStatusTv;
    private ToggleButton mVpnToggle;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_workbench;
    }

    @Override
    public void initViews(Context context, View view) {
        mLayerHelper = new PresentationLayerFuncHelper(context);
        mMicKeyTv = view.findViewById(R.id.tv_mic_key);
        mMicKeyStatusTv = view.findViewById(R.id.tv_mic_key_status);
        mVpnToggle = view.findViewById(R.id.vpn_toggle);
    }

    @Override
    public void initListeners() {
        mMicKeyTv.setOnClickListener(this);
        mRoot.findViewById(R.id.tv_workbench_calendar).setOnClickListener(this);
        mRoot.findViewById(R.id.tv_workbench_selfie).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mHeader.setActionLeftVisible(View.GONE);
        mHeader.setActionTextTitle(getString(R.string.workbench));
        refreshMicKey();
        mVpnToggle.setChecked(micKeyPref().getBoolean("isVpnOpen", false));
    }

    @Override
    public String getName() {
        return getString(R.string.workbench);
    }

    private SharedPreferences micKeyPref() {
        return TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE);
    }

    /**
     * 按保存的密钥状态刷新: 已开启时激活密钥并显示当前口令, 否则显示未启用
     */
    private void refreshMicKey() {
        if (mMicKeyTv == null) {
            return;
        }
        if (MicAppWidgetProvider.initMicKeyStatus(TMApplication.getContext())) {
            String key = MicKeyUtils.getMicKey(TMApplication.getContext());
            mMicKeyTv.setText(GeneralUtils.isNullOrEmpty(key) ? "------" : key);
            mMicKeyStatusTv.setText(R.string.mic_key_status_enable);
        } else {
            mMicKeyTv.setText("------");
            mMicKeyStatusTv.setText(R.string.has_no_start);
        }
    }

    private void setStatusText(int resId) {
        if (mMicKeyStatusTv != null) {
            mMicKeyStatusTv.setText(resId);
        }
    }

    /**
     * 密钥状态变化
     */
    public void onChangeKey(String param) {
        l.i("onChangeKey:" + param);
        refreshMicKey();
    }

    /**
     * 密钥可用: 显示当前口令
     */
    public void sendSecureKey() {
        refreshMicKey();
    }

    public void setStartWhenScreenOn() {
        refreshMicKey();
    }

    public void doLoginStatusNtyCallBack() {
        refreshMicKey();
    }

    public void getKeyValidMsg() {
        refreshMicKey();
        setStatusText(R.string.mic_key_status_enable);
    }

    public void getKeyComingSonnMsg() {
        setStatusText(R.string.mic_key_status_coming);
    }

    public void getShowStartKeyTipMsg() {
        setStatusText(R.string.has_no_start);
    }

    /**
     * 密钥状态通知(9121)或解绑: 按保存的状态刷新, 未开启时不再显示口令
     */
    public void doUnbindAndUnlock() {
        refreshMicKey();
        if (!MicAppWidgetProvider.initMicKeyStatus(TMApplication.getContext())) {
            setStatusText(R.string.mic_key_status_unbind);
        }
    }

    /**
     * 账号被踢下线或登录失效: 不再显示口令
     */
    public void doKickOutMicKeyFail() {
        if (mMicKeyTv != null) {
            mMicKeyTv.setText("------");
        }
        setStatusText(R.string.has_no_login);
    }

    public void sendMicKeyFail() {
        mLayerHelper.showToast(R.string.mic_key_error);
    }

    public void sendMicKeyFailForNetWork() {
        mLayerHelper.showToast(R.string.network_not_available);
    }

    public void sendRelieveLostMicKeyFail() {
        mLayerHelper.showToast(R.string.operare_fail);
    }

    /**
     * 解除挂失的结果提示
     */
    public void showRelieveLostKeyTip(String tip) {
        mLayerHelper.showAlert(tip, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSingleBtnText(getString(R.string.sure));
    }

    public void setVpnToggleButtonStatus(boolean isOpen) {
        if (mVpnToggle != null) {
            mVpnToggle.setChecked(isOpen);
        }
    }

    /**
     * VPN 授权等界面返回后按保存的状态刷新开关
     */
    public void getVPNCallBack(int requestCode, int resultCode) {
        l.i("getVPNCallBack:" + requestCode + "," + resultCode);
        setVpnToggleButtonStatus(micKeyPref().getBoolean("isVpnOpen", false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_mic_key) {
            refreshMicKey();
        } else if (v.getId() == R.id.tv_workbench_calendar) {
            startActivity(new Intent(getActivity(), CalendarActivity.class));
        } else if (v.getId() == R.id.tv_workbench_selfie) {
            startActivity(new Intent(getActivity(), AISelfieActivity.class));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
