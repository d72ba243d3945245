/*
 * Runs the second login step, where the user confirms a login with a code sent by SMS to the bound
 * phone. The intent extras supply the phone number, account, password and a flag that says whether
 * the screen was opened from login or from main. Tapping send_tip asks for a code and starts a
 * 60-second countdown, and tapping tv_send_msg sends the account, password and code. The outcome
 * comes back as a UserInfoModel on MTRxBus, and its code decides what happens: on success the
 * credentials and session are saved, push is set up and the app opens MainActivity, and on failure
 * the user sees a toast or an alert.
 */
package com.talvino.inner.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.library_push.PushService;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.AccountLastAction;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUser;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.bridge.session.UserSession;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.LoginManager;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Also listens for its own clicks and acts as the header's button listener, which is registered in
 * initHeadView.
 */
public class SafePhoneActivity extends NewBaseActivity implements View.OnClickListener {
    private TMActionBar mHeader; // 头页面
    private EditText short_msg_content; // 短信验证
    private RelativeLayout rl_pwd_clear; // 清空
    private TextView send_tip; // 重发短信
    private TextView bind_phone_text; // tip msg
    private TextView tv_send_msg;// 登录按钮
    private TextView click_text; // 点击验证码错误
    /**
     * mAccount and mPwd come from the intent extras and are used both to send the code and, on
     * success, to save the credentials.
     */
    private String mAccount;
    private String mPwd;
    private String phone;
    /**
     * Either "login" or "main", and it decides what back and the header's left button do.
     */
    private String flag;
    /**
     * Subscription to UserInfoModel events on MTRxBus; it is disposed in onDestroy.
     */
    private Disposable subscribe_safe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before initData and initListener, because both of those use the view
        // fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initHeadView();
        initView();
        initData();
        initListener();
    }

    @Override
    public void leftBtnClick() {
        if (flag.equals("login")) {
            finish();
        } else if (flag.equals("main")) {
            UserInfoModel userInfoModel = MTCoreData.getDefault().getSelfInfo();
            if (GeneralUtils.isNotNull(userInfoModel) && GeneralUtils.isNotNull(userInfoModel.getAccount())) {
                Account account = userInfoModel.getAccount();
                account.setLastAction(AccountLastAction.ACTION_OUT.value());
                MTCoreData.getDefault().addOrUpdateAccount(account);
            }
            LoginManager.getInstance().logoutToLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by the same flag logic, and super is not called, so the default back
        // handling never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftBtnClick();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    private void initHeadView() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.short_msg_titie));
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_verficial_phone;
    }

    public void initListener() {
        send_tip.setOnClickListener(this);
        tv_send_msg.setOnClickListener(this);
        rl_pwd_clear.setOnClickListener(this);
        short_msg_content.addTextChangedListener(new ShortMsgTextWatcher());
    }


    @Override
    public void initData() {
        super.initData();
        l.i("SafePhoneActivity:initData");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            mAccount = bundle.getString("mAccount");
            mPwd = bundle.getString("mPwd");
            flag = bundle.getString("flag");
        }

        // Keeps the first three characters and everything from index 9, so it needs at least nine
        // characters; for example "12345678901" becomes "123******01".
        bind_phone_text.setText("已绑定手机号:" + phone.substring(0, 3) + "******" + phone.substring(9, phone.length()));

        send_tip.setText(getResources().getString(R.string.short_msg_send_tip));
        send_tip.setTextColor(getResources().getColor(R.color.blue_bg));

        DealTxtUtils.newInstans(this).getClickableSpanForDetail(click_text, getResources().getString(R.string.short_msg_error_tip));
        // Each UserInfoModel posted to the bus while this subscription lives goes to
        // praseUserInfoModelCode, which reacts to its code.
        subscribe_safe = MTRxBus.getDefault().tObservable(UserInfoModel.class).subscribe(new Consumer<UserInfoModel>() {
            @Override
            public void accept(UserInfoModel userInfoModel) throws Exception {
                l.i("SafePhoneActivity------userInfoModel.getcodeInfo():" + userInfoModel.getCodeInfo()
                        + ";userInfoModel.getPlantData():" + userInfoModel.getPlantData() + ";userInfoModel.getAccount()" + userInfoModel.getAccount());
                praseUserInfoModelCode(userInfoModel);
            }
        });
    }

    private void initView() {
        short_msg_content = (EditText) findViewById(R.id.short_msg_content);
        bind_phone_text = (TextView) findViewById(R.id.bind_phone_text);
        send_tip = (TextView) findViewById(R.id.send_tip);
        tv_send_msg = (TextView) findViewById(R.id.tv_send_msg);
        click_text = (TextView) findViewById(R.id.click_text);
        rl_pwd_clear = (RelativeLayout) findViewById(R.id.rl_pwd_clear);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_tip:
                // Each early return records the click tracking itself, because the shared call at
                // the end of the switch is skipped.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    mLayerHelper.showToast(R.string.short_msg_net_error);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // 开启计时
                timer.start();
                // The countdown starts before the request goes out, so send_tip is disabled even
                // if the request fails.
                ChatUtils.sendShortMsgReq(phone);
                break;

            case R.id.tv_send_msg:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    // 网络
                    mLayerHelper.showToast(R.string.short_msg_net_error);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The code is trimmed, so input made only of spaces counts as empty and is
                // refused.
                String mCode = short_msg_content.getText().toString().trim();
                if (GeneralUtils.isNullOrEmpty(mCode)) {
                    mLayerHelper.showToast(R.string.short_msg_is_null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The progress dialog stays open until a result with code 0, 1 or 40003 arrives.
                showLoading(R.string.short_msg_logining);
                ChatUtils.asyncLoginWithShortMsg(mAccount, mPwd, mCode);


                break;

            case R.id.rl_pwd_clear:
                // Emptying the text also makes the watcher hide the clear button; the explicit
                // GONE here makes that certain.
                short_msg_content.setText("");
                rl_pwd_clear.setVisibility(View.GONE);
                break;
        }
        // Click tracking for every path that reaches the end of the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Runs for 60 seconds and ticks once a second, and send_tip stays disabled until onFinish. The
     * label uses whole seconds left, so 59400 ms shows "重新发送(59)".
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            send_tip.setEnabled(false); //设置后是否可以点击
            send_tip.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            send_tip.setTextColor(getResources().getColor(R.color.app_support_txt_color));
        }

        @Override
        public void onFinish() {
            send_tip.setEnabled(true);
            send_tip.setText("重新发送");
            send_tip.setTextColor(getResources().getColor(R.color.blue_bg));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from touching the views of a destroyed activity, and stops later bus events
        // from reaching this screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (subscribe_safe != null) {
            subscribe_safe.dispose();
            subscribe_safe = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused EditText the soft keyboard is hidden, and the event
        // is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and fall back to the activity's own dispatch only
        // when the window does not consume them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused view's window bounds, using strict comparisons, so
     * a touch exactly on the edge counts as outside. For example, an EditText at (40,200) that is
     * 600x100: a touch at (100,250) returns false, and a touch at (100,350) returns true. If
     * nothing has focus, or the focused view is not an EditText, it returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};

            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private void praseUserInfoModelCode(UserInfoModel userInfoModel) {
        int sdkCode = userInfoModel.getCode();
        l.i("processCode code:" + sdkCode);

        // 0: success, 1: timeout / exception, 40003: verification code error
        switch (sdkCode) {
            // Credentials and session are saved before push is set up, and push reads the user id
            // from MTCoreData's self info. The loader is hidden before moving to main. Codes other
            // than 0, 1 and 40003 are ignored.
            case 0:
                saveLoginSuccessInfo(mAccount, mPwd);
                saveUserSession(userInfoModel);
                PushService.INSTANCE.init(TMApplication.getContext(), MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
                hideLoading();
                LoginSuccessSkipToMain();
                break;
            case 1:
                hideLoading();
                showLoginFailed(R.string.common_time_out_and_retry);
                break;
            case 40003:
                hideLoading();

                showErrorDialog(R.string.short_msg_error);
                break;
        }
    }

    public void saveLoginSuccessInfo(String userName, String pwd) {
        // save userName and pwd in sp
        FTSharedPrefUser localUser = ((FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", TMApplication
                .getContext()))
                .getKDPreferenceUserInfo();

        localUser.setUserName(userName);
        localUser.setPsd(pwd);
        localUser.setLoginState(true);
    }

    public void saveUserSession(UserInfoModel userInfoModel) {
        // The user id is written to the session, to a new FTSharedPrefUser on the user-info
        // preference file and to the notification manager. The token goes only into the session.
        FTSharedPrefUser userPreference = new FTSharedPrefUser(TMApplication.getContext(),
                FTSharedPrefManager.getPrefNameUserinfo());
        UserSession userSession = (UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION",
                TMApplication.getContext());

        userSession.setUserId(userInfoModel.getAccount().getUserId());
        userPreference.setUserId(userInfoModel.getAccount().getUserId());
        userSession.setToken(userInfoModel.getAccount().getLastToken());
        NotificationManager.getInstance(TMApplication.getContext()).setCurUserId(userInfoModel.getAccount().getUserId());
    }

    public void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    public void LoginSuccessSkipToMain() {
        Bundle bundle = new Bundle();
        // Tells MainActivity that it was opened by a login. finish() removes this screen, so back
        // from main does not come here.
        bundle.putBoolean("login_into_main", true);
        startActivity(MainActivity.class, bundle);

        finish();
    }

    public void showLoginFailed(int id) {
        mLayerHelper.showToast(id);
    }

    public void showErrorDialog(int msgId) {
        // Shows the message as an alert with the NO_TITLE_ONE theme, which is used when the code
        // is wrong.
        mLayerHelper.showAlert(getString(msgId), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
    }

    public void showLoading(int msgId) {
        mLayerHelper.showProgressDialog(msgId);
    }

    //input change
    public class ShortMsgTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the field has text, so it appears with the
            // first character typed and hides when the field is empty.
            if (GeneralUtils.isNullOrEmpty(s.toString())) {
                rl_pwd_clear.setVisibility(View.GONE);
            } else {
                rl_pwd_clear.setVisibility(View.VISIBLE);
            }
        }
    }
}
