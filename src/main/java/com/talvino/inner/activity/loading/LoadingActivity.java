/*
 * Runs the launch screen. onCreate records a launch start time in a static analytics field.
 * initViews then decides whether this instance finishes at once, forwards a share intent, or
 * redirects to login or main when a loading screen has already run. initData shows a privacy
 * consent dialog until the user has agreed, then runs a runtime-permission flow whose request
 * codes chain through requestPermissionsResult and the rationale dialog. The flow ends in
 * hasPermission, which builds a LoadPresenter. skipToMain and skipToLogin are the view callbacks
 * that leave the screen, and every finish reports the measured launch time.
 */
package com.talvino.inner.activity.loading;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.log.LogFormat;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BasePermissionActivity;
import com.talvino.inner.activity.chat.ForwardFileActivity;
import com.talvino.inner.activity.login.LoginActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.webview.WebViewActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.AppStatusManager;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.view.dialog.TMForLoadingActivityAlertDialog;
import com.talvino.inner.view.dialog.TMPermissionDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页
 */

public class LoadingActivity extends BasePermissionActivity<LoadPresenter> implements ILoadView, TMPermissionDialog.PermissionDialogListener, TMForLoadingActivityAlertDialog.TMAlertDialogListener {

    /**
     * Set only in hasPermission, so it is true only once the permission flow has completed and
     * initApplication has run. onBackPressed reads it before it touches the presenter.
     */
    private boolean hasPermissnion = false;
    /**
     * Records which branch of showPermissionRationale ran last. In clickOk, true re-requests the
     * permission and false opens the system settings and finishes.
     */
    private boolean showRationale = false;
    /**
     * Read from the "from_widget" extra in initViews and passed on to MainActivity only in the
     * non-share branch of skipToMain.
     */
    private boolean iswidgetFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);
        System.out.println("createFragment loading页面页面,onCreate()启动");
        l.i("sdk loading页面,onCreate()启动");
        SensorsDataUtil.platformType();

        //应用启动
        SensorsDataUtil.appLaunchTime_start = TimeHelper.getCurMillis();
        l.info("sendSensorsData appLaunchTime_start:" + SensorsDataUtil.appLaunchTime_start);

        // super.onCreate runs after the start time is stored, so the launch time measured in
        // sendAppLaunchSensorsEnd includes everything the base class does here.
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    public void initViews(Context context, View layoutView) {
        //用于判断app恢复状态时 是否是从widget点击进入  true代表来自widget
        iswidgetFrom = getIntent().getBooleanExtra("from_widget", false);

        // An instance brought to the front of an existing task closes at once. The return skips
        // push registration and the loading flag, but the finish override still sends the launch
        // metric.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        l.i("sdk loading页面,initview1");

        // With the background flag set, only share intents are rerouted. The action, extras and
        // MIME type are copied to ForwardFileActivity with an "isFromLoadingAct" marker. Any other
        // intent falls through to the checks below.
        if (TMApplication.isAppBackground) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                Intent myIntent = new Intent(this, ForwardFileActivity.class);
                myIntent.setAction(action);
                myIntent.putExtras(bundle);
                myIntent.setType(intent.getType());
                myIntent.putExtra("isFromLoadingAct", true);
                startActivity(myIntent);
                finish();
                return;
            }

            l.i("sdk loading页面,initview2");
        }

        XGPushManager.onActivityStarted(this);
        // A second loading screen finishes and redirects. With no current account, it clears every
        // activity and opens login; otherwise it opens main. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance of the target. No return follows, so the flag below is still set.
        if (TMApplication.isHasLoading()) {
            finish();
            Intent intent;
            if (MTCoreData.getDefault().getCurrentAccount() == null) {
                ActivityManager.getInstance().removeAllActivity();
                intent = new Intent(context, LoginActivity.class);
            } else {
                intent = new Intent(context, MainActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            l.i("sdk loading页面,initview3");
        }
        // Stays true until clickCancel or the privacy dialog's cancel button resets it, so a later
        // launch that was not cancelled takes the redirect branch above.
        TMApplication.setHasLoading(true);
        l.i("sdk loading页面,initview5");
    }

    @Override
    public void initListeners() {
    }

    @Override
    public String getName() {
        return "启动页";
    }

    @Override
    public void initData() {
        l.i("sdk启动,initData\\n");
        // Does nothing while the background flag is set. Otherwise it resets the pre-upgrade tip
        // flag and shows the privacy dialog unless consent is stored, in which case it goes
        // straight to permissions.
        if (!TMApplication.isAppBackground) {
            l.i("sdk启动,isAppBackground\\n");
            TMApplication.setHasShowPreUpgradeTip(false);
            if (!isFirstEnterApp()) {
                startDialog();
            } else {
                initPerssion();
            }
        }
    }

    private void initPerssion() {
        l.i("sdk启动成功,initPerssion\\n");
        // Runtime permissions only apply from API 23. Missing storage or phone-state permission
        // opens the custom dialog, whose next button calls nextBtnClick (code 102). Missing only
        // location requests code 106. With everything granted, it proceeds directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (lacksPermission("android.permission.READ_PHONE_STATE")
                    || lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                new TMPermissionDialog(this).show();
            } else if (lacksPermission("android.permission.ACCESS_FINE_LOCATION")
                    || lacksPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                initLoactionPermission();
            } else {
                hasPermission();
            }
        } else {
            hasPermission();
        }
    }

    private void initLoactionPermission() {
        // Request code 106 proceeds in requestPermissionsResult whether or not location is
        // granted.
        reqPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",}, 106);
    }

    @Override
    public void hasPermission() {
        l.i("sdk启动成功,hasPermission\n");
        hasPermissnion = true;
        initApplication();
    }

    @Override
    public void showPermissionRationale(String permission, final int requestCode) {
        // Android returns true here when the permission may be asked again, and false after the
        // user chose not to be asked again. The first branch offers "确定" to re-request; the second
        // offers "去设置", which leads to the settings screen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showRationale = true;
            if (requestCode == 103) {
                String tip = String.format(getString(R.string.permission_tip_none), "存储空间", "为您存储个人信息");
                mLayerHelper.showTMForLoadingActivityAlert("获取存储空间", tip);
                mLayerHelper.getTmForLoadingActivityAlertDialog().setCancelText("取消");
                mLayerHelper.getTmForLoadingActivityAlertDialog().setOKText("确定");
            } else if (requestCode == 104) {
                String tip = String.format(getString(R.string.permission_tip_none), "设备信息", "为您推送新消息");
                mLayerHelper.showTMForLoadingActivityAlert("获取设备信息", tip);
                mLayerHelper.getTmForLoadingActivityAlertDialog().setCancelText("取消");
                mLayerHelper.getTmForLoadingActivityAlertDialog().setOKText("确定");
            }
            // The tag carries the request code back to clickOk so it knows which permission to
            // re-request. The dialog cannot be cancelled, so the user must pick a button. For
            // codes other than 103 and 104, the existing dialog is shown without new text.
            mLayerHelper.getTmForLoadingActivityAlertDialog().setTag(requestCode);
            mLayerHelper.getTmForLoadingActivityAlertDialog().setCancelable(false);
            mLayerHelper.getTmForLoadingActivityAlertDialog().setCanceledOnTouchOutside(false);
            mLayerHelper.getTmForLoadingActivityAlertDialog().show();
        } else {
            // Permission Denied
            showRationale = false;
            if (requestCode == 103) {
                String tip = String.format(getString(R.string.permission_tip_new), "存储空间", "为您存储个人信息");
                mLayerHelper.showTMForLoadingActivityAlert("获取存储空间", tip);
                mLayerHelper.getTmForLoadingActivityAlertDialog().setCancelText("取消");
                mLayerHelper.getTmForLoadingActivityAlertDialog().setOKText("去设置");
            } else if (requestCode == 104) {
                String tip = String.format(getString(R.string.permission_tip_new), "设备信息", "为您推送新消息");
                mLayerHelper.showTMForLoadingActivityAlert("获取设备信息", tip);
                mLayerHelper.getTmForLoadingActivityAlertDialog().setCancelText("取消");
                mLayerHelper.getTmForLoadingActivityAlertDialog().setOKText("去设置");
            }
            mLayerHelper.getTmForLoadingActivityAlertDialog().setTag(requestCode);
            mLayerHelper.getTmForLoadingActivityAlertDialog().setCancelable(false);
            mLayerHelper.getTmForLoadingActivityAlertDialog().setCanceledOnTouchOutside(false);
            mLayerHelper.getTmForLoadingActivityAlertDialog().show();
        }
    }

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers empty result arrays when the request was interrupted, so nothing
        // happens and no dialog appears.
        if (grantResults.length <= 0) {
            return;
        }

        // Indexes follow the array order passed in nextBtnClick. The first denied entry among
        // indexes 0 and 1 chooses the rationale code. A denial only at index 2 proceeds exactly
        // like a full grant.
        if (102 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                TMApplication.setmFinalCount();
                hasPermission();
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showPermissionRationale("android.permission.READ_PHONE_STATE", 104);
                } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    showPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", 103);
                } else if (grantResults[2] == PackageManager.PERMISSION_DENIED) {
                    TMApplication.setmFinalCount();
                    hasPermission();
                }
            }
        }

        // Codes 103 and 104 chain into each other. Once one is granted, the other is requested if
        // it is still missing, so hasPermission runs only when both are held. A denial reopens the
        // rationale dialog for the same code.
        if (103 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (lacksPermission("android.permission.READ_PHONE_STATE")) {
                    reqPermission("android.permission.READ_PHONE_STATE", 104);
                } else {
                    hasPermission();
                }
            } else {
                // Permission Denied
                showPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", 103);
            }
        }

        if (104 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    reqPermission("android.permission.WRITE_EXTERNAL_STORAGE", 103);
                } else {
                    hasPermission();
                }
            } else {
                // Permission Denied
                showPermissionRationale("android.permission.READ_PHONE_STATE", 104);
            }
        }

        // Location is optional: code 106 always proceeds, whatever the result.
        if (106 == requestCode) {
            TMApplication.setmFinalCount();
            hasPermission();
        }
    }

    @Override
    public void skipToMain() {
        Intent intent = getIntent();
        String action = intent.getAction() == null ? "" : getIntent().getAction();
        // Both skip methods write "isVpnOpen" into the "micKey" preferences in private mode (0) as
        // the inverse of isLooLLIPOP. It is false on API 21 and above and true below that.
        SharedPreferences vpnSettings = TMApplication.getContext().getSharedPreferences("micKey", 0); // 存在本地
        SharedPreferences.Editor editor = vpnSettings.edit();
        editor.putBoolean("isVpnOpen", !isLooLLIPOP());
        editor.apply();
        Bundle bundle;
        // getExtras can be null, and an empty bundle lets the widget flag still be added below.
        if (intent.getExtras() != null) {
            bundle = intent.getExtras();
        } else {
            bundle = new Bundle();
        }
        l.i("loading,已进入跳转区域");
        // Share intents pass the action and extras straight to main. Other launches block the
        // calling thread for 300 ms, then pass the extras plus the from_widget flag.
        if (Intent.ACTION_SEND.equals(action)) {
            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.setAction(action);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            l.i("createFragment，skipToMain");
            Intent myIntent = new Intent(this, MainActivity.class);
            bundle.putBoolean("from_widget", iswidgetFrom);
            myIntent.putExtras(bundle);
            l.i("loading，已进入跳转区域22");
            startActivity(myIntent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        // Runs the finish override, which plays the reverse transition and reports launch time.
        finish();
    }

    @Override
    public void skipToLogin() {
        Intent myintent = getIntent();
        String action = myintent.getAction();
        Bundle bundle = myintent.getExtras();
        SharedPreferences vpnSettings = TMApplication.getContext().getSharedPreferences("micKey", 0); // 存在本地
        SharedPreferences.Editor editor = vpnSettings.edit();
        editor.putBoolean("isVpnOpen", !isLooLLIPOP());
        editor.apply();
        Intent intent = new Intent(this, LoginActivity.class);
        // Only share intents keep their action and extras; other extras are not passed to login.
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setAction(action);
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    private void initApplication() {
        l.i("sdk启动成功initApplication\n");
        // A failure in initPermissionData is only logged, and presenter creation still goes ahead.
        try {
            ((TMApplication) getApplication()).initPermissionData();
        } catch (Exception e) {
            l.e(LogFormat.LogModule.SERVICE, LogFormat.Operation.INIT_APP, "initApplication error" + e.getMessage());
        }
        // A new presenter is built each time. attachView comes before initData, so the view is
        // already set when loading starts.
        presenter = new LoadPresenter(true);
        presenter.attachView(this);
        presenter.initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter exists only after initApplication, so the flag guards against touching it
        // earlier. This path calls Application.onTerminate directly and disposes the pending
        // subscription.
        if (hasPermissnion) {
            getApplication().onTerminate();
            if (presenter.subscribe != null) {
                presenter.subscribe.dispose();
                presenter.subscribe = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter stays null if the permission flow never completed.
        if (presenter != null && presenter.subscribe != null) {
            presenter.subscribe.dispose();
            presenter.subscribe = null;
        }
        super.onDestroy();
    }

    @Override
    public void nextBtnClick() {
        // Code 102 requests three permissions, and their results come back indexed in this array
        // order.
        reqPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",}, 102);
    }

    @Override
    public void clickCancel(int flag) {
        // Clearing the flag keeps the next launch from being redirected by the check in initViews.
        TMApplication.setHasLoading(false);
        finish();
    }

    @Override
    public void clickOk(String btnConFirm, int requestCode) {
        // The rationale branch re-requests only codes 104 and 103. The denied branch opens the
        // app's settings and closes this screen.
        if (showRationale) {
            if (requestCode == 104) {
                reqPermission("android.permission.READ_PHONE_STATE", requestCode);
            } else if (requestCode == 103) {
                reqPermission("android.permission.WRITE_EXTERNAL_STORAGE", requestCode);
            }
        } else {    // Permission Denied
            jumpToPermissionSetting(this);
            finish();
        }
    }

    /**
     * True on API 21 (Lollipop) and above, for example false on API 19.
     */
    public boolean isLooLLIPOP() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public void finish() {
        // Every exit path goes through here, so the launch-time metric is attempted on each
        // finish.
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        l.i("loading，调用finish");
        sendAppLaunchSensorsEnd();
    }

    private void sendAppLaunchSensorsEnd() {
        // A zero start means the time was already reported (it is reset below) or never recorded,
        // so each recorded start is reported at most once.
        if (SensorsDataUtil.appLaunchTime_start == 0) {
            return;
        }
        SensorsDataUtil.appLaunchTime_end = TimeHelperUtil.getCurMillis();
        l.info("sendSensorsData appLaunchTime_end:" + SensorsDataUtil.appLaunchTime_end);
        try {
            long diff_time = SensorsDataUtil.appLaunchTime_end - SensorsDataUtil.appLaunchTime_start;
            //去除超过10秒的值
            if (diff_time > 0 && diff_time < 10000) {
                SensorsDataUtil.appLaunchTime_start = 0;
                JSONObject properties = new JSONObject();
                properties.put("app_launch_time", (double) diff_time);
                properties.put("report_time", TimeHelperUtil.getCurMillis());
                SensorsDataUtil.strack(SensorsEventName.AppLaunchTime.eventName, properties);   //单位毫秒
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isFirstEnterApp() {
        // True only after the agree button stored true. The cancel button stores false, so the
        // dialog appears again on the next launch.
        return Boolean.valueOf(SharepreferenceUtil.getBoolean(this, "isFirstEnterApp"));
    }

    public void saveFirstEnterApp(boolean flag) {
        SharepreferenceUtil.putBoolean(this, "isFirstEnterApp", flag);
    }

    private void startDialog() {
        // The window's content is set after show(), replacing the dialog's default layout with the
        // custom one.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // Not cancelable, so the back key cannot dismiss the dialog without a choice.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_initmate);
            window.setGravity(Gravity.CENTER);
            final TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);

            SpannableStringBuilder spanStr = new SpannableStringBuilder();
            spanStr.append("    感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》内" +
                    "的所有条款，尤其是:\n" +
                    " 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n" +
                    " 2. 约定我们的限制责任、免责条款;\n" +
                    " 3.其他以颜色或加粗进行标识的重要条款。\n" +
                    "如您对以上协议有任何疑问，可通过人工客服或发邮件至privacy@mail.example与我们联系。" +
                    "您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!");
            // 《隐私政策》 is the clickable link to the local privacy page
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // The policy page is loaded from the app's assets, not from the network.
                    bundle.putString("web_view_url", "file:///android_asset/private.html");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Takes the link color from resources and drops the underline that
                    // ClickableSpan draws by default.
                    ds.setColor(getResources().getColor(R.color.app_common_unread_color));
                    ds.setUnderlineText(false);
                }
            }, 66, 72, 0);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(spanStr, TextView.BufferType.SPANNABLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining stores false, clears the loading flag and closes the screen, which
                    // leads into the finish override.
                    saveFirstEnterApp(false);
                    alertDialog.cancel();
                    TMApplication.setHasLoading(false);
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing stores true so the next launch skips this dialog, then starts the
                    // permission flow before the dialog is closed.
                    saveFirstEnterApp(true);
                    initPerssion();
                    alertDialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

    }


}
