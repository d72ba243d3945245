/*
 * Runs the app's main screen, where a bottom tab bar switches among four fragments (conversations,
 * contacts, settings, workbench) that share one container and are shown or hidden by tag. Two
 * RxBus subscriptions drive it: message notices, most of them forwarded to the workbench fragment,
 * and login-result codes that start relogin flows or a safe-phone prompt. initData creates the
 * presenter, builds or reuses the fragments, then queues delayed handler steps: an intranet probe,
 * share-intent forwarding and a location report. A connectivity receiver feeds onNetChange, which
 * records a VPN flag in the "micKey" preferences, pauses or resumes uploads and repeats the probe.
 * The presenter drives the upgrade, progress, re-download and install dialogs through IMainView,
 * and onDestroy tears down the subscriptions, receiver, queued messages, dialogs and fragments.
 */
package com.talvino.inner.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennoza.tm.tminner.android.pojo.sdkbean.account.KickoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.DeviceType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.HMException;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.chat.ForwardFileActivity;
import com.talvino.inner.activity.login.SafePhoneActivity;
import com.talvino.inner.activity.main.contact.ContractsFragment;
import com.talvino.inner.activity.main.conversion.ConversationFragment;
import com.talvino.inner.activity.main.setting.SettingFragment;
import com.talvino.inner.activity.main.workbench.WorkbenchFragment;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.event.StatusEvent;
import com.talvino.inner.biz.main.IMainView;
import com.talvino.inner.biz.main.MainPresenter;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUser;
import com.talvino.inner.impl.NetworkChangeCallback;
import com.talvino.inner.trtc.TrtcManager;
import com.talvino.inner.upLoadFile.UpLoadFileManager;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.LocationUtils;
import com.talvino.inner.util.LoginManager;
import com.talvino.inner.util.NetWorkBroadcastReceiver;
import com.talvino.inner.util.PackageUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.tab.MainBottomView;
import com.talvino.tm_mid_transform_lib.mid_network.OkHttpUtils;
import com.sangfor.ssl.SangforAuth;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Serves as the presenter's view, the bottom bar's tab listener and the network callback. The
 * fragment fields are filled only by createFragment, so they must be set before onTabSelected runs
 * or a bus notice reaches workbenchFragment.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements IMainView, MainBottomView.TabItemListener, NetworkChangeCallback {
    /**
     * Bound in initViews. refreshBottomView and onUnReadCount write to it, so those must not run
     * before initViews.
     */
    public MainBottomView mBottomview;
    /**
     * Dialog references are kept so that onResume can tell a prompt is up and onDestroy can
     * dismiss it. This one holds the download-progress dialog from showProgressAlert, not a
     * general alert.
     */
    private TMAlertDialog mAlertDialog = null;
    private TMAlertDialog upgradeTipDialog = null;
    private TMAlertDialog reDownloadTip = null;
    /**
     * Safe-phone prompt, shown for login code 40002. showAlertDialog replaces it if one is already
     * visible.
     */
    private TMAlertDialog mSafePhoneDialog = null;
    /**
     * Rebuilt on each showInstallDialog call. The field keeps only the newest instance.
     */
    private TMAlertDialog installDialog = null;
    /**
     * Subscription to the MessageModel stream. It is disposed in onDestroy without a null check,
     * so it relies on initViews having run.
     */
    private Disposable subscribe;
    private Disposable disposable_userInfo;
    /**
     * Static, so the selected tab index is shared across instances. It starts at -1 (none chosen),
     * initData sets it to 0, and onItemSelect ignores a repeat. For example, tapping tab 2 while
     * mCurrType is 2 does nothing.
     */
    public static int mCurrType = -1;
    private ContractsFragment contractsFragment = null;
    private ConversationFragment converationFragment = null;
    private SettingFragment settingFragment = null;
    private WorkbenchFragment workbenchFragment = null;
    /**
     * Written by the intranet probe's response callback on an OkHttp worker thread. It is true
     * only when the body contains "OK".
     */
    private boolean internalAddr = false;
    /**
     * False only while on mobile data. The next switch to WIFI flips it back and calls reUploadMsg
     * once. Losing the network sets it true, so a later WIFI connection after a drop does not
     * re-upload.
     */
    private boolean isReConnect = true;
    /**
     * Kept so that onActivityResult for request 1006 can retry the install after the user returns
     * from the permission settings screen.
     */
    private String apkString;

    /**
     * Handler "what" code for the widget-launch step. It is 10, so it does not clash with codes 1,
     * 3, 4 and 5 handled in handleMessage.
     */
    private final int handleWidgetNum = 10;
    private final int rtc = 11;

    //当前网络状态
    private int isNetStatus = -2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public String getName() {
        return "主界面";
    }

    @Override
    public void initViews(Context context, View view) {
        l.i("createFragment:mainActivity  initViews");
        mBottomview = (MainBottomView) findViewById(R.id.view_bottom);

        // Most cases act only when workbenchFragment.mLayerHelper is non-null, so a notice that
        // arrives before that helper is set is dropped. WHAT_KEY_CHANGE calls the fragment without
        // that check.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(messageModel -> {
                    if (messageModel != null) {
                        switch (messageModel.getType()) {
                            case HandlerMsg.WHAT_PROMOT_CHANGE:
                                // Records whether the PC side is reported active.
                                TMApplication.setIsPcAlive(messageModel.isActive());
                                break;

                            case HandlerMsg.WHAT_KEY_CHANGE:
                                workbenchFragment.onChangeKey(messageModel.getParam());
                                break;
                            case HandlerMsg.WHAT_MICKEY_TOKEN_NOTIFY:
                                // The param is parsed as an int, so a null or non-numeric param
                                // throws inside the subscriber. Codes 1 and 9 both send the secure
                                // key, 2 reports failure, 3 checks validity, 0 unbinds and
                                // unlocks, 10 warns that the key is about to be enabled, and 12
                                // shows the start tip. Any other code is ignored.
                                int isComingCode = Integer.valueOf(messageModel.getParam());

                                if (isComingCode == 1) {
                                    if (workbenchFragment.mLayerHelper != null) {
                                        workbenchFragment.sendSecureKey();
                                    }
                                } else if (isComingCode == 2) {
                                    if (workbenchFragment.mLayerHelper != null) {
                                        workbenchFragment.sendMicKeyFail();
                                    }
                                } else if (isComingCode == 3) {
                                    if (workbenchFragment.mLayerHelper != null) {
                                        workbenchFragment.getKeyValidMsg();
                                    }
                                } else if (isComingCode == 0) {
                                    if (workbenchFragment.mLayerHelper != null) {
                                        workbenchFragment.doUnbindAndUnlock();
                                    }
                                } else if (isComingCode == 9) {
                                    if (workbenchFragment.mLayerHelper != null) {
                                        workbenchFragment.sendSecureKey();
                                    }
                                } else if (isComingCode == 10) {   //将要被启用
                                    if (workbenchFragment.mLayerHelper != null) {
                                        workbenchFragment.getKeyComingSonnMsg();
                                    }
                                } else if (isComingCode == 12) {
                                    if (workbenchFragment.mLayerHelper != null) {
                                        workbenchFragment.getShowStartKeyTipMsg();
                                    }
                                }

                                break;
                            case HandlerMsg.WHAT_MICKEY_VPN_FAIL:
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.doKickOutMicKeyFail();
                                }
                                break;
                            case HandlerMsg.WHAT_MICKEY_RELIEVELOST_SUCCESS: {
                                // Persists the notice's "status" under "micStatus" in the "micKey"
                                // preferences before touching the UI. The map must hold Integer
                                // values for "alreadyLostCount", "availableLostCount" and
                                // "status", or unboxing and casting throw.
                                SharedPreferences micKeyPref = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE);
                                Map<String, Object> micKeyMap = messageModel.getMap_micKey();
                                int alreadyLostCount = (Integer) micKeyMap.get("alreadyLostCount");
                                int availableLostCount = (Integer) micKeyMap.get("availableLostCount");
                                SharedPreferences.Editor micKeyEditor = micKeyPref.edit();
                                micKeyEditor.putInt("micStatus", (Integer) micKeyMap.get("status"));
                                // commit writes synchronously, so the stored status is in place
                                // before sendSecureKey runs.
                                micKeyEditor.commit();
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.sendSecureKey();
                                    String tipFormat = getResources().getString(R.string.workbench_relieve_lost_tip);
                                    // Example: available 3 and already 1 gives remain 2, so the
                                    // tip is formatted with (1, 2). Available 2 and already 5
                                    // gives -3, which is clamped to (5, 0) below.
                                    int remainCount = availableLostCount - alreadyLostCount;
                                    //剩余次数不显示负数
                                    String tip = remainCount > 0
                                            ? String.format(Locale.getDefault(), tipFormat, alreadyLostCount, remainCount)
                                            : String.format(Locale.getDefault(), tipFormat, alreadyLostCount, 0);
                                    workbenchFragment.showRelieveLostKeyTip(tip);
                                }
                                break;
                            }
                            case HandlerMsg.WHAT_MICKEY_RELIEVELOST_FAIL:
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.sendRelieveLostMicKeyFail();
                                }
                                break;
                            case HandlerMsg.WHAT_SCREEN_ON_NOTIFY:
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.setStartWhenScreenOn();
                                }
                                break;
                            case HandlerMsg.WHAT_DATA_EMPTY:
                                l.i("底层数据库报错，重新启动app  WHAT_DATA_EMPTY");
                                // Restarts the whole app, passing 1000 as the delay argument.
                                LoginManager.getInstance().restartApplication(MainActivity.this, 1000);
                                break;
                            case HandlerMsg.WHAT_VPN_FAIL_KEY_SUCCESS_CALLBACK: //VPN 设置成功
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.setVpnToggleButtonStatus(true);
                                }
                                break;
                            case HandlerMsg.WHAT_MICKEY_NTY_CALLBACK:
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.doUnbindAndUnlock();
                                }
                                break;
                            case HandlerMsg.WHAT_MICKEY_NTY_CALLBACK_LOGIN:
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.doLoginStatusNtyCallBack();
                                }
                                break;
                            case HandlerMsg.WHAT_MICKEY_TOKEN_TIME:
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.sendMicKeyFail();
                                }
                                break;
                            case HandlerMsg.WHAT_MICKEY_TOKEN_TIME_NETWORK:
                                if (workbenchFragment.mLayerHelper != null) {
                                    workbenchFragment.sendMicKeyFailForNetWork();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                });

        //登录状态获取
        disposable_userInfo = MTRxBus.getDefault().tObservable(UserInfoModel.class).subscribe(userInfoModel -> {
            int code = userInfoModel.getCode();
            String mMobilePhone = userInfoModel.getMobilePhone();
            l.i("UserInfoModel:" + code + "::" + mMobilePhone);

            switch (code) {
                case 0:
                    // Code 0 reports the login together with the current user id.
                    OkHttpUtils.loginAndSendIp(MTCoreData.getDefault().getUserid());
                    break;
                case 1:  //用户登录失败
                    // Code 1 only posts a LOST_CONNECT status event. It does not start a relogin.
                    BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.LOST_CONNECT));
                    break;

                //用户登录过期，需要重登
                case 10001:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                    // Code 10001 hands the expired session to LoginManager's overdue handling
                    // rather than to doLoginForMain.
                    LoginManager.getInstance().dealLoginOverdue();
                    break;

                case 10008:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                    // doLoginForMain receives the string resource of the reason to show. Here it
                    // is the low-version message.
                    LoginManager.getInstance().doLoginForMain(R.string.tm_login_low_version);
                    break;

                //用户被逻辑删除
                case 10019:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                    LoginManager.getInstance().doLoginForMain(R.string.tm_login_user_delete);
                    break;

                case 20000:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                    LoginManager.getInstance().doLoginForMain(R.string.unknow_error);
                    break;

                case 30001:
                // Codes 30001 and 30002 share the user-does-not-exist message.
                case 30002:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                    LoginManager.getInstance().doLoginForMain(R.string.tm_login_user_no_exits);
                    break;

                case 40001:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                    // Code 40001 goes to the unbind-phone flow.
                    LoginManager.getInstance().dealUnbindPhone();
                    break;
                case 40002:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                    // Code 40002 opens the safe-phone prompt with the phone number carried by the
                    // model.
                    showAlertDialog(mMobilePhone);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        l.i("mainActivity  onResume");
        /**
         * 检测是否需要显示当前新设置上线提示红点，用于设置界面
         */
        initNewSettingStatus();

        //恢复界面颜色
        Utils.setStatusbg(this, getResources().getColor(R.color.title_bule));

        // A pending schedule tip held in core data is shown again on each resume until core data
        // stops reporting it.
        if (MTCoreData.getDefault().isExitsSheduleTip()) {
            LoginManager.getInstance().showScheduleTipDialog();
        }

        // A kick-out recorded in core data is processed here, so one that arrives while the screen
        // is paused takes effect on the next resume.
        if (GeneralUtils.isNotNull(MTCoreData.getDefault().getKickoutModel())) {
            processMainKickInfo(MTCoreData.getDefault().getKickoutModel());
        }

        if (presenter == null || (upgradeTipDialog != null && upgradeTipDialog.isShowing())
                || (mAlertDialog != null && mAlertDialog.isShowing()) || (reDownloadTip != null && reDownloadTip.isShowing())
                || (mSafePhoneDialog != null && mSafePhoneDialog.isShowing())) {
            return;
        } else {  //不做处理
        }
    }

    /**
     * Passing true shows the bottom bar's indicator image, which is the new-settings dot.
     */
    public void refreshBottomView(boolean isShow) {
        mBottomview.setImageVisible(isShow);
    }

    /**
     * 检测是否需要显示当前新设置上线提示红点，用于设置界面
     */
    private void initNewSettingStatus() {
        SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext().getSharedPreferences(
                "newSettingStatusFlag", MODE_PRIVATE);
        // The dot stays visible until "flag" is true in "newSettingStatusFlag". An absent key
        // defaults to false, so a fresh install shows the dot.
        refreshBottomView(!sharedPreferences.getBoolean("flag", false));
    }

    /**
     * 点击进入新设置功能，先将用户状态记录，不在显示相应的界面红点提示
     */
    private void saveNewSettingStatusFlag() {
        SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext().getSharedPreferences(
                "newSettingStatusFlag", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("flag", true);
        // commit is synchronous, so the initNewSettingStatus call that follows in onTabSelected
        // already reads true and hides the dot.
        edit.commit();
    }


    @Override
    public void initListeners() {
        mBottomview.setListener(this);
    }

    @Override
    public void initData() {
        // Order matters here. The fragments must exist before onTabSelected, and before
        // presenter.initData receives converationFragment.
        presenter = new MainPresenter(true);
        presenter.attachView(this);
        mBottomview.onFirstInUiItemChange();
        mCurrType = 0;

        //创建主界面所有的子界面,设置刚开始界面
        l.i("createFragment:mainActivity  initData");
        createFragment();
        // mCurrType is 0, so the conversation tab is the first one shown.
        onTabSelected(mCurrType);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // The extras may be null. The presenter receives them along with the conversation
            // fragment.
            presenter.initData(extras, converationFragment);

            if (extras != null) {
                boolean isWidget = extras.getBoolean("from_widget");
                if (isWidget) {
                    // A widget launch later sets the bar's item index to 3 through the handler,
                    // 800 after the tab setup.
                    handler.sendEmptyMessageDelayed(handleWidgetNum, 800);
                }
            }
        }

        presenter.checkUpgrade();
        handler.sendEmptyMessageDelayed(2, 1000);
        // Staggered startup: the intranet probe runs at 3000, share forwarding (what 3) at 4000
        // and the location report (what 4) at 5000. The network receiver is registered right away.
        handler.sendEmptyMessageDelayed(1, 3000);
        registerMainReceiver();
        handler.sendEmptyMessageDelayed(3, 4000);
        handler.sendEmptyMessageDelayed(4, 5000);

    }

    /**
     * Registered in registerMainReceiver and unregistered in onDestroy. It is never registered
     * twice because initData calls registerMainReceiver once.
     */
    public NetWorkBroadcastReceiver main_receiver;

    private void registerMainReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is given this activity as its NetworkChangeCallback, so connectivity
        // broadcasts end up in onNetChange.
        main_receiver = new NetWorkBroadcastReceiver(this);
        registerReceiver(main_receiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        l.i("mainActivity  onStart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //intent为第二次唤醒回传过来的intent
        setIntent(intent);
        //更新最新的intent
        if (null != intent && null != intent.getExtras()) {
            // When an intent carries extras and the RTC screen is open, that screen is brought
            // back.
            if (TrtcManager.getINSTANCE().isOpenRtcActivity()) {
                TrtcManager.getINSTANCE().reStartRtcActivity(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed steps are removed first, so probe, share or location messages do not run
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            l.i("mainActivity被销毁了-----compositeDisposable结束了");
            // The presenter's composite is disposed and then nulled, so any later use of
            // presenter.composite_main must check for null.
            presenter.composite_main.dispose();
            presenter.composite_main.clear();
            presenter.composite_main = null;
        }

        // Passing true removes the settings fragment as well.
        removeAllFragments(true);

        //关闭弹框
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        if (upgradeTipDialog != null && upgradeTipDialog.isShowing()) {
            upgradeTipDialog.dismiss();
        }

        if (reDownloadTip != null && reDownloadTip.isShowing()) {
            reDownloadTip.dismiss();
        }

        if (mSafePhoneDialog != null && mSafePhoneDialog.isShowing()) {
            mSafePhoneDialog.dismiss();
        }

        mAlertDialog = null;
        upgradeTipDialog = null;
        reDownloadTip = null;
        mSafePhoneDialog = null;
        subscribe.dispose();
        if (disposable_userInfo != null) {
            disposable_userInfo.dispose();
            disposable_userInfo = null;
        }
        unregisterReceiver(main_receiver);
    }

    @Override
    public void onItemSelect(int currType) {
        // A repeat selection of the current tab returns early, so the fragment transaction and
        // side effects such as the workbench refresh notice are skipped.
        if (mCurrType == currType) {
            return;
        }
        mCurrType = currType;
        //切换fragment界面显示
        onTabSelected(currType);
    }

    @Override
    public void chatDoubleTap() {
        // A double tap on the chat tab is only broadcast as a notice. This class does nothing else
        // with it.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_BOTTOM_CHAT_DOUBLE_TAP)));
    }

    //切换fragment页面
    public void onTabSelected(int type) {
        switch (type) {
            case 0:  //切换消息界面
                turnToFragment(converationFragment, R.id.activity_main_container, ConversationFragment.class.getSimpleName());
                break;

            case 1: //切换到通讯录界面
                turnToFragment(contractsFragment, R.id.activity_main_container, ContractsFragment.class.getSimpleName());
                break;

            case 2:
                // The flag is saved before the dot is refreshed, so opening settings clears the
                // dot at once.
                saveNewSettingStatusFlag();
                turnToFragment(settingFragment, R.id.activity_main_container, SettingFragment.class.getSimpleName());
                initNewSettingStatus();
                break;
            case 3:
                // The workbench schedule refresh is posted before the fragment is shown, on each
                // switch to tab 3.
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_REFRESH_SHCEDULE_WORKBEANCH)));
                turnToFragment(workbenchFragment, R.id.activity_main_container, WorkbenchFragment.class.getSimpleName());
                break;
            default:
                break;
        }
    }

    /**
     * 切换到页面
     *
     * @param target
     * @param layout
     * @param tag
     */
    private void turnToFragment(Fragment target, int layout, String tag) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment mCurrent = supportFragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        boolean isExists = false;

        if (mCurrent == null) {

            mCurrent = target;
        } else {
            isExists = true;
        }
        // A null target returns before commit, so the transaction is left unused and nothing
        // changes on screen.
        if (target == null) {
            return;
        }
        if (isExists) {
            transaction.show(target);
        } else {
            transaction.add(layout, target, tag);
        }
        // Uses the class name of the found fragment, or of the target when none was found, as the
        // one to keep visible.
        hideFragmentExceptTarget(supportFragmentManager, transaction, mCurrent.getClass().getName());

        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏除指定的Fragment以外的所有Fragment
     *
     * @param fm
     * @param ft
     * @param clazz
     */
    private void hideFragmentExceptTarget(FragmentManager fm, FragmentTransaction ft, String clazz) {
        List<Fragment> lists = fm.getFragments();

        if (lists == null || lists.size() <= 0) {
            return;
        }

        for (int i = 0; i < lists.size(); i++) {
            Fragment fragment = lists.get(i);
            if (fragment == null) {
                continue;
            }
            if (fragment == null || fragment.isHidden() || fragment.getClass().getName().equalsIgnoreCase(clazz)) {
                continue;
            }
            ft.hide(fragment);
        }
    }

    /**
     * 移除所有的fragment
     */
    private void removeAllFragments(boolean isContainSetting) {

        try {
            FragmentManager fm = getSupportFragmentManager();

            if (fm == null) {
                return;
            }

            List<Fragment> lists = fm.getFragments();

            if (lists == null || lists.isEmpty()) {
                return;
            }

            for (int i = 0; i < lists.size(); i++) {
                Fragment fragment = lists.get(i);

                if (fragment == null) {
                    continue;
                }

                if (fragment instanceof SettingFragment && !isContainSetting) {
                    //保留设置界面
                } else {
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.remove(fragment);

                    try {
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background instead of finishing, so this activity and its
        // fragments stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onUnReadCount(long count) {
        // The long count is narrowed to int for the badge at index 0. Values above the int range
        // wrap.
        mBottomview.setUnReadCount(0, (int)count);
    }

    @Override
    public void showUpgradeDialog(String versionName) {
        l.i("MainActivity UpgradeManager  showUpgradeDialog");
        boolean mustUpgrade = presenter.isMustUpgrade();
        if (mustUpgrade) {
            l.i("MainActivity UpgradeManager  showUpgradeDialog  isMustUpgrade");
            upgradeTipDialog = new TMAlertDialog(MainActivity.this, versionName, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            upgradeTipDialog.setCancelable(false);
            upgradeTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the first back press. Repeated presses return false,
                    // but setCancelable(false) still keeps them from dismissing the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            l.i("MainActivity UpgradeManager  showUpgradeDialog  isMustUpgrade not");
            upgradeTipDialog = new TMAlertDialog(MainActivity.this, versionName, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        l.i("MainActivity UpgradeManager  showUpgradeDialog  isMustUpgrade show");
        upgradeTipDialog.setCanceledOnTouchOutside(false);
        upgradeTipDialog.show();
        // Button texts are set after show(). Both the single and the OK button get the same label.
        upgradeTipDialog.setSingleBtnText(getString(R.string.immediately_upgrade));
        upgradeTipDialog.setOKText(getString(R.string.immediately_upgrade));
        upgradeTipDialog.setCancelText(getString(R.string.cancel));

        upgradeTipDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String tag, int type) {
                presenter.downloadApk();
            }

            @Override
            public void clickOk(String tag, int type) {
                presenter.downloadApk();
            }

            @Override
            public void clickCancel(int type) {
                // Reached only from the two-button, optional variant, since the mandatory one has
                // no cancel button.
                TMApplication.setHasShowPreUpgradeTip(true);
            }
        });
    }

    @Override
    public void showProgressAlert() {
        mAlertDialog = new TMAlertDialog(MainActivity.this, getString(R.string.downloading), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_NONE_PROGRESS);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        mAlertDialog.setTitle(getString(R.string.downloading));
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setDownloadProgress(int precent) {
        // The null check makes progress updates that arrive before showProgressAlert no-ops.
        if (mAlertDialog != null)
            mAlertDialog.setProgress(precent);
    }

    @Override
    public void hideProgressAlert() {
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
    }

    @Override
    public void reDownloadTip() {
        boolean mustUpgrade = presenter.isMustUpgrade();
        if (mustUpgrade) {
            reDownloadTip = new TMAlertDialog(MainActivity.this, getString(R.string.redownload_tip), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            reDownloadTip.setCancelable(false);
            reDownloadTip.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            reDownloadTip = new TMAlertDialog(MainActivity.this, getString(R.string.redownload_tip), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        reDownloadTip.setCanceledOnTouchOutside(false);
        reDownloadTip.show();
        reDownloadTip.setSingleBtnText(getString(R.string.redownload));
        reDownloadTip.setOKText(getString(R.string.redownload));
        reDownloadTip.setCancelText(getString(R.string.cancel));
        reDownloadTip.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String tag, int type) {
                presenter.downloadApk();
            }

            @Override
            public void clickOk(String tag, int type) {
                presenter.downloadApk();
            }

            @Override
            public void clickCancel(int type) {
                TMApplication.setHasShowPreUpgradeTip(true);
            }
        });
    }

    @Override
    public void showMsg(String msg) {
        mLayerHelper.showToast(msg);
    }

    @Override
    public void showTabIndex(int index) {
        // Goes through onItemSelect, so asking for the tab already shown does nothing.
        onItemSelect(index);
    }

    @Override
    public void showAlertDialog(final String mobilePhone) {
        if (mSafePhoneDialog != null && mSafePhoneDialog.isShowing()) {
            mSafePhoneDialog.dismiss();
        }
        mSafePhoneDialog = new TMAlertDialog(MainActivity.this, getResources().getString(R.string.safe_phone_tip),
                TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mSafePhoneDialog.setCancelable(false);
        mSafePhoneDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        mSafePhoneDialog.setCanceledOnTouchOutside(false);
        mSafePhoneDialog.show();
        mSafePhoneDialog.setSingleBtnText(getString(R.string.email_sure));

        mSafePhoneDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String tag, int type) {
                FTSharedPrefManager dpManager = (FTSharedPrefManager) BridgeFactory.getBridge(
                        "com.talvino.inner.SHARED_PREFERENCE", TMApplication.getContext());
                FTSharedPrefUser userInfo = dpManager.getKDPreferenceUserInfo();
                String accountStr = userInfo.getUserName();
                String pwdStr = userInfo.getPsd();
                jumpVerificialCodeActivity(accountStr, pwdStr, mobilePhone);
            }

            @Override
            public void clickOk(String tag, int type) {

            }

            @Override
            public void clickCancel(int type) {

            }
        });
    }

    @Override
    public void installAPk(String apkString) {
        this.apkString = apkString;
        if (PackageUtil.checkInstallPermission()) {
            PackageUtil.installApk(apkString);
        } else {
            showInstallDialog();
        }
    }

    /**
     * 创建所有的fragment
     */
    private void createFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment converationMain = supportFragmentManager.findFragmentByTag(ConversationFragment.class.getSimpleName());
        Fragment workBenchMain = supportFragmentManager.findFragmentByTag(WorkbenchFragment.class.getSimpleName());
        Fragment contactMain = supportFragmentManager.findFragmentByTag(ContractsFragment.class.getSimpleName());
        Fragment settingMain = supportFragmentManager.findFragmentByTag(SettingFragment.class.getSimpleName());
        if (converationMain != null) {
            converationFragment = (ConversationFragment) converationMain;
        } else {
            converationFragment = new ConversationFragment();
        }

        if (workBenchMain != null) {
            workbenchFragment = (WorkbenchFragment) workBenchMain;
        } else {
            workbenchFragment = new WorkbenchFragment();
        }


        if (contactMain != null) {
            contractsFragment = (ContractsFragment) contactMain;
        } else {
            contractsFragment = new ContractsFragment();
        }

        if (settingMain != null) {
            settingFragment = (SettingFragment) settingMain;
        } else {
            settingFragment = new SettingFragment();
        }


    }

    /**
     * Resets the person and group file-downloading state only when a database helper exists. Any
     * error is swallowed, and only a new HMException trace is printed.
     */
    private void resetPause() {
        try {
            if (GeneralUtils.isNotNull(MTCoreData.getDefault().findDBHelper())) {
                MTCoreData.getDefault().resetPersonFileDowning();
                MTCoreData.getDefault().resetGroupFileDowning();
            }
        } catch (Exception e) {
            try {
                throw new HMException();
            } catch (HMException hm) {
                hm.printStackTrace();
            }
        }
    }

    /**
     * Starts SafePhoneActivity with the phone, account and password in the extras under "phone",
     * "mAccount" and "mPwd", and with "flag" set to "main".
     */
    public void jumpVerificialCodeActivity(String account, String pwdStr, String mobilePhone) {
        Intent safePhoneIntent = new Intent(this, SafePhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("phone", mobilePhone);
        bundle.putString("mAccount", account);
        bundle.putString("mPwd", pwdStr);
        bundle.putString("flag", "main");
        safePhoneIntent.putExtras(bundle);
        startActivity(safePhoneIntent);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity. That
     * is the main thread, so the cases below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requsetIps();
                    break;

                case handleWidgetNum: //跳转微件本地
                    mBottomview.setItemIndex(3);
                    break;
                case 3://发送到我的电脑
                    /**
                     * 发送到我的电脑
                     */
                    Intent intentM = getIntent();
                    Bundle mExtras = intentM.getExtras();
                    String mMsgType = intentM.getAction();
                    if (Intent.ACTION_SEND.equals(mMsgType)) {
                        Intent intentToMyPc = new Intent(MainActivity.this, ForwardFileActivity.class);
                        intentToMyPc.setAction(mMsgType);
                        intentToMyPc.putExtras(mExtras);
                        intentToMyPc.putExtra("isFromLoadingAct", false);
                        startActivity(intentToMyPc);
                    }

                    break;
                case 4: //走定位接口

                    requestLocationAdress();
                    break;
                case 5: //去除定位监听
                    // Sent 5 seconds after a successful location report, so updates stop once one
                    // position has been reported.
                    LocationUtils.getInstance(MainActivity.this).removeLocationUpdatesListener();
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Returns without doing anything when there is no network. Otherwise it builds a new client
     * with 30-second connect and read timeouts and a 10-second write timeout, and sends the
     * request asynchronously. A failure records the VPN state, and a success sets internalAddr
     * from whether the body contains "OK".
     */
    public void requsetIps() {

        //先做网络判断,有网才去请求但前ip
        if (!NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url("http://intranet.example/monitor.html").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                l.i("requsetIps" + "  fail:" + e.getMessage());
                SharedPreferences.Editor vpn = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).edit();
                //请求失败时按VPN连接状态记录
                if (isLooLLIPOP()) {
                    vpn.putBoolean("isVpnOpen", getVpnStatus());
                } else {
                    vpn.putBoolean("isVpnOpen", true);
                }
                vpn.commit();

                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the try block. The finally clause closes it even when
                // the check throws.
                String ip = response.body().string();
                try {
                    if (ip.contains("OK")) {
                        internalAddr = true;
                        //改变内网标示  代表内网VPN已登录
                    } else {
                        internalAddr = false;
                        //代表内网已经vpn未登录
                    }
                } catch (Exception e) {
                    l.i("requsetIps" + "  onResponse:  fail");
                    e.printStackTrace();
                    internalAddr = false;

                } finally {
                    response.body().close();
                }
                l.i("requsetIps" + "  onResponse: " + " success " + ip + "And internalAddr" + internalAddr);
                // Only a positive result writes the flag. A response without "OK" leaves the
                // previously stored value unchanged.
                if (internalAddr) {
                    SharedPreferences.Editor vpn = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).edit();
                    vpn.putBoolean("isVpnOpen", true);
                    vpn.commit();
                }
            }
        });

    }

    /**
     * 网络状态变更的回调
     *
     * @param netLevel
     */
    @Override
    public void onNetChange(int netLevel) {

        if (isNetStatus == netLevel) {
            return;
        }
        isNetStatus = netLevel;

        if (netLevel == -1) {//无网络
            Log.i("taskId onFailure:", "NONET");
            SharedPreferences.Editor vpn = TMApplication.getContext().getSharedPreferences("micKey", MODE_PRIVATE).edit();
            // Same VPN recording as the probe's failure path: queried on API 21 and above,
            // otherwise true.
            if (isLooLLIPOP()) {
                vpn.putBoolean("isVpnOpen", getVpnStatus());
            } else {
                vpn.putBoolean("isVpnOpen", true);
            }
            isReConnect = true;
            vpn.commit();
            // Losing the network removes the pending upload messages, and isReConnect is set so
            // that reconnecting does not re-upload them.
            UpLoadFileManager.getInstance().removeUploadMsg();
        } else if (netLevel == 0) {//WIFI
            Log.i("taskId onFailure:", "WIFI");
            if (!isReConnect) {
                isReConnect = true;
                UpLoadFileManager.getInstance().reUploadMsg();
            }
            l.i("requsetIps" + " " + " onNetChange  WIFI:");
            requsetIps();
        } else if (netLevel == 1) {//MOBILE
            Log.i("taskId onFailure:", "MOBILE");
            isReConnect = false;
            l.i("requsetIps" + " " + " onNetChange  MOBILE:");
            requsetIps();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is forwarded to the workbench fragment first, for its VPN handling, before
        // request codes are checked.
        if (workbenchFragment.mLayerHelper != null) {
            workbenchFragment.getVPNCallBack(requestCode, resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Request 1006 comes back from the install-permission settings screen and retries with the
        // stored apkString. If permission is still missing, the dialog is shown again.
        if (requestCode == 1006) {

            if (PackageUtil.checkInstallPermission()) {
                PackageUtil.installApk(apkString);
            } else {
                showInstallDialog();
            }
        } else if (requestCode == 1007 && resultCode == 100) {
            converationFragment.onHandleActivityResult();
        }

    }

    public boolean isLooLLIPOP() {
        // True on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getVpnStatus() {
        // Only the status value 5 from vpnQueryStatus counts as the VPN being open.
        if (SangforAuth.getInstance().vpnQueryStatus() == 5) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The only button opens the unknown-app-sources settings for this package on Android O and
     * above. The result returns to onActivityResult as request 1006.
     */
    private void showInstallDialog() {
        installDialog = null;
        installDialog = new TMAlertDialog(MainActivity.this, getString(R.string.permission_installapk), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        installDialog.setCanceledOnTouchOutside(false);
        installDialog.show();
        installDialog.setSingleBtnText(getString(R.string.sure));
        installDialog.setCancelText(getString(R.string.cancel));
        installDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String tag, int type) {
                Intent intent = null;
                Uri packageURI = Uri.parse("package:" + getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //注意这个是8.0新API
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                }
                startActivityForResult(intent, 1006);
            }

            @Override
            public void clickOk(String tag, int type) {
            }

            @Override
            public void clickCancel(int type) {
            }
        });
    }

    /**
     * Maps the kicking device's type to the label passed to doKickOut: "Android", "iPhone", or the
     * generic device label for any other type.
     */
    private void processMainKickInfo(KickoutModel kickoutModel) {
        l.i("kickoutModel:" + kickoutModel.toString() + ";deviceType:" + kickoutModel.getDeviceType());
        if (kickoutModel.getDeviceType() == DeviceType.MOBILE_ANDROID.getValue()) {
            LoginManager.getInstance().doKickOut("Android");
        } else if (kickoutModel.getDeviceType() == DeviceType.MOBILE_IOS.getValue()) {
            LoginManager.getInstance().doKickOut("iPhone");
        } else {
            LoginManager.getInstance().doKickOut("设备");
        }
    }

    /**
     * 定位处理
     */
    private void requestLocationAdress() {
        // Reads a location from LocationUtils. When one is available, it reports longitude and
        // then latitude as strings and schedules message 5 to drop the listener. When the location
        // is null, nothing is reported and the listener is not removed by this path.
        String paramMsg = "";
        Location location = LocationUtils.getInstance(this).showLocation();
        if (null != location) {
            paramMsg = "纬度：" + location.getLatitude()
                    + "经度：" + location.getLongitude();
            l.i("FLY." + "LocationUtils" + paramMsg);
            //异步上报
            ChatUtils.asyncGeoLocationReportReq(location.getLongitude() + "", location.getLatitude() + "");
            handler.sendEmptyMessageDelayed(5, 5 * 1000);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
