/*
 * Extends a zxing-based capture screen so that each decoded QR string is routed to one outcome.
 * handleResult pauses the screen and classifies the string. JSON payloads carrying the app keyword
 * go to processScanUrl, which checks the embedded url against a configured upload prefix, builds a
 * JSON body of the signed-in user's fields and POSTs it with OkHttp. The reply is posted back
 * through handler, which shows a toast and finishes. Strings with the corporate marker that are
 * off the login host wait for an employee id delivered by the RxBus subscription made in onStart,
 * then finish with that id appended. Login codes, auth codes and the short-link host finish at
 * once; anything else asks the user before a browser opens.
 */
package com.talvino.inner.activity.qrcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.Param;
import com.google.zxing.client.android.CaptureActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class QrCodeActivity extends CaptureActivity {
    /**
     * The what codes posted to handler: UPLOAD_FAIL follows a network error or an exception while
     * building the upload, and UPLOAD_SUCCESS carries the response body as obj.
     */
    private final int UPLOAD_FAIL = 1;
    private final int UPLOAD_SUCCESS = 2;

    /**
     * A fresh helper is built in each onStart; the bus consumer and the upload callbacks read it,
     * so they rely on onStart having run.
     */
    public PresentationLayerFuncHelper mLayerHelper;
    /**
     * Holds the scanned string from handleResult until the employee-id event arrives, when the bus
     * consumer appends employee_id to it.
     */
    public String codeResult = "";
    /**
     * Replaced on each onStart and disposed in onDestroy.
     */
    public Disposable subscribe;

    @Override
    protected void onResume() {
        super.onResume();
        TMApplication.currentActivityName = getClass().getName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription is made before mLayerHelper is assigned, but the consumer reads the
        // helper only when an event arrives.
        initDispose();
        mLayerHelper = new PresentationLayerFuncHelper(this);
    }

    /**
     * Disposes any earlier subscription first, so repeated onStart calls leave one listener;
     * otherwise each event would be handled once per subscription and finish the screen more than
     * once.
     */
    private void initDispose() {
        if (subscribe != null) {
            subscribe.dispose();
        }
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel message) throws Exception {
                        if (message == null) {
                            return;
                        }
                        // 1090: employee id received, 1089: request failed
                        switch (message.getType()) {
                            case HandlerMsg.WHAT_GET_EMPLOYEE_ID_SUCCESS:
                                mLayerHelper.hideProgressDialog();
                                // For example, codeResult "A" and a param "42" give
                                // "A?employee_id=42" through constructUrl.
                                finishSuccess(QrCodeUtils.constructUrl(codeResult, new Param("employee_id", message.getParam())));
                                break;
                            case HandlerMsg.WHAT_GET_EMPLOYEE_ID_TIMEOUT:
                                mLayerHelper.hideProgressDialog();
                                finishFailed("网络异常，请稍后再试");
                                break;
                        }
                    }
                });
    }

    @Override
    protected void handleResult(String result) {
        // Pauses the capture screen while the result is handled; the cancel button in tipDialog
        // calls onResume to start it again.
        onPause();
        if (GeneralUtils.isNullOrEmpty(result)) {
            return;
        }
        // Keyword payloads are JSON rather than URLs, so they are checked before any host test.
        if (QrCodeUtils.isTMScanUrl(result)) {
            processScanUrl(result);
            return;
        }
        // Marker strings on the login host finish directly. Any other marker string needs an
        // employee id first, so it is saved in codeResult and handling continues in the bus
        // consumer.
        if (result.contains("examplecorp")) {
            if (QrCodeUtils.isOnServer(result, "https://auth.examplecorp.example")) {
                finishSuccess(result);
            } else {
                this.codeResult = result;
                getEmployeeIdForQrCode();
            }
        } else {
            try {
                // Order is login or auth code, then short link, then user confirmation. The catch
                // turns any exception from these checks, such as URI parsing, into the generic
                // error message.
                if (QrCodeUtils.isLoginCode(result) || QrCodeUtils.isAuthServerCode(result)) {
                    finishSuccess(result);
                } else if (result.contains("https://short.yunxuetang.cn")) {
                    finishSuccess(result);
                } else {
                    tipDialog(result);
                }
            } catch (Exception e) {
                finishFailed(getResources().getString(R.string.qrcode_result_error));
                e.printStackTrace();
            }
        }
    }

    private void processScanUrl(String codeUrl) {
        try {
            // A null object means the string is not JSON or lacks the app keyword.
            JSONObject object = QrCodeUtils.transResultToObject(codeUrl);
            if (object == null) {
                finishFailed(getResources().getString(R.string.qrcode_result_error));
                return;
            }
            String url = object.getString("url");
            object.getString("type");
            // checkLegalUrl calls back synchronously, so one of the two callbacks runs before this
            // method returns.
            checkLegalUrl(url, new CheckLegalUrlCallback() {
                @Override
                public void onCheckSuccess() {
                    processLegalUrl(url, object);
                }

                @Override
                public void onCheckFail() {
                    finishFailed(getResources().getString(R.string.qrcode_result_error));
                }
            });
        } catch (Exception e) {
            finishFailed(getResources().getString(R.string.qrcode_result_error));
        }
    }

    /**
     * A url passes when it begins with the qrcode.upload.url system property, or with the built-in
     * default if the property is unset; longer paths under that prefix also pass, and null fails.
     */
    private void checkLegalUrl(String url, CheckLegalUrlCallback checkLegalUrlCallback) {
        // 上传地址取自配置 (mt-sdk-publish.conf 的 qrcode.upload.url)
        if (url != null && url.startsWith(System.getProperty("qrcode.upload.url", "http://203.0.113.12:8008/qrcode/upload"))) {
            checkLegalUrlCallback.onCheckSuccess();
        } else {
            checkLegalUrlCallback.onCheckFail();
        }
    }

    /**
     * The payload's "param" field is an underscore-separated list of field names, for example
     * "account_deptName", which processParamList turns into a JSON object holding those two user
     * values. If no field yields a value, or url is empty, the method shows a toast and finishes
     * without sending.
     */
    private void processLegalUrl(String url, JSONObject object) {
        mLayerHelper.showProgressDialog("处理中");
        try {
            String paramString = "";
            String param = object.getString("param");
            if (GeneralUtils.isNotNullOrEmpty(param)) {
                paramString = processParamList(param);
            }
            if (GeneralUtils.isNullOrEmpty(paramString) || GeneralUtils.isNullOrEmpty(url)) {
                mLayerHelper.hideProgressDialog();
                ToastUtil.showOkToast(this, "扫码结果校验有误，请确认该二维码是否有效");
                finish();
            } else {
                // The POST uses a new client per scan with 10-second connect, write and read
                // timeouts.
                RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), paramString);
                Request request = new Request.Builder().url(url).post(body).build();
                new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp runs these callbacks on a background thread, so the
                                // outcome goes through handler, whose looper is that of the thread
                                // that built the activity; the 500 ms delay comes before the toast
                                // and finish.
                                mLayerHelper.hideProgressDialog();
                                handler.sendEmptyMessageDelayed(UPLOAD_FAIL, 500);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                mLayerHelper.hideProgressDialog();
                                // The body is read whole as a string; onSuccessToast later decides
                                // from its text whether the scan counts as accepted.
                                String responseBody = response.body().string();
                                Message message = new Message();
                                message.what = UPLOAD_SUCCESS;
                                message.obj = responseBody;
                                handler.sendMessageDelayed(message, 500);
                            }
                        });
            }
        } catch (Exception e) {
            mLayerHelper.hideProgressDialog();
            // Exceptions before enqueue, such as an invalid url rejected by Request.Builder, take
            // the same failure path as a network error.
            handler.sendEmptyMessageDelayed(UPLOAD_FAIL, 500);
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * Both message cases show a toast and then finish, so every upload outcome closes the scanner.
     * onDestroy removes any pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_FAIL:
                    onFailToast();
                    finish();
                    break;
                case UPLOAD_SUCCESS:
                    String obj = (String) msg.obj;
                    onSuccessToast(obj);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void onSuccessToast(String result) {
        // Any body containing "ok" anywhere counts as success; a body of {"status":"ok"} gives the
        // success toast, and "error" gives the validation toast.
        if (result.contains("ok")) {
            mLayerHelper.showToast("扫码成功");
        } else {
            mLayerHelper.showToast("扫码结果校验有误，请确认该二维码是否有效");
        }
    }

    private void onFailToast() {
        mLayerHelper.showToast("网络异常，请稍后再试");
    }

    private String processParamList(String params) {
        if (GeneralUtils.isNullOrEmpty(params)) {
            return "";
        }
        // Example: "employNo_account" splits to two names. "_" splits to an empty array because
        // trailing empty strings are dropped, so the size check returns "" for it.
        List<String> paramList = Arrays.asList(params.split("_"));
        if (GeneralUtils.isNotNull(paramList) && paramList.size() > 0) {
            return QrCodeUtils.transParamToJsonString(paramList);
        } else {
            return "";
        }
    }

    private AlertDialog alertDialog;

    /**
     * Nothing here waits for the reply; the progress dialog is hidden only by the success or
     * timeout case in the bus consumer.
     */
    public void getEmployeeIdForQrCode() {
        mLayerHelper.showProgressDialog("识别中");
        ChatUtils.asynGetEmployeeIdForQrCode(MTCoreData.getDefault().getUserid());
    }

    @Override
    protected void onDestroy() {
        // Clearing handler messages stops a delayed upload message from toasting and finishing
        // after the activity is gone.
        super.onDestroy();
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces any earlier dialog so only one is shown. The positive button first targets the
     * stock browser component explicitly; if it is missing (ActivityNotFoundException), it falls
     * back to any app that handles ACTION_VIEW. Other exceptions leave the dialog open. The dialog
     * cannot be cancelled, so the user must pick a button, and cancel restarts scanning through
     * onResume.
     */
    private void tipDialog(final String result) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("可能存在风险，是否打开此链接？" + result);
        builder.setPositiveButton("在浏览器中打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                    intent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    startActivity(intent);
                    alertDialog.dismiss();
                    alertDialog = null;
                } catch (Exception e) {
                    // fall back to any app that can view the link
                    if (e instanceof ActivityNotFoundException) {
                        Intent launchBrowser = new Intent();
                        launchBrowser.setAction("android.intent.action.VIEW");
                        launchBrowser.setData(Uri.parse(result));
                        startActivity(launchBrowser);
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    e.printStackTrace();
                }
                // Reports the button click to the analytics SDK.
                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
                alertDialog = null;
                onResume();
                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
