/*
 * Drives a VPN on/off switch screen on top of the SangforAuth SDK, with an AliderPresenter holding
 * the open/closed state and this activity acting as its view. Turning the switch on either starts
 * the SDK directly or first asks for a dynamic code, then InitSslVpnTask resolves the server host
 * off the main thread and calls vpnInit. The SDK reports each stage back through vpnCallback,
 * which chains init into a name/password login, then a token login, and finally updates the switch
 * on success or failure. State is shared through the "micKey" preferences file (micStatus,
 * isVpnOpen, micKeyToken, checkCode), the separate "mickey" string, and presenter.mic_key. Network
 * changes and requsetIps feed back into setEnableCode, which decides whether the switch may be
 * used at all.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.webview.WebViewForVpnActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.main.alider.AliderPresenter;
import com.talvino.inner.biz.main.alider.IAliderView;
import com.talvino.inner.impl.NetworkChangeCallback;
import com.talvino.inner.util.NetWorkBroadcastReceiver;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;
import com.sangfor.ssl.service.utils.logger.Log;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * The activity is its own click listener, SDK delegate and network-change callback, so the
 * SangforAuth singleton must be re-initialized with this instance (see initVpnModule) before its
 * callbacks reach this screen.
 */
public class AliderActivity extends BaseActivity<AliderPresenter> implements IAliderView, View.OnClickListener, IVpnDelegate, NetworkChangeCallback {
    private ToggleButton vpnToggleButton;
    private TextView companyWifiTv;
    private TextView key_site_portal;
    /**
     * Bus subscription created in initData and disposed in onDestroy.
     */
    private Disposable subscribe;
    private NetWorkBroadcastReceiver receiver;
    /**
     * Filled from the "micKey" preferences in initMicKeyStatus, with "" as the default so the
     * value is never null.
     */
    private String checkCode;
    private String micKeyToken;

    /**
     * Host comes from the "vpn.host" system property; because the field is static and
     * InitSslVpnTask strips the http/https prefix in place, the stripped form carries over to
     * later tasks.
     */
    private static String VPN_IP = System.getProperty("vpn.host", "vpn.company.example");
    private static int VPN_PORT = 443;
    /**
     * Module selector passed to SangforAuth.init; initVpnModule sets it back to 2 before every
     * init.
     */
    private int AUTH_MODULE = 2;
    /**
     * Sent to the SDK in whole seconds, so 8000 / 1000 gives "8".
     */
    private final int TEST_URL_TIMEOUT_MILLIS = 8000;//设置连接超时时间为8s

    /**
     * Stays -1 until read from preferences; only the value 1 counts as "dynamic code enabled" in
     * getKeyStatus and initMicKeyStatus.
     */
    private int status_micKey = -1;//初始化状态
    private boolean isOpenKey = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_alider;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, an uncaught exception on any thread goes to CrashHandler, which prints
        // its stack trace and then hands it to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        // The SDK is initialized here and again in onResume, so the delegate points back at this
        // activity whenever it returns to the front.
        initVpnModule();
    }

    @Override
    public void initViews(Context mContext, View mView) {
        mHeader.setActionTextTitle(getString(R.string.app_vpn));

        vpnToggleButton = (ToggleButton) findViewById(R.id.vpn_toggle);
        companyWifiTv = (TextView) findViewById(R.id.company_net);
        key_site_portal = (TextView) findViewById(R.id.key_site_portal);
    }

    @Override
    public void initListeners() {
        vpnToggleButton.setOnClickListener(this);
        key_site_portal.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        initVpnModule();//复原
    }

    @Override
    public void initData() {
        // The presenter is created in initData rather than in the constructor, so presenter is
        // null before this point.
        presenter = new AliderPresenter(true);
        presenter.attachView(this);

        // The switch stays disabled until setEnableCode decides whether the current network allows
        // the VPN.
        vpnToggleButton.setEnabled(false);

        // Aligns the presenter's open flag with the SDK's live status before any user action.
        if (presenter.getVpnStatus()) {
            presenter.setVpnOpen(true);
        } else {
            presenter.setVpnOpen(false);
        }

        //动态注册监听 网络
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetWorkBroadcastReceiver(this);
        // Registered receiver is paired with unregisterReceiver in onDestroy; connectivity
        // broadcasts arrive in onNetChange.
        registerReceiver(receiver, intentFilter);

        initMicKeyStatus();
        presenter.requsetIps(MTCoreData.getDefault().getUserid(), this);
        // Only WHAT_VPN_FAIL_KEY_SUCCESS_CALLBACK messages are handled, resetting the switch to
        // the SDK's current status; other message types and null messages are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    switch (messageModel.getType()) {
                        case HandlerMsg.WHAT_VPN_FAIL_KEY_SUCCESS_CALLBACK://按当前VPN状态还原开关
                            if (presenter.getVpnStatus()) {
                                presenter.setVpnOpen(true);
                            } else {
                                presenter.setVpnOpen(false);
                            }
                            break;
                    }
                }
            }
        });
    }


    @Override
    public String getName() {
        return getString(R.string.app_vpn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vpn_toggle:
                // A ToggleButton has already flipped its checked state before onClick runs, so
                // when offline the state is flipped back to undo the user's tap.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    vpnToggleButton.setChecked(!vpnToggleButton.isChecked());

                    // Tracking is called before the early return, because the call at the end of
                    // onClick would otherwise be skipped.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                //vpn点击录入
                Map<String, String> param = new HashMap<>();
                // The direction is decided by the presenter's flag, not by the button's checked
                // state, which has already changed.
                if (!presenter.isVpnOpen()) {//将要点击开启
                    presenter.openVpn(true);

                    param.put("userId", MTCoreData.getDefault().getUserid());
                    param.put("status", "true");
                    eventTracking("http://report.example/im/bi/vpnstatus.json", "vpn开启上报", param);
                } else {
                    presenter.openVpn(false);//将要点击关闭

                    param.put("userId", MTCoreData.getDefault().getUserid());
                    param.put("status", "false");
                    eventTracking("http://report.example/im/bi/vpnstatus.json", "vpn关闭上报", param);
                    // Closing reports first and then tears down all tunnels; the SDK confirms
                    // through vpnCallback case 3.
                    logoutVpn();//logout vpn connection
                }
                break;
            case R.id.key_site_portal:
                // Portal address comes from the "portal.url" system property, with a fallback
                // default.
                jumpToWebview(System.getProperty("portal.url", "http://www.portal.example/"));
                break;

        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void openVpn(boolean flag) {
        // When micStatus is 1 the SDK init starts at once; any other status first asks the user
        // for a numeric code. When flag is false, only the persisted isVpnOpen flag is cleared
        // here, and the actual logout happens in onClick.
        if (flag) {
            if (getKeyStatus()) {
                initSslVpn();
                mLayerHelper.showProgressDialog(R.string.connecting);
            } else {
                mLayerHelper.showAlert(getString(R.string.mic_key), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE_INPUT);
                mLayerHelper.getAlertDialog().setCancelable(false);
                mLayerHelper.getAlertDialog().setInputType(InputType.TYPE_CLASS_NUMBER, 6, getString(R.string.mick_key_descrition));

                //延迟弹出软键盘
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayerHelper.getAlertDialog().showKeyboard();
                    }
                }, 200);


                mLayerHelper.getAlertDialog().setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {

                    @Override
                    public void clickOk(String text, int id) {
                        // An empty entry does nothing and leaves the dialog open.
                        if (GeneralUtils.isNullOrEmpty(text)) {
                            return;
                        }

                        if (!NetworkUtil.isNetworkConnected(AliderActivity.this)) {//未连接网络
                            ToastUtil.showOkToast(AliderActivity.this, R.string.network_not_available);
                            mLayerHelper.hideAlert();
                            presenter.cancleOpen();
                            vpnToggleButton.setChecked(false);//显示未打开
                            return;
                        }

                        // On the company network the entered code is discarded and the switch
                        // stays off.
                        if (presenter.isCompanyIp(presenter.localIp)) {
                            mLayerHelper.hideAlert();
                            vpnToggleButton.setChecked(false);//显示未打开
                            return;//用户在company环境下
                        }

                        // The code is kept on the presenter so that vpnCallback (auth type 7) and
                        // doVpnLogin(7) can send it once the SDK asks for a token.
                        presenter.mic_key = text;
                        initSslVpn();
                        mLayerHelper.showProgressDialog(R.string.connecting);

                    }

                    @Override
                    public void clickCancel(int id) {
                        // The open is reverted only if the dialog is still showing when cancel
                        // fires.
                        if (mLayerHelper.getAlertDialog().isShowing()) {
                            presenter.cancleOpen();//将要点击关闭
                        }
                    }

                    @Override
                    public void singleOk(String msg, int id) {

                    }
                });//设置点击监听
            }

        } else {
            SharedPreferences.Editor editor = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("isVpnOpen", false);
            editor.commit();
        }

    }

    @Override
    public void openCancle() {
        presenter.setVpnOpen(false);//回复到之前的样子
    }

    @Override
    public boolean getVpnStatus() {
        // The open state is read straight from the SDK: true only when vpnQueryStatus() returns 5.
        return (SangforAuth.getInstance().vpnQueryStatus() == 5);
    }

    @Override
    public void setToggle(boolean status) {
        SharedPreferences.Editor editor = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE)
                .edit();
        // Below the version gate, the button is forced off while the stored isVpnOpen is written
        // as true regardless of status.
        if (presenter.isLooLLIPOP()) {//5.0以上才能打开开关
            vpnToggleButton.setChecked(status);
            editor.putBoolean("isVpnOpen", status);
        } else {//5.0以下不管任何状态 toggle只能关闭
            vpnToggleButton.setChecked(false);
            editor.putBoolean("isVpnOpen", true);
        }
        editor.commit();

    }

    @Override
    public void setEnableCode(final int enableCode) {
        // The body is posted to the UI thread, so callers may invoke it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {//isEnable: 0完全不允许访问， 1网络不可用或者是company网络，2可用
                // Code 0 forces the switch off, and code 2 mirrors the SDK status when the version
                // gate passes. Code 1 disables the switch, shows the company-network hint and
                // marks the presenter open. Any other code only enables the switch and hides the
                // hint.
                if (enableCode != 1) {

                    vpnToggleButton.setEnabled(presenter.isLooLLIPOP());//5.0以下不允许打开

                    if (enableCode == 0) {
                        presenter.setVpnOpen(false);//直接更新为关闭
                    } else if (enableCode == 2) {
                        if (!presenter.isLooLLIPOP()) {
                            presenter.setVpnOpen(false);
                        } else if (getVpnStatus()) {
                            presenter.setVpnOpen(true);
                        } else {
                            presenter.setVpnOpen(false);
                        }
                    }

                    companyWifiTv.setVisibility(View.INVISIBLE);
                } else {
                    vpnToggleButton.setEnabled(false);
                    companyWifiTv.setVisibility(View.VISIBLE);
                    presenter.setVpnOpen(true);
                }

            }
        });
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration and the bus subscription from initData; onDestroy
        // assumes initData has run.
        unregisterReceiver(receiver);
        subscribe.dispose();
        subscribe = null;
    }

    @Override
    public void vpnCallback(int vpnResult, int authType) {

        SangforAuth sangforAuth = SangforAuth.getInstance();
        switch (vpnResult) {
            case 2://认证成功
                if (authType == 17) {
                    // The result of getModuleUsed is not used.
                    sangforAuth.getModuleUsed();
                } else if (authType == 100) {
                    l.i("L3VPN tunnel OK!");
                    // The code that just succeeded is stored under "mickey", so submitting the
                    // same code again is rejected below.
                    SharepreferenceUtil.putString(this, "mickey", presenter.mic_key);
                    ToastUtil.showOkToast(this, R.string.vpn_login_success);
                } else {
                    l.i("auth success, and need next auth, next auth type is " + authType);
                    if (authType == 7) {//动态令牌通行模式
                        if (TextUtils.isEmpty(presenter.mic_key)) {
                            ToastUtil.showOkToast(this, "MICKey不得为空");
                            return;
                        }

                        //与上次使用过的动态码相同
                        if (presenter.mic_key.equals(SharepreferenceUtil.getString(this, "mickey"))) {
                            ToastUtil.showOkToast(this, R.string.mic_key_error);
                            openFailReset();
                            return;
                        }
                        sangforAuth.setLoginParam("Token.Auth.Code", presenter.mic_key);
                        sangforAuth.vpnLogin(7);
                    } else {
                        // Any other next-step type goes to doVpnLogin, which handles only 1 and 7
                        // and logs the rest as unsupported.
                        doVpnLogin(authType);
                    }

                }
                break;
            case 1://初始化成功
                l.i("INIT_Success," + "vpnResult" + "============" + vpnResult + "\n" + "authType" + " ============" + authType);

                // The language parameter is set before the first name/password login is sent.
                sangforAuth.setLoginParam("Auth.Device.language", "zh_CN");
                doVpnLogin(1);
                break;
            case -2://初始化失败
                l.i("RESULT_VPN_INIT_FAIL, error is " + sangforAuth.vpnGeterr());

                // Only the server-connection error shows the no-network toast; other init errors
                // just reset the switch.
                if (sangforAuth.vpnGeterr().contains("连接VPN服务器")) {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                }

                vpnToggleButton.setChecked(false);//显示未打开
                presenter.setVpnOpen(false);
                mLayerHelper.hideProgressDialog();
                break;

            case -1://认证失败
                String errorMsg = sangforAuth.vpnGeterr();
                l.i(errorMsg);

                vpnToggleButton.setChecked(false);//显示未打开
                presenter.setVpnOpen(false);
                mLayerHelper.hideProgressDialog();

                // Matches on substrings of the SDK error text: a password-policy code is passed to
                // the SDK prompt, and both the wrong-token and the locked-account messages show
                // the same mic_key_error toast.
                if (errorMsg.contains("psw_errorCode")) {
                    sangforAuth.getPasswordSafePolicyPrompt(errorMsg);
                } else if (errorMsg.contains("动态令牌密码错误")) {
                    ToastUtil.showOkToast(this, R.string.mic_key_error);
                } else if (errorMsg.contains("用户尝试暴破登录，已被系统锁定")) {
                    ToastUtil.showOkToast(this, R.string.mic_key_error);
                }
                 break;
            case 3://已登出
                l.i("RESULT_VPN_AUTH_LOGOUT");
                // After logout the SDK is initialized again, so a later open starts from a fresh
                // module with this activity as delegate.
                initVpnModule();
                break;

            case 4://认证取消
                l.i("RESULT_VPN_AUTH_CANCEL");
                ToastUtil.showOkToast(this, "RESULT_VPN_AUTH_CANCEL");
                break;

            case -3://L3VPN失败
                l.i("RESULT_VPN_L3VPN_FAIL, error is " + sangforAuth.vpnGeterr());
                mLayerHelper.hideProgressDialog();
                presenter.setVpnOpen(false);//还原状态
                ToastUtil.showOkToast(this, "RESULT_VPN_L3VPN_FAIL, error is " + sangforAuth.vpnGeterr());
                break;
            case 5://L3VPN成功
                mLayerHelper.hideProgressDialog();
                l.i("RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());

                presenter.setVpnOpen(true);

                break;
            case -5://重新登录
                l.i("relogin now");
                ToastUtil.showOkToast(this, "relogin now");
                break;

            default:
                l.i("default result, vpn result is " + vpnResult);
                ToastUtil.showOkToast(this, "default result, vpn result is " + vpnResult);
                break;
        }
    }


    /**
     * 交给VPN模块处理，取消时还原开关
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every activity result first. A canceled result (for example, the user
        // declining a system dialog the SDK started) also reverts the switch.
        SangforAuth sangforAuth = SangforAuth.getInstance();
        sangforAuth.onActivityResult(requestCode, resultCode);
        if (resultCode == RESULT_CANCELED) {
            presenter.cancleOpen();
            vpnToggleButton.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void reloginCallback(int reloginPhase, int result) {

        switch (reloginPhase) {
            case 0:
                l.i("relogin callback start relogin start ...");
                break;
            case 1:
                l.i("relogin callback end relogin ...");

                // In the end phase, a result of -1 is the one logged and shown as success; every
                // other value counts as failure.
                if (result == -1) {
                    l.i("relogin callback, relogin success!");
                    ToastUtil.showOkToast(this, "relogin callback, relogin success! ");
                } else {
                    l.i("relogin callback, relogin failed");
                    ToastUtil.showOkToast(this, "relogin callback, relogin failed");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] data) {
        // Only whether the data is null is logged; the bytes themselves are ignored.
        l.i("vpnRndCodeCallback data: " + Boolean.toString(data == null));
    }

    /**
     * 初始化VPN模块
     */
    private void initVpnModule() {
        // An SFException is only printed, so a failed init leaves the login parameters unset and
        // nothing else is reset.
        SangforAuth authModule = SangforAuth.getInstance();
        try {
            AUTH_MODULE = 2;
            authModule.init(getApplication(), this, this, AUTH_MODULE);
            authModule.setLoginParam("Auth.Connect.timeout", String.valueOf(TEST_URL_TIMEOUT_MILLIS / 1000));

        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    /**
     * client与服务端登录信息交互接口(认证模拟过程)
     *
     * @param authType 认证方式
     */
    private void doVpnLogin(int authType) {
        // vpnLogin only starts the attempt; its boolean is just logged, and the real outcome
        // arrives later in vpnCallback.
        l.i("doVpnLogin authType " + authType);
        boolean bResult = true;
        SangforAuth authModule = SangforAuth.getInstance();
        switch (authType) {
            case 1: {
                String username = MTCoreData.getDefault().getSelfInfo().getAccount().getUserName();
                // The stored account password is decrypted before being sent as the login
                // password.
                String psw = AccountUtlis.decryptPwd(MTCoreData.getDefault().getSelfInfo().getAccount().getPassword());

                // Empty credentials return without calling vpnLogin, and the final "call login
                // method" log is skipped too.
                if (username.isEmpty() || psw.isEmpty()) {
                    return;
                }
                authModule.setLoginParam("NamePasswordAuth.name", username);
                authModule.setLoginParam("NamePasswordAuth.password", psw);
                bResult = authModule.vpnLogin(1);
                break;
            }

            case 7: {

                // An empty code skips the token login the same way, so no callback follows.
                if (presenter.mic_key.isEmpty()) {
                    return;
                }

                authModule.setLoginParam("Token.Auth.Code", presenter.mic_key);
                bResult = authModule.vpnLogin(7);
                break;
            }
            default:
                bResult = false;
                l.i("do not support authType " + authType);
                break;
        }
        l.i("call login method " + (bResult ? "success" : "failed"));
    }

    /**
     * 中断所有通道，登出VPN
     */
    private void logoutVpn() {

        SangforAuth sangforAuth = SangforAuth.getInstance();
        if (sangforAuth != null) {
            // The delegate is reset to this activity before logout, so the logout result
            // (vpnCallback case 3) comes back here.
            sangforAuth.setDelegate(this);
            Log.info(TAG, "Set delegate :" + TAG);
            if (!SangforAuth.getInstance().vpnLogout()) {
                Log.error("TAG", "call vpnLogout failed, please see Logcat log");
            }
        }
    }

    /**
     * 初始化VPN
     */
    private boolean initSslVpn() {
        // Always returns true; success or failure is reported later through vpnCallback or
        // openFailReset.
        new InitSslVpnTask().execute();
        return true;
    }

    /**
     * 初始化VPN
     */
    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written on the background thread and read in onPostExecute; it stays null if resolution
         * fails.
         */
        InetAddress m_iAddr = null;

        @Override
        protected Boolean doInBackground(Void... arg0) {

            try {//去掉协议头后解析域名
                VPN_IP = VPN_IP.replaceAll("(?i)https://", "");
                VPN_IP = VPN_IP.replaceAll("(?i)http://", "");
                // The lookup runs in doInBackground because network access on the main thread is
                // not allowed on Android.
                m_iAddr = InetAddress.getByName(VPN_IP);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SangforAuth sangforAuth = SangforAuth.getInstance();
            String destIp = "";
            if (m_iAddr != null) {
                destIp = m_iAddr.getHostAddress();
            }

            if (TextUtils.isEmpty(destIp)) {
                l.i("解析VPN服务器域名失败");
                Toast.makeText(AliderActivity.this, "解析VPN服务器域名失败", Toast.LENGTH_SHORT).show();
                destIp = "0.0.0.0";
            }

            android.util.Log.i(TAG, "vpn server ip is: " + destIp);
            // The dotted address is converted to a long for vpnInit, together with port 443.
            result = sangforAuth.vpnInit(VpnCommon.ipToLong(destIp), VPN_PORT);
            if (!result) {
                android.util.Log.d(TAG, "vpn init fail, errno is " + sangforAuth.vpnGeterr());
                // A false return from vpnInit is handled here; a true return waits for vpnCallback
                // case 1.
                openFailReset();
                return;
            }
        }

    }

    /**
     * 打印未捕获的异常
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captures whichever default handler exists when the object is built, which in onCreate is
         * the one in place before this handler is installed.
         */
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

        public CrashHandler() {
        }

        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            // The exception is passed on to the previous handler; if there is none, the process is
            // killed and the VM exits with status 10.
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        }

    }

    @Override
    public void onNetChange(int networkState) {
        //以后切换wifi类别需要重新验证
        if (networkState == -1) {
            // A state of -1 tells the presenter there is no network; any other value asks for the
            // IP list again for the current user.
            presenter.noNet();
        } else {
            presenter.requsetIps(MTCoreData.getDefault().getUserid(), this);
        }
    }

    /**
     * Shared reset used by a failed vpnInit and by a reused dynamic code: the switch is unchecked,
     * the presenter is marked closed and the progress dialog is hidden.
     */
    public void openFailReset() {
        vpnToggleButton.setChecked(false);//设置 开关
        presenter.setVpnOpen(false);
        mLayerHelper.hideProgressDialog();
    }

    //返回动态码是否开启
    private boolean getKeyStatus() {
        // Preferences are read again on every call, so a micStatus changed elsewhere takes effect
        // at the next open.
        status_micKey = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE)
                .getInt("micStatus",
                        -1);
        return 1 == status_micKey ? true : false;//动态码状态为1表示开启

    }

    /**
     * 读取Mic key 的动态码等相关信息
     */
    private void initMicKeyStatus() {
        // Same "micKey" preferences file that openVpn and setToggle write isVpnOpen into.
        SharedPreferences mic_key = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE);
        status_micKey = mic_key.getInt("micStatus", -1);
        micKeyToken = mic_key.getString("micKeyToken", "");//注意这里就算为空也不能为null
        checkCode = mic_key.getString("checkCode", "");

        if (1 == status_micKey) {
            isOpenKey = true;
        } else {
            isOpenKey = false;
        }
    }


    public void jumpToWebview(String url) {
        // Passes the URL, the dynamic-code status, the presenter's open flag and, only when the
        // code is enabled, the current presenter.mic_key to the VPN web view.
        Intent intent = new Intent(this, WebViewForVpnActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_view_url_vpn", url);
        bundle.putBoolean("isOpenKey", getKeyStatus());
        if (getKeyStatus())
            bundle.putString("key", presenter.mic_key);
        bundle.putBoolean("isVpnOpen", presenter.isVpnOpen);
        intent.putExtras(bundle);
        startActivity(intent);

    }
}
