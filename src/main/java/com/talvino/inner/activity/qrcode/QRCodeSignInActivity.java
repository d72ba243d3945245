/*
 * Shows a confirmation screen for signing in elsewhere with a scanned QR code, and reports the
 * user's choice to an authentication server. initData reads the scanned text from the intent
 * extras and pulls out its code and id parameters. It picks the publish or test server by which
 * host the text contains, then asynchronously fetches a display name and posts the decrypted code
 * to that server's qrget endpoint. Confirming builds a JSON body from the stored account, the
 * decrypted code and the token status, AES-encrypts it and posts it; cancelling posts the code
 * with action=cancel. OkHttp callbacks run off the main thread and pass UI work to a Handler
 * through the shared loginName field and message codes 1 and 2.
 */
package com.talvino.inner.activity.qrcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.util.AESUtils;
import com.talvino.inner.util.RSAUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 电脑端二维码扫描登录确认
 */

public class QRCodeSignInActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * Logger tagged with the runtime simple class name, so a subclass would log under its own
     * name.
     */
    protected L l = new L(getClass().getSimpleName());

    private TextView cancelTv, signTvSign;
    private TextView tv_login_name;
    /**
     * Starts as an empty string rather than null, so the host contains checks in finishBtnClick
     * and onClick still run when the intent had no extras.
     */
    private String qrCodeResult = "";
    private String codeValue;
    private String login_name_id;
    // 认证服务器地址取自配置 (mt-sdk-publish.conf 的 auth.server / auth.test.server); 扫到的登录码按其主机识别
    private String auth_server_publish = System.getProperty("auth.server", "https://auth.company.example");
    private String auth_server_test = System.getProperty("auth.test.server", "http://192.168.56.73:4443");
    /**
     * Hosts are matched with a plain substring test against the whole scanned text, and the
     * publish host is always tried before the test host; text containing neither host gets no
     * server calls at all.
     */
    private String auth_host_publish = Uri.parse(auth_server_publish).getHost();
    private String auth_host_test = Uri.parse(auth_server_test).getHost();
    /**
     * Both qrget URLs receive the prepare post and the cancel post, while the info URLs receive
     * the GET that resolves the display name.
     */
    private String auth_login_tip_url_publish = auth_server_publish + "/qrget";
    private String auth_login_tip_url_test = auth_server_test + "/qrget";
    private String auth_login_info_name_url_test = auth_server_test + "/info";
    private String auth_login_info_name_url_publish = auth_server_publish + "/info";

    /**
     * Written by the OkHttp callback in postPrepareGetLoginInfo and read on the main thread when
     * message 2 arrives, so it stays empty until a name is parsed.
     */
    private String loginName = "";

    //子线程更新UI
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from a rejected login response: it shows a toast, returns result
            // code 100 to the caller and closes the screen. Message 2 comes from either outcome of
            // the name lookup and redraws the title with whatever loginName holds.
            switch (msg.what) {
                case 1:
                    mLayerHelper.showToast("登录失败，请重新扫码");
                    setResult(100, getIntent());
                    QRCodeSignInActivity.this.finish();
                    break;

                case 2:
                    refreshLoginName(loginName);
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because the name lookup started in initData ends by
        // sending message 2, which writes to tv_login_name. initListener needs mHeader, which
        // initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initData();
        initListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_sign_in;
    }

    @Override
    public void initData() {
        // mLayerHelper is created here and not in initViews, so toasts and progress dialogs from
        // doLogin and the handler depend on initData having run.
        mLayerHelper = new PresentationLayerFuncHelper(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            qrCodeResult = bundle.getString("result", "");
            // For a scanned text such as a/b?code=X&id=7, codeValue becomes X and login_name_id
            // becomes 7; a missing parameter yields an empty string.
            codeValue = getValueByName(qrCodeResult, "code");
            login_name_id = getValueByName(qrCodeResult, "id");
            System.out.println("qrCodeResult---" + qrCodeResult);
            System.out.println("ceshi codeValue" + getValueByName(qrCodeResult, "code"));
            System.out.println("ceshi qrCodeResult" + getPostUrl(qrCodeResult));
            System.out.println("ceshi login_name_id" + getValueByName(qrCodeResult, "id"));
            l.info("QRCodeSignInActivity  initData---" + qrCodeResult);
            if (qrCodeResult.contains(auth_host_publish)) {
                postPrepareGetLoginInfo(auth_login_info_name_url_publish, login_name_id);
                postPrepareLoginInfoToSafetyDepartment(auth_login_tip_url_publish, codeValue);
            } else if (qrCodeResult.contains(auth_host_test)) {
                postPrepareGetLoginInfo(auth_login_info_name_url_test, login_name_id);
                postPrepareLoginInfoToSafetyDepartment(auth_login_tip_url_test, codeValue);
            }
        }
    }

    public void initViews() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
        signTvSign = (TextView) findViewById(R.id.tv_login);
        cancelTv = (TextView) findViewById(R.id.tv_login_cancel);
        tv_login_name = (TextView) findViewById(R.id.tv_login_name);
        // Draws the title before any name is known, so it first shows only the confirmation
        // suffix.
        refreshLoginName(loginName);
    }

    public void initListener() {
        mHeader.setTMActionBarListener(this);
        signTvSign.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }


    @Override
    public String getName() {
        return getString(R.string.qrcode_login_title);
    }


    @Override
    public void leftBtnClick() {
        // The header back button closes the screen without notifying the server, unlike the system
        // back key and the cancel button.
        finish();
    }

    @Override
    public void finishBtnClick() {
        // Sends the cancel notice to the same server that initData contacted, chosen by the same
        // host test.
        if (qrCodeResult.contains(auth_host_publish)) {
            notifyCancelToSafetyDepartment(auth_login_tip_url_publish, codeValue);
        } else if (qrCodeResult.contains(auth_host_test)) {
            notifyCancelToSafetyDepartment(auth_login_tip_url_test, codeValue);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; finishBtnClick then sends the cancel
        // notice, and its own finish call acts on an activity that is already finishing.
        super.onBackPressed();
        finishBtnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages 1 and 2, so a late network reply can neither toast nor rewrite
        // views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Login proceeds only when QrCodeUtils.isAuthServerCode accepts the scanned text;
                // otherwise the tap does nothing beyond the tracking call below.
                if (QrCodeUtils.isAuthServerCode(qrCodeResult)) {
                    doLogin(qrCodeResult);
                }
                break;
            case R.id.tv_login_cancel:
                if (qrCodeResult.contains(auth_host_publish)) {
                    notifyCancelToSafetyDepartment(auth_login_tip_url_publish, codeValue);
                } else if (qrCodeResult.contains(auth_host_test)) {
                    notifyCancelToSafetyDepartment(auth_login_tip_url_test, codeValue);
                }
                finish();
                break;
        }
        // Runs for every click, including taps that match neither case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void doLogin(String qrCodeResult) {
        // The key itself is sent only when getMicKeyStatus returns true; otherwise the mickey
        // field is an empty string, while the mapped status is always sent.
        String micKey = QrCodeUtils.getMicKey(this);
        boolean micKeyStatus = getMicKeyStatus(this);
        int mMicKeyStatusForSafeDept = getMicKeyStatusForSafeDept(this);
        String newMicKey = "";

        //令牌状态正常时才上传mickey
        if (micKeyStatus) {
            newMicKey = micKey;
        }

        try {
            // The code parameter is URL-decoded and then AES-decrypted, the same two steps the
            // prepare and cancel posts apply.
            String encodeCode = java.net.URLDecoder.decode(codeValue, "utf-8");
            System.out.println("解密 code 1：" + encodeCode);
            encodeCode = AESUtils.decrypt(encodeCode, AESUtils.key_aes);
            FTSharedPrefManager sharePre = (FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", TMApplication.getContext());
            String userName = sharePre.getKDPreferenceUserInfo().getUserName();
            // The user name is lowercased before the account lookup, so the stored account has to
            // be keyed in lowercase.
            userName = userName.toLowerCase();

            // The stored password is decrypted locally and then RSA-encrypted with the bundled
            // public key before it goes into the JSON body.
            String password = AccountUtlis.decryptPwd(DBHelper.getDefault().getAccountService().getAccountByName(userName, "talvino").getPassword());
            password = RSAUtil.encrypt(password, RSAUtil.PublicKey_RSA);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", userName);
            jsonObject.put("mickey", newMicKey);
            jsonObject.put("code", encodeCode);
            jsonObject.put("password", password);
            jsonObject.put("status", mMicKeyStatusForSafeDept);
            jsonObject.put("localtime", TimeHelper.getCurMillis());
            String json = jsonObject.toJSONString();

            //信息认证接口下发地址
            String url = getPostUrl(qrCodeResult) + "new";
            postInfoToSafetyDepartment(url, json);


            l.info("QRCodeSignInActivity doLogin：" + url);

        } catch (Exception e) {
            // Any failure while building the body (decoding, decryption, a missing account or user
            // info) ends here with a toast, and no request is sent.
            ToastUtil.showOkToast(this, "用户信息获取失败");
            e.printStackTrace();
        }
    }


    private void postInfoToSafetyDepartment(String url, String json) {
        // The dialog is hidden in both callbacks, so every finished request, failed or not,
        // removes it.
        mLayerHelper.showProgressDialog("登录中");
        try {
            //加密
            String mJson = AESUtils.encrypt(json, AESUtils.key_aes);
            System.out.println("加密 json：" + mJson);
            l.info("QRCodeSignInActivity  postInfoToSafetyDepartment---" + url);
            MediaType JSON = MediaType.get("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, mJson);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            OkHttpClient.Builder myClientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)//链接超时
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = myClientBuilder.build();

            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mLayerHelper.hideProgressDialog();
                    l.info("QRCodeSignInActivity onFailure：" + e.getMessage());
                    // A network failure closes the screen without result code 100 and without the
                    // retry toast that a rejected response gets.
                    finish();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mLayerHelper.hideProgressDialog();
                    String responseJson = response.body().string();
                    l.info("QRCodeSignInActivity onResponse：" + responseJson);
                    // A non-2xx status or any occurrence of the substring "error" anywhere in the
                    // body counts as a failed login.
                    if (!response.isSuccessful() || responseJson.contains("error")) {
                        handler.sendEmptyMessage(1);
                    } else {
                        finish();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            String err = e.getMessage();
        }
    }

    /**
     * 获取url 字段后面的内容；例：  https://auth.company.example/authwindow?code=b290f0bee819c5be0000000000
     * 获取url参数  code 的 value
     */
    public static String getValueByName(String href, String name) {
        // With no "?", indexOf returns -1 and the whole string is parsed as the query. The prefix
        // test includes "=", so asking for code does not match codex=1.
        href = href.substring(href.indexOf("?") + 1);
        String[] arrParam = href.split("&");
        for (String s : arrParam) {
            if (s.startsWith(name + "=")) {
                return s.substring(name.length() + 1);
            }
        }
        return "";
    }


    /**
     * 信息下发地址
     */
    public String getPostUrl(String qrCodeResult) {
        try {
            // Returns everything before the first "?". If there is none, substring throws, the
            // exception is caught and an empty string is returned.
            return qrCodeResult.substring(0, qrCodeResult.indexOf("?"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static boolean getMicKeyStatus(Context context) {
        SharedPreferences preferences = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE);
        int status = preferences.getInt("micStatus", -1);
        // Only stored statuses 1, 7 and 9 count as usable; the default -1 for a missing value
        // counts as not usable.
        if (status == 1 || status == 9 || status == 7) {
            return true;
        } else {
            return false;
        }
    }

    private void postPrepareLoginInfoToSafetyDepartment(String url, String json) {
        try {
            //解密
            json = java.net.URLDecoder.decode(json, "utf-8");
            json = AESUtils.decrypt(json, AESUtils.key_aes);
            MediaType JSON = MediaType.get("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            OkHttpClient.Builder myClientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)//链接超时
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = myClientBuilder.build();

            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The reply is ignored; closing the response releases its connection.
                    response.close();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            String err = e.getMessage();
        }
    }

    public int getMicKeyStatusForSafeDept(Context context) {
        SharedPreferences preferences = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE);
        int status = preferences.getInt("micStatus", -1);
        // Maps the stored status to the value sent in the login body: a missing value (-1), 1, 7
        // and 9 give 1; 3 gives 0; 4 gives 2; 5 gives 3; any other value also gives 1.
        switch (status) {
            case -1:
            case 1:
            case 7:
            case 9:
                return 1;
            case 3:
                return 0;
            case 4:
                return 2;
            case 5:
                return 3;
        }
        return 1;
    }

    private void postPrepareGetLoginInfo(String url, String json) {
        try {
            // The id from the scanned text is appended as a query parameter without URL-encoding.
            url = url + "?key=YOUR_API_KEY&id=" + json;
            Request request = new Request.Builder().url(url).build();
            OkHttpClient.Builder myClientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)//链接超时
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = myClientBuilder.build();

            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The title is redrawn on failure too, so it keeps showing the last known
                    // name, empty at first.
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseJson = response.body().string();
                    System.out.println("postPrepareGetLoginInfo：" + responseJson);

                    // Only a body containing "[" is parsed as an array, and only its first
                    // element's value field is used; any other body leaves loginName unchanged.
                    if (GeneralUtils.isNotNullOrEmpty(responseJson) && responseJson.contains("[")) {
                        JSONArray jsonArray = JSONArray.parseArray(responseJson);
                        if (GeneralUtils.isNotNull(jsonArray) && jsonArray.size() > 0) {
                            JSONObject jsonObject1 = JSONObject.parseObject(jsonArray.get(0).toString());
                            loginName = jsonObject1.getString("value");
                            System.out.println("postPrepareGetLoginInfo：" + loginName);
                        } else {
                            System.out.println("postPrepareGetLoginInfo：" + "jsonArray null");
                        }
                    } else {
                        System.out.println("postPrepareGetLoginInfo：" + "null");
                    }
                    handler.sendEmptyMessage(2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            String err = e.getMessage();
        }
    }

    private void refreshLoginName(String name) {
        tv_login_name.setText(name + "登录确认");
    }

    private void notifyCancelToSafetyDepartment(String url, String code) {
        try {
            //解密
            url = url + "?action=cancel";
            code = java.net.URLDecoder.decode(code, "utf-8");
            code = AESUtils.decrypt(code, AESUtils.key_aes);
            System.out.println("notifyCancelToSafetyDepartment:" + url);
            MediaType JSON = MediaType.get("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, code);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            OkHttpClient.Builder myClientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)//链接超时
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = myClientBuilder.build();

            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Cancel notices are sent once and never retried; both outcomes are only
                    // printed.
                    System.out.println("notifyCancelToSafetyDepartment：" + "onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseJson = response.body().string();
                    System.out.println("notifyCancelToSafetyDepartment：" + responseJson);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            String err = e.getMessage();
        }
    }

}
