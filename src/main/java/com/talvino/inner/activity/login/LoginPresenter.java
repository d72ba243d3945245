/*
 * Runs the login screen's logic against an ILoginView. initData prefills the stored user name and
 * subscribes to the bus, where login results arrive as UserInfoModel and are mapped by code to
 * view actions, so it must run before doLocalLogin starts the asynchronous SDK login. A success
 * stores credentials, session and user id, starts push and reports the login, while repeated
 * wrong-credential codes switch the screen to an update-password prompt. A separate path checks
 * for, downloads and installs upgrades, driven by DownloadEvent codes delivered to
 * onEventMainThread.
 */
package com.talvino.inner.activity.login;

import com.zennoza.library_push.PushService;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.event.DownloadEvent;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUser;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.bridge.session.UserSession;
import com.talvino.inner.bridge.upgrade.UpgradeManager;
import com.talvino.tm_mid_transform_lib.mid_network.OkHttpUtils;

import greendao.gen.Account;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * ClassName：loginPresenter
 * Description：完成登录功能
 */

public class LoginPresenter extends BasePresenter<ILoginView> {
    /**
     * Account and password from the last doLocalLogin call, saved on success; mAccount also
     * detects when the user switches account. Because it starts empty, the first login never
     * resets the counter.
     */
    private String mAccount = "";
    private String mPwd = "";
    private String mPushToken = "";
    public Disposable subscribe;
    public Disposable subscribe_msg;

    /**
     * Consecutive wrong-credential results for the same account, cleared on success or when
     * another account is entered. E.g. the third 10001 in a row raises it to 3 and shows the
     * update-password prompt.
     */
    private int mLoginCount = 0;//登录错误的次数,3次之后需要修改密码

    public LoginPresenter(boolean isInit) {
        super(isInit);
    }


    public void initData() {
        l.i("LoginPresenter:进入到这个界面");

        // Reads the context straight from mvpView, so the view must be attached before this runs;
        // the stored name comes from the shared-preference bridge.
        if (GeneralUtils.isNotNull(mvpView.getContext())) {
                //获取用户名
            String userNameLocal = ((FTSharedPrefManager) BridgeFactory.getBridge(
                    "com.talvino.inner.SHARED_PREFERENCE", mvpView.getContext())).
                    getKDPreferenceUserInfo().getUserName();
            // Only a non-empty stored name fills the field and focuses password input.
            if (GeneralUtils.isNotNullOrEmpty(userNameLocal)) {
                //显示本地用户名
                mvpView.setLoginUserName(userNameLocal);
            mvpView.showKbToInputPwd(true);
            }

        }

        // Every UserInfoModel posted on the bus is treated as a login result; calling initData
        // again adds a second subscription and replaces this handle, so results would be handled
        // twice.
        subscribe = MTRxBus.getDefault().tObservable(UserInfoModel.class).subscribe(new Consumer<UserInfoModel>() {
            @Override
            public void accept(UserInfoModel s) throws Exception {//登录结果返回
                l.i("userInfoModel.getcodeInfo():"+s.getCodeInfo()+";userInfoModel.getPlantData():"+s.getPlantData()+";userInfoModel.getAccount()"+s.getAccount());

                praseUserInfoModelCode(s);
            }
        });

        subscribe_msg = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel message) throws Exception {
                if (message != null && (message.getType() == 1029)) {
                    mvpView.finishActivity();
                }
            }
        });

    }


    /**
     * Turns a login result code into view actions; every branch that reaches the view hides the
     * loading indicator first, and each checks mvpView before touching it.
     */
    private void praseUserInfoModelCode(UserInfoModel userInfoModel) {
        int code = userInfoModel.getCode();
        String mobilePhone = userInfoModel.getMobilePhone();
        l.i("processCode code:" + code);
        switch (code) {
            case 0://登录返回成功
                //保存本次登录账号和密码信息，下次登录界面自动显示
                mLoginCount = 0;//先将错误次数置为零
                // Saves the typed account and password first; saveUserSession then overwrites them
                // with the SDK account's name and decrypted password when that name is non-empty.
                saveLoginSuccessInfo(mAccount, mPwd);
                saveUserSession(userInfoModel);
                //根据当前用户初始化推送
                PushService.INSTANCE.init(TMApplication.getContext(), MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
                OkHttpUtils.loginAndSendIp(MTCoreData.getDefault().getUserid());
                //跳入页面
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.LoginSuccessSkipToMain();
                }
                break;
            case 1://登录超时
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showLoginFailed(R.string.common_time_out_and_retry);
                }
                break;
            case 100:
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showLoginFailed(R.string.tm_login_net_error);
                }
                break;
            case 10001:
                // Counted before the view check, so failures count even with no view attached. The
                // first two show the error, clear the password and call showKbToInputPwd(false);
                // from the third on, only the update-password prompt appears.
                mLoginCount++;
                if (mvpView != null) {
                    mvpView.hideLoading();
                    if (mLoginCount < 3) {
                        l.i("mLoginCount:" + mLoginCount);
                        //显示密码账号错误
                        mvpView.showLoginFailed(R.string.user_name_or_pwd_is_error);
                        mvpView.clearPassword();
                        mvpView.showKbToInputPwd(false);
                    } else {
                        //错误次数三次以上，需要修改密码
                        mvpView.showUpdatePassWord(R.string.forget_pwd_and_contact_support);
                    }
                }
                break;
            case 10008:
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showLoginFailed(R.string.tm_login_low_version);
                }
                break;
            case 10019:
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showLoginFailed(R.string.tm_login_user_delete);
                }
                break;
            case 20000:
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showLoginFailed(R.string.unknow_error);
                }
                break;
            case 30001:
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showLoginFailed(R.string.tm_login_user_no_exits);
                }
                break;
            case 30002:
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showLoginFailed(R.string.tm_login_user_no_exits);
                }
                break;
            case 40001://需要提示弹窗
                // 账户使用异常，当前账户需要绑定新设备，您无需操作，只要用户端重新走登录流程
                if (mvpView != null) {
                    mvpView.hideLoading();
                    mvpView.showUnbindMsgAlert();
                }
                break;
            case 40002://需要提示使用短信验证码登录
                if (mvpView != null) {
                    mvpView.hideLoading();
                    // Passes the model's mobile phone as the argument.
                    mvpView.jumpVerificialCodeActivity(mobilePhone);
                }
                break;
            // Any other code only hides the loading indicator and shows no message.
            default:
                if (mvpView != null) {
                    mvpView.hideLoading();
                }
                break;
        }
    }


    /**
     * 本地登录
     */
    public void doLocalLogin(String inputAccount, String inputPwd, String pushToken) {
        // The counter resets only when an earlier account exists and differs from the new one;
        // comparing before mAccount is overwritten is what makes this work. E.g. two failures as
        // "a", then "b": counter back to 0.
        if (GeneralUtils.isNotNullOrEmpty(mAccount)) {
            //输入的账号如果发生变化,将密码错误的次数归零
            if (!mAccount.equals(inputAccount)) {
                mLoginCount = 0;
            }
        }
        mAccount = inputAccount;
        mPwd = inputPwd;
        mPushToken = pushToken;
        // Returns at once; the result comes back through the UserInfoModel subscription made in
        // initData.
        MTSDKCore.getDefault().asyncLogin(inputAccount, mPwd);
    }


    /**
     * 保存本次登录信息，下次登录界面自动显示
     *
     * @param fUserName
     * @param pwd
     */
    public void saveLoginSuccessInfo(String fUserName, String pwd) {
        // Guarded on the view's context but writes through the application context; the password
        // is stored as given, with login state set true.
        if (GeneralUtils.isNotNull(mvpView.getContext())) {
            FTSharedPrefManager sharePrefUtil = (FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", TMApplication.getContext());
            //保存账号和密码到 FTSharedPrefUser
            FTSharedPrefUser userInfoPreference = sharePrefUtil.getKDPreferenceUserInfo();
            userInfoPreference.setUserName(fUserName);
            userInfoPreference.setPsd(pwd);
            userInfoPreference.setLoginState(true);
        }
    }

    /**
     * Copies the SDK account into app state: user id and last token into UserSession, user id into
     * preferences and the notification manager, then name and decrypted password through
     * saveLoginSuccessInfo.
     */
    public void saveUserSession(UserInfoModel model) {
        //获取到SDK中的值进行存储
        if (GeneralUtils.isNotNull(mvpView.getContext())) {
            FTSharedPrefUser userInfoPreference = new FTSharedPrefUser(TMApplication.getContext(), FTSharedPrefManager.getPrefNameUserinfo());
            UserSession userSession = (UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION", TMApplication.getContext());

            userSession.setUserId(model.getAccount().getUserId());
            userInfoPreference.setUserId(model.getAccount().getUserId());
            userSession.setToken(model.getAccount().getLastToken());
            NotificationManager.getInstance(TMApplication.getContext()).setCurUserId(model.getAccount().getUserId());

            //保存账号和解密后的密码
            String fUserName = model.getAccount().getUserName();
            String encryPwd = model.getAccount().getPassword();
            // The SDK hands back an encrypted password; the decrypted value is what gets stored.
            String pwd = AccountUtlis.decryptPwd(encryPwd);

            // An empty name skips the overwrite, leaving the typed credentials saved just before.
            if (GeneralUtils.isNotNullOrEmpty(fUserName)) {
                saveLoginSuccessInfo(fUserName, pwd);
            }
        }

    }

    public  boolean isMustUpgrade(){
       return UpgradeManager.getInstance().isMustUpgrade();
    }

    private void showUpgradeDialog(String msg) {
        mvpView.showUpgradeDialog(msg);
    }

    /**
     * Offline, the view shows a message and a retry tip and nothing downloads. Online, a forced
     * upgrade shows the progress dialog first; progress, failure and completion then arrive as
     * DownloadEvents in onEventMainThread.
     */
    public void downloadApk() {
        boolean isNetworkAvailable = NetworkUtil.isNetworkConnected(mAppContext);
        if (!isNetworkAvailable) {
            if (mvpView != null) {
                mvpView.showMsg(mAppContext.getString(R.string.network_not_available));
                mvpView.reDownloadTip();
            }
        } else {
            //如果是强制更新  直接显示进度条
            if (isMustUpgrade()) {
                mvpView.showProgressAlert();
            }
            UpgradeManager.getInstance().downloadApk();
        }
    }

    public void checkUpgrade() {
        boolean isNetworkAvailable = NetworkUtil.isNetworkConnected(mAppContext);
        if (!isNetworkAvailable) {
            return;
        }
        Account realUpgradeKey = mUserSession.getUserAccount();
        // The key joins a fixed prefix with the session account's user name, e.g. "alice" gives
        // "talvinoAndroid_alice"; with no account it is the prefix alone.
        UpgradeManager.getInstance().checkUpdate("2.3.3.1", "talvinoAndroid_" + (realUpgradeKey != null ? realUpgradeKey.getUserName() : ""),
                "talvino_%s", getName());
    }

    public void setProgress(int progress) {
        if (mvpView != null) {
            mvpView.setDownloadProgress(progress);
        }

    }

    public void hideProgressAlert() {
        if(mvpView != null){
            mvpView.hideProgressAlert();
        }
    }

    /**
     * Routes upgrade events by code, as the log text labels them: progress, advised upgrade,
     * forced upgrade, download failure and download complete; other codes and null events are
     * ignored.
     */
    public void onEventMainThread(DownloadEvent downloadEvent) {
        l.i("LoginPresenter UpgradeManager onEventMainThread: 1");
        if (downloadEvent == null) {
            return;
        }
        switch (downloadEvent.getEventCode()) {
            case 2103041://下载进度
                setProgress(downloadEvent.getProgress());
                break;
            case 2103042:
                l.i("LoginPresenter UpgradeManager onEventMainThread: ADVISE_UPGRADE");
                showUpgradeDialog(mAppContext.getString(R.string.advise_upgrade));
                break;
            case 2103043:
                l.i("LoginPresenter UpgradeManager onEventMainThread: MUST_UPGRADE");

                showUpgradeDialog(mAppContext.getString(R.string.must_upgrade));
                break;
            case 2103044:
                l.i("LoginPresenter UpgradeManager onEventMainThread: DOWNLOAD_FAILED");
                // Failure and completion both close the progress dialog before the retry tip or
                // the install of the downloaded apk.
                hideProgressAlert();
                mvpView.reDownloadTip();
                break;
            case 2103045://下载完成
                hideProgressAlert();
                mvpView.installApk(downloadEvent.getApk());
                break;
        }
    }


}
