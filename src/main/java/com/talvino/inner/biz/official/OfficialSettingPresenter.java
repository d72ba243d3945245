/*
 * Drives the do-not-disturb switch on an official account's settings screen. setOfficialId stores
 * the account id and subscribes to MessageModel events, so it must run before setOfficialSetting.
 * setOfficialSetting records the requested state and sends an update with setting 1 for on and 0
 * for off, or resets the switch when there is no network. When the bus reports the update, a tip
 * shows if the stored setting is 1; on timeout the switch is reset to the last requested state.
 */
package com.talvino.inner.biz.official;

import com.zennoza.tm.tminner.android.pojo.req.UpdateOfficialAccountUserSettingData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.BasePresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class OfficialSettingPresenter extends BasePresenter<IOfficialSettingView> {

    public Disposable subscribe;
    private String officialId;
    /**
     * Last requested switch state, read back on timeout.
     */
    private boolean isChecked;

    public void setOfficialId(final String officialId) {
        this.officialId=officialId;
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel!=null){
                    switch (messageModel.getType()){
                        case HandlerMsg.WHAT_UPDTAE_OFFICIAL_SETTING:
                            // The stored setting is a numeric string; only 1 shows the no-tip
                            // message, and a non-numeric value throws from parseInt.
                            if(Integer.parseInt(MTCoreData.getDefault().findOfficialAccount(MTCoreData.getDefault().getUserid(),officialId).getMessageSetting())==1){
                                mvpView.showMsg(mAppContext.getString(R.string.official_setting_no_tip_setting));
                            }
                            break;
                        case HandlerMsg.WHTA_UPDATE_OFFICIAL_SETTING_TIMEOUT:
                            // Uses the stored isChecked field, which setOfficialSetting below
                            // assigns.
                            mvpView.resetOfficialSetting(isChecked);
                            break;
                    }
                }
            }
        });
    }

    public void setOfficialSetting(String officialId,boolean isChecked){
        //检查网络
        boolean netWorkCheck = NetworkUtil.isNetworkConnected(TMApplication.getContext());
        // With no network the state is recorded, the switch is reset to it and an error is shown;
        // no request is sent.
        if (!netWorkCheck) {
            //网络不可用
            this.isChecked =isChecked;
            mvpView.resetOfficialSetting(isChecked);
            mvpView.showMsg(mAppContext.getString(R.string.network_not_available));
            return;
        }
        this.isChecked =isChecked;
        UpdateOfficialAccountUserSettingData updateOfficialAccountUserSettingData;
        if (isChecked){//接收消息免打扰
            updateOfficialAccountUserSettingData =new UpdateOfficialAccountUserSettingData(officialId, 1);
        } else {//接收消息提示
             updateOfficialAccountUserSettingData = new UpdateOfficialAccountUserSettingData(officialId, 0);

        }
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_OFFICIALACCOUNTUSER_SETTING).getProcessor().doRequest(updateOfficialAccountUserSettingData);

    }
}
