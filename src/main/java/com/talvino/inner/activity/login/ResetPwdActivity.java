/*
 * Lets the user set a new password for the user id passed in the intent extras. A submit click
 * validates the two fields, shows a progress dialog and sends the reset asynchronously; the
 * outcome arrives as a MessageModel on the bus subscribed in initData, which hides the progress
 * and shows a dialog or toast. Success leaves only a non-cancellable dialog whose OK returns
 * result 997 and finishes. The subscription is disposed in onDestroy.
 */
package com.talvino.inner.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**ClassName：ResetPwdActivity
 *Description：重置密码，成功后返回上一页面
 */

public class ResetPwdActivity extends NewBaseActivity implements View.OnClickListener {

    private TMAlertDialog tipDialog = null;
    private TMActionBar mHeader;
    private EditText newPwd_tv, queryPwd_tv;
    private TextView tv_update_pwd;
    /**
     * Read from the "userId" extra; stays null when there are no extras and is sent as is.
     */
    private String userId;
    private Disposable subscribe_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initListener runs after initView because it needs the submit view, and initData
        // subscribes before any click can send a request.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initHeadView();
        initView();
        initData();
        initListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_pwd;
    }

    private void initView() {
        newPwd_tv = (EditText) findViewById(R.id.new_pwd_tv);
        queryPwd_tv = (EditText) findViewById(R.id.query_pwd_tv);
        // The submit view uses the id tv_upload_data, which onClick matches.
        tv_update_pwd = (TextView) findViewById(R.id.tv_upload_data);
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen like the header's left button; the key is then reported
        // unhandled by returning false.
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
        mHeader.setActionTextTitle(getString(R.string.update_pwd_title));
        mHeader.setTMActionBarListener(this);

        mHeader.setActionLeftVisible(View.VISIBLE);
    }

    public void initListener() {
        tv_update_pwd.setOnClickListener(this);

    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            userId = bundle.getString("userId");
        }
        subscribe_update = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                // Both result types hide the progress dialog shown on submit.
                switch (messageModel.getType()) {
                    case HandlerMsg.WHAT_RESET_PWD_FAIL://重置密码请求失败,提示网络错误
                        hideLoading();
                        mLayerHelper.showToast(R.string.short_msg_net_error);
                        break;
                    case HandlerMsg.WHAT_RESET_PWD_SUCCESS://重置密码结果返回
                        hideLoading();
                        Map<String, Object> map_micKey = messageModel.getMap_micKey();
                        if (GeneralUtils.isNotNull(map_micKey)) {
                            // Status 0 shows the success dialog, 1 and 2 show toasts; any other
                            // status, or a null map, only hides the progress.
                            int statusCode = (int) map_micKey.get("statusCode");
                            if (statusCode == 0) {
                            showTipDialog(R.string.update_pwd_success);
                            } else if (1 == statusCode) {
                                mLayerHelper.showToast(R.string.short_verify_code_error);
                            } else if (2 == statusCode) {
                                mLayerHelper.showToast(R.string.short_api_error);
                            }
                        }
                        break;

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_upload_data) {
            // The keyboard is hidden before validation, so it is dismissed even when a check
            // fails.
            mLayerHelper.hideSoftKeyboard(tv_update_pwd);
            // Both inputs are trimmed, so surrounding spaces do not count toward the length.
            String newpwd = newPwd_tv.getText().toString().trim();
            String querypwd = queryPwd_tv.getText().toString().trim();

            // Checks run in the order network, empty, length, match, each toasting and returning
            // at the first failure. E.g. "abcd1234" and "abcd123": the second has 7 characters, so
            // the length message shows, not the mismatch one.
            if (!NetworkUtil.isNetworkConnected(this)) {
                mLayerHelper.showToast(R.string.short_msg_net_error);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (GeneralUtils.isNullOrEmpty(newpwd) || GeneralUtils.isNullOrEmpty(querypwd)) {
                mLayerHelper.showToast(R.string.update_pwd_null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (newpwd.length() < 8 || querypwd.length() < 8) {
                mLayerHelper.showToast(R.string.update_pwd_less);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!querypwd.equals(newpwd)) {
                mLayerHelper.showToast(R.string.update_pwd_diff);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The progress stays up until a reset result message arrives on the bus.
            showLoading(R.string.short_msg_logining);
            ChatUtils.asynResetPwdReq(newpwd, userId);
        }
        // Early returns record the click themselves, so every click, including ones on other
        // views, is tracked exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscribe_update != null) {
            // Stops result delivery once the screen is destroyed.
            subscribe_update.dispose();
            subscribe_update = null;
        }
    }

    public void showLoading(int loadingMessage) {
        mLayerHelper.showProgressDialog(loadingMessage);
    }

    public void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    public void showTipDialog(int message) {
        // Back presses with no repeat are consumed, and outside touches and cancel are disabled,
        // so OK is the only way out.
        tipDialog = new TMAlertDialog(this, getString(message), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        tipDialog.setCancelable(false);
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
        tipDialog.setOKText(getString(R.string.alert_sure));
        tipDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String message, int otherFlag) {

            }

            @Override
            public void clickCancel(int otherFlag) {

            }

            @Override
            public void singleOk(String message, int otherFlag) {
                // Hands the original intent back with result code 997, then closes; the other two
                // callbacks do nothing.
                Intent intent = getIntent();
                setResult(997, intent);
                finish();
            }
        });
    }
}
