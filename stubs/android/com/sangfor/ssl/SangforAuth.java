// Stand-in for Sangfor SSL VPN's SangforAuth (the SDK is not served; there is no VPN server here): it walks the
// SDK's steps and answers through IVpnDelegate on the main thread: init with a server address (1, or -2 when
// the address is 0 or the port bad), name-and-password login (2 asking for the token step 7), token login with a
// 6-digit code (2 with 17, then 5 for the tunnel; -1 for any other code), and logout (3).
package com.sangfor.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sangfor.ssl.service.setting.SystemConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SangforAuth {

    public static final int RESULT_VPN_INIT_SUCCESS = 1;
    public static final int RESULT_VPN_INIT_FAIL = -2;
    public static final int RESULT_VPN_AUTH_SUCCESS = 2;
    public static final int RESULT_VPN_AUTH_FAIL = -1;
    public static final int RESULT_VPN_AUTH_LOGOUT = 3;
    public static final int RESULT_VPN_L3VPN_SUCCESS = 5;
    public static final int AUTH_TYPE_PASSWORD = 1;
    public static final int AUTH_TYPE_TOKEN = 7;
    public static final int AUTH_TYPE_NONE = 17;
    public static final int VPN_STATUS_UNSTART = 0;
    public static final int VPN_STATUS_INIT_OK = 1;
    public static final int VPN_STATUS_CONNECTED = 5;

    private static final SangforAuth sInstance = new SangforAuth();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mLoginParams = new HashMap<>();
    private IVpnDelegate mDelegate;
    private int mAuthModule;
    private int mStatus = VPN_STATUS_UNSTART;
    private int mNextAuthType;
    private String mError = "";

    public static SangforAuth getInstance() {
        return sInstance;
    }

    public void init(Application application, Context context, IVpnDelegate delegate, int authModule) throws SFException {
        if (application == null || delegate == null) {
            throw new SFException("init, application and delegate are required");
        }
        mDelegate = delegate;
        mAuthModule = authModule;
    }

    public void setDelegate(IVpnDelegate delegate) {
        mDelegate = delegate;
    }

    public int getModuleUsed() {
        return mAuthModule;
    }

    public void setLoginParam(String key, String value) {
        mLoginParams.put(key, value);
    }

    public String vpnGeterr() {
        return mError;
    }

    public int vpnQueryStatus() {
        return mStatus;
    }

    /** The prompt for a password-policy error: the error text itself. */
    public String getPasswordSafePolicyPrompt(String error) {
        return error;
    }

    /** The SDK's own screens return through here; the stand-in has none. */
    public void onActivityResult(int requestCode, int resultCode) {
    }

    public boolean vpnInit(long ip, int port) {
        if (ip == 0 || port <= 0 || port > 65535) {
            mError = "vpnInit, vpn host or port error";
            callback(RESULT_VPN_INIT_FAIL, 0);
            return true;
        }
        mStatus = VPN_STATUS_INIT_OK;
        mNextAuthType = AUTH_TYPE_PASSWORD;
        mError = "";
        callback(RESULT_VPN_INIT_SUCCESS, 0);
        return true;
    }

    public boolean vpnLogin(int authType) {
        if (mStatus == VPN_STATUS_UNSTART) {
            mError = "vpnLogin, vpn is not initialized";
            return false;
        }
        if (authType != mNextAuthType) {
            mError = "vpnLogin, unexpected auth type " + authType;
            return false;
        }
        if (authType == AUTH_TYPE_PASSWORD) {
            // Any non-empty name and password pass in this stub, while the Sangfor SDK has the VPN
            // server check them.
            if (TextUtils.isEmpty(mLoginParams.get("NamePasswordAuth.name"))
                    || TextUtils.isEmpty(mLoginParams.get("NamePasswordAuth.password"))) {
                mError = "vpnLogin, name or password missing";
                return false;
            }
            mNextAuthType = AUTH_TYPE_TOKEN;
            callback(RESULT_VPN_AUTH_SUCCESS, AUTH_TYPE_TOKEN);
            return true;
        }
        if (authType == AUTH_TYPE_TOKEN) {
            String code = mLoginParams.get("Token.Auth.Code");
            // Any six digits pass in this stub, while the Sangfor SDK has the VPN server verify
            // the token code.
            if (code == null || !code.matches("\\d{6}")) {
                mError = "动态令牌密码错误";
                callback(RESULT_VPN_AUTH_FAIL, authType);
                return true;
            }
            mNextAuthType = AUTH_TYPE_NONE;
            callback(RESULT_VPN_AUTH_SUCCESS, AUTH_TYPE_NONE);
            mStatus = VPN_STATUS_CONNECTED;
            SystemConfiguration.getInstance().setSessionId(UUID.randomUUID().toString().replace("-", ""));
            callback(RESULT_VPN_L3VPN_SUCCESS, 0);
            return true;
        }
        mError = "vpnLogin, auth type " + authType + " not supported";
        return false;
    }

    public boolean vpnLogout() {
        if (mStatus != VPN_STATUS_CONNECTED) {
            mError = "vpnLogout, vpn is not connected";
            return false;
        }
        mStatus = VPN_STATUS_UNSTART;
        SystemConfiguration.getInstance().setSessionId("");
        callback(RESULT_VPN_AUTH_LOGOUT, 0);
        return true;
    }

    private void callback(final int vpnResult, final int authType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.vpnCallback(vpnResult, authType);
                }
            }
        });
    }
}
