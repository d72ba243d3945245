package com.talvino.inner.biz.main;

import android.os.Bundle;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.conversion.ConversationFragment;
import com.talvino.inner.bean.event.DownloadEvent;
import com.talvino.inner.bean.event.MainTabEvent;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUnreadcount;
import com.talvino.inner.bridge.upgrade.UpgradeManager;
import com.talvino.tm_mid_transform_lib.RxBusBiu.MidDataModel;
import com.talvino.tm_mid_transform_lib.util.MidHandlerMsg;

import greendao.gen.Account;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 主界面: 会话未读总数(底部 Tab 角标、桌面角标)、会话数据到达后刷新会话列表、Tab 切换事件、检查更新与下载安装包
 */
public class MainPresenter extends BasePresenter<IMainView> {

    public CompositeDisposable composite_main = new CompositeDisposable();
    private ConversationFragment mConversationFragment;
    private int mUnreadCount = -1;

    public MainPresenter(boolean isOpen) {
        super(isOpen);
    }

    public void initData(Bundle extras, ConversationFragment conversationFragment) {
        mConversationFragment = conversationFragment;
        composite_main.add(MTRxBus.getDefault().tObservable(MidDataModel.class).subscribe(new Consumer<MidDataModel>() {
            @Override
            public void accept(MidDataModel midDataModel) throws Exception {
                // 会话数据到达: 刷新会话列表
                if (midDataModel != null && midDataModel.getType() == MidHandlerMsg.MID_WHAT_DATA_ALL_CONVERSATION) {
                    if (mConversationFragment != null && mConversationFragment.isAdded()) {
                        mConversationFragment.setAdapterSource(midDataModel.getAllConversationVm());
                    }
                    refreshUnreadCount();
                }
            }
        }));
        composite_main.add(MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    refreshUnreadCount();
                }
            }
        }));
        refreshUnreadCount();
    }

    /**
     * 未读总数有变化时更新底部 Tab、桌面角标和本地记录
     */
    private void refreshUnreadCount() {
        int count = MTCoreData.getDefault().getConversationUncount();
        if (count == mUnreadCount) {
            return;
        }
        mUnreadCount = count;
        if (mvpView != null) {
            mvpView.onUnReadCount(count);
        }
        new FTSharedPrefUnreadcount(mAppContext, FTSharedPrefManager.getPrefNameUnreadCount())
                .setUnreadCount(FTSharedPrefUnreadcount.MESSAGE_UNREAD_COUNT, count);
        ShortcutBadger.applyCount(mAppContext, count);
    }

    public boolean isMustUpgrade() {
        return UpgradeManager.getInstance().isMustUpgrade();
    }

    public void checkUpgrade() {
        boolean isNetworkAvailable = NetworkUtil.isNetworkConnected(mAppContext);
        if (!isNetworkAvailable) {
            return;
        }
        Account realUpgradeKey = mUserSession == null ? null : mUserSession.getUserAccount();
        UpgradeManager.getInstance().checkUpdate("2.3.3.1", "talvinoAndroid_" + (realUpgradeKey != null ? realUpgradeKey.getUserName() : ""),
                "talvino_%s", getName());
    }

    public void downloadApk() {
        boolean isNetworkAvailable = NetworkUtil.isNetworkConnected(mAppContext);
        if (!isNetworkAvailable) {
            if (mvpView != null) {
                mvpView.showMsg(mAppContext.getString(R.string.network_not_available));
                mvpView.reDownloadTip();
            }
        } else {
            //如果是强制更新  直接显示进度条
            if (isMustUpgrade() && mvpView != null) {
                mvpView.showProgressAlert();
            }
            UpgradeManager.getInstance().downloadApk();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        mConversationFragment = null;
    }

    public void onEventMainThread(MainTabEvent mainTabEvent) {
        if (mainTabEvent != null && mvpView != null) {
            mvpView.showTabIndex(mainTabEvent.getTabIndex());
        }
    }

    public void onEventMainThread(DownloadEvent downloadEvent) {
        if (downloadEvent == null || mvpView == null) {
            return;
        }
        switch (downloadEvent.getEventCode()) {
            case DownloadEvent.PROGRESS_EVENT:
                mvpView.setDownloadProgress(downloadEvent.getProgress());
                break;
            case DownloadEvent.ADVISE_UPGRADE:
                mvpView.showUpgradeDialog(mAppContext.getString(R.string.advise_upgrade));
                break;
            case DownloadEvent.MUST_UPGRADE:
                mvpView.showUpgradeDialog(mAppContext.getString(R.string.must_upgrade));
                break;
            case DownloadEvent.DOWNLOAD_FAILED:
                mvpView.hideProgressAlert();
                mvpView.reDownloadTip();
                break;
            case DownloadEvent.DOWNLOAD_SUCCESS:
                mvpView.hideProgressAlert();
                mvpView.installAPk(downloadEvent.getApk());
                break;
            default:
                break;
        }
    }
}
