/*
 * Confirms a user by SMS code before a password reset. At start it asks ChatUtils for the phone
 * bound to the account passed in the intent, then reacts to results that arrive as MessageModel
 * events on MTRxBus. That one subscription fills userId and phone, counts wrong-code replies and,
 * on success, opens ResetPwdActivity with the user id. Each resend starts a 60-second
 * CountDownTimer that disables the resend link. onDestroy cancels the timer and disposes the
 * subscription.
 */
package com.talvino.inner.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ValidateCodeActivity extends NewBaseActivity implements
        View.OnClickListener {

    /**
     * Subscription made in initData; onDestroy disposes and nulls it so bus events stop reaching
     * this screen once it is gone.
     */
    private Disposable subscribe_reset;
    /**
     * Holds the dialog last built by showTipDialog; each call replaces it with a new instance.
     */
    private TMAlertDialog tipDialog = null;
    private TextView send_tip;
    private EditText short_msg_content;
    private TextView bind_phone_text;
    private TextView click_text; //文本可以点击
    private TextView tv_send_msg;
    private TMActionBar mHeader;
    private RelativeLayout rl_pwd_clear;
    /**
     * Account name read from the intent extra "mAccount" and used to look up the bound phone.
     */
    private String mAccount;
    /**
     * userId and phone stay null until a lookup result carries both values non-empty; resend and
     * validate requests pass them as they stand.
     */
    private String userId;
    private String phone;
    /**
     * Wrong-code counter: raised on status 1 or 2 replies and reset to 0 on each resend; at 3 or
     * more the submit button shows a dialog instead of sending.
     */
    private int mValidateCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init calls, since they look up views in it; initView
        // runs before initData and initListener because both use the fields it fills.
        setContentView(getLayoutId());
        initHeadView();
        initView();
        initData();
        initListener();
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled the same way as the header's left button, and returning false keeps the
        // event from going further.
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
        mHeader = findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.update_pwd_titie));
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(0);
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
        l.i("ValidateCodeActivity:initData");
        // With no extras no lookup is made, so userId and phone remain null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAccount = extras.getString("mAccount");
            doReqInfo();
        }
        send_tip.setText(getResources().getString(R.string.short_msg_send_tip));
        send_tip.setTextColor(getResources().getColor(R.color.blue_bg));
        String click = getResources().getString(R.string.short_msg_error_tip);
        // Passes click_text and the error tip text to DealTxtUtils, which puts a clickable span on
        // the label.
        DealTxtUtils.newInstans(ValidateCodeActivity.this).getClickableSpanForDetail(click_text, click);
        // Every network result for this screen comes through this consumer and is told apart by
        // the message type.
        subscribe_reset = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                int type = messageModel.getType();
                switch (type) {
                    case HandlerMsg.WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_SUCCESS:
                        // The result map carries the values under the keys "userId" and
                        // "mobilePhone", which are cast to String.
                        Map<String, Object> map_micKey = messageModel.getMap_micKey();
                        if (GeneralUtils.isNotNull(map_micKey)) {
                            String uid = (String) map_micKey.get("userId");
                            String mobile = (String) map_micKey.get("mobilePhone");
                            initPhoneInfo(uid, mobile);
                        }
                        break;
                    case HandlerMsg.WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_ERROR:
                        // Shows a non-cancellable tip dialog whose OK button closes the screen.
                        hideLoading();
                        showTipDialog(R.string.validate_error_user_info);
                    case HandlerMsg.WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_FAIL:
                        hideLoading();
                        mLayerHelper.showToast(R.string.short_msg_net_error);
                        break;
                    case HandlerMsg.WHAT_SEND_SAFE_PHONE_FAIL:
                        mLayerHelper.showToast(R.string.short_msg_net_error);
                        break;
                    case HandlerMsg.WHAT_VALIDATE_SHORT_MSG_FAIL:
                        hideLoading();
                        mLayerHelper.showToast(R.string.short_msg_net_error);
                        break;
                    case HandlerMsg.WHAT_VALIDATE_SHORT_MSG_SUCCESS:
                        hideLoading();
                        Map<String, Object> messageModel_micKey = messageModel.getMap_micKey();
                        if (GeneralUtils.isNotNull(messageModel_micKey)) {
                            // 0 opens the reset screen. Both 1 and 2 count as a wrong attempt:
                            // with the counter at 2, a further status 1 reply makes it 3 and shows
                            // the dialog instead of the toast. Other codes only hide the loading
                            // indicator.
                            int statusCode = (Integer) messageModel_micKey.get("statusCode");
                            if (statusCode == 0) {
                                goUpdatePwdActivity();
                            } else if (1 == statusCode) {
                                mValidateCount++;
                                if (mValidateCount >= 3) {
                                    showErrorDialog(R.string.validate_code_get);

                                } else {
                                    mLayerHelper.showToast(R.string.validate_code_error);

                                }
                            } else if (2 == statusCode) {
                                mValidateCount++;
                                if (mValidateCount >= 3) {
                                    showErrorDialog(R.string.validate_code_get);

                                } else {
                                    mLayerHelper.showToast(R.string.validate_code_error);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    private void initPhoneInfo(String uid, String mobile) {
        hideLoading();
        // Both values must be non-empty; otherwise the earlier values and the label are kept.
        if (GeneralUtils.isNotNullOrEmpty(uid) && GeneralUtils.isNotNullOrEmpty(mobile)) {
            userId = uid;
            phone = mobile;
            // Keeps the first three characters and everything from index 8 on, with five asterisks
            // between them. For example, "12345678901" becomes "123*****901".
            bind_phone_text.setText("已绑定手机号:" + phone.substring(0, 3) + "*****"
                    + phone.substring(8, phone.length()));
        }
    }

    private void doReqInfo() {
        showLoading(R.string.status_fetching);
        // The reply comes back as a bus event, and the handler for that event hides the loading
        // indicator.
        ChatUtils.asynGetUserSafePhone(mAccount);
    }

    private void initView() {
        short_msg_content = findViewById(R.id.short_msg_content);
        bind_phone_text = findViewById(R.id.bind_phone_text);
        send_tip = findViewById(R.id.send_tip);
        tv_send_msg = findViewById(R.id.tv_send_msg);
        click_text = findViewById(R.id.click_text);
        rl_pwd_clear = findViewById(R.id.rl_pwd_clear);
    }

    @Override
    public void onClick(View v) {
        String content;
        switch (v.getId()) {
            case R.id.rl_pwd_clear:
                // Clearing the text also fires the watcher, which hides the button; hiding it here
                // as well keeps the result the same either way.
                short_msg_content.setText("");
                rl_pwd_clear.setVisibility(View.GONE);
                break;
            case R.id.send_tip: //点击重新发送
                // Each early return logs the click with the analytics helper itself, because
                // returning skips the shared call at the end.
                if (!NetworkUtil.isNetworkConnected(ValidateCodeActivity.this)) { //没有网络
                    mLayerHelper.showToast(R.string.short_msg_net_error);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A resend clears the attempt count and starts the countdown before the request
                // goes out. If sending fails, WHAT_SEND_SAFE_PHONE_FAIL only shows a toast, and
                // the countdown keeps running.
                mValidateCount = 0;
                timer.start();
                ChatUtils.sendResetPwdShortMsgReq(phone, userId);
                break;
            case R.id.tv_send_msg:
                if (!NetworkUtil.isNetworkConnected(ValidateCodeActivity.this)) { //没有网络
                    mLayerHelper.showToast(R.string.short_msg_net_error);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                content = short_msg_content.getText().toString().trim();
                if (GeneralUtils.isNullOrEmpty(content)) {
                    mLayerHelper.showToast(R.string.short_msg_is_null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // After three wrong codes, submitting is blocked until a resend resets the
                // counter.
                if (mValidateCount >= 3) {
                    showErrorDialog(R.string.validate_code_get);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The result arrives as a WHAT_VALIDATE_SHORT_MSG_* event, and that handler hides
                // this loading indicator.
                showLoading(R.string.short_msg_logining);

                ChatUtils.asynVaildateReq(content, userId);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Runs 60000 ms in total with 1000 ms ticks. The field is built with the activity and only
     * started by a resend click.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) { //1分钟
        @Override
        public void onTick(long l) { //剩余时间，递减
            send_tip.setEnabled(false);
            // Remaining seconds come from integer division; for example, 45300 ms left shows 45.
            send_tip.setText("重新发送" + "(" + l / 1000 + ")");
            send_tip.setTextColor(getResources().getColor(
                    R.color.app_support_txt_color));
        }

        @Override
        public void onFinish() {
            // Turns the link back on and restores the blue color that initData sets.
            send_tip.setEnabled(true);
            send_tip.setText("重新发送");
            send_tip.setTextColor(getResources().getColor(
                    R.color.blue_bg));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();

            timer = null;

        }
        if (subscribe_reset != null) {
            subscribe_reset.dispose();
            subscribe_reset = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only on press-down: if the focused view is an EditText and the touch falls outside it,
        // the keyboard is hidden, and the event is still dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v
                            .getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For other actions the window gets the event first, and true is returned if it consumed
        // it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The bounds test is strict, so a touch exactly on an edge counts as outside and returns true.
     * A null focus or a non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    /**
     * Shows the clear button only while the field holds text.
     */
    public class ShortMsgTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (GeneralUtils.isNullOrEmpty(editable.toString())) {
                rl_pwd_clear.setVisibility(View.GONE);
            } else {
                rl_pwd_clear.setVisibility(View.VISIBLE);
            }

        }
    }

    public void goUpdatePwdActivity() {
        Intent intent = new Intent(ValidateCodeActivity.this, ResetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        intent.putExtras(bundle);
        // Request code 100 is the one that onActivityResult checks.
        startActivityForResult(intent, 100);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                //返回主界面
                if (resultCode == 997) {
                    finish();
                }
                break;
        }
    }

    public void showErrorDialog(int ResId) {
        // Uses the shared alert from mLayerHelper in the no-title, single-button theme.
        mLayerHelper.showAlert(getString(ResId), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
    }

    public void showLoading(int ResId) {
        mLayerHelper.showProgressDialog(ResId);
    }

    public void showTipDialog(int ResId) {
        // A new dialog is built on every call; back presses and outside touches cannot dismiss it.
        tipDialog = new TMAlertDialog(ValidateCodeActivity.this, getString(ResId), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        tipDialog.setCancelable(false);
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int i, KeyEvent keyEvent) {
                // Consumes the first back-key event so the dialog can only be left through OK.
                if ((i == KeyEvent.KEYCODE_BACK)
                        && keyEvent.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
        tipDialog.setOKText(getString(R.string.alert_sure));
        tipDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String alertTag, int type) {
                // The OK button closes the whole activity, not just the dialog.
                finish();
            }

            @Override
            public void clickCancel(int type) {

            }

            @Override
            public void clickOk(String alertTag, int type) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_phone;
    }

}
