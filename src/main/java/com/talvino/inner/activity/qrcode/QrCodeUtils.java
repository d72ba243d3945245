/*
 * Static helpers classify scanned strings by scheme, host and port, open the matching sign-in,
 * web-view or result screen, and build upload bodies from the signed-in user's data. isOnServer
 * underlies the login and auth checks. transResultToObject and isTMScanUrl recognise JSON payloads
 * carrying the app keyword. transParamToJsonString and getParamValue turn a list of field names
 * into JSON of user values, filtered by the shared static whitelist paramList.
 */
package com.talvino.inner.activity.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.activity.webview.WebViewActivity;
import com.talvino.inner.activity.webview.WebViewForVpnActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.MicKeyUtils;
import com.talvino.inner.util.viewmodel.Param;

import java.util.ArrayList;
import java.util.List;

public class QrCodeUtils {
    /**
     * Marker strings go to sign-in if they are on a login host, otherwise to a web view. Without
     * the marker, login or auth codes go to sign-in, and anything else opens QrCodeResultActivity
     * under requestResultCode. A marker string on an auth server but not a login host is opened as
     * a link.
     */
    public static void dealWithQrcodeResult(Activity activity, Context context, String result, int requestResultCode) {
        if (GeneralUtils.isNullOrEmpty(result)) {
            return;
        }
        if (result.contains("examplecorp")) {
            if (isLoginCode(result)) {
                dealWithLoginResult(activity, context, result, requestResultCode);
            } else {
                dealWithOALink(context, result);
            }
        } else {
            if (isLoginCode(result) || isAuthServerCode(result)) {
                dealWithLoginResult(activity, context, result, requestResultCode);
            } else {
                Intent intent = new Intent(context, QrCodeResultActivity.class);
                intent.putExtra("result", result);
                activity.startActivityForResult(intent, requestResultCode);
            }
        }
    }

    /**
     * 扫到的是否为配置的认证服务器 (auth.server / auth.test.server, 同 QRCodeSignInActivity) 的登录码
     */
    static boolean isAuthServerCode(String result) {
        // Both servers come from system properties, falling back to built-in defaults when unset.
        return isOnServer(result, System.getProperty("auth.server", "https://auth.company.example"))
                || isOnServer(result, System.getProperty("auth.test.server", "http://192.168.56.73:4443"));
    }

    static boolean isLoginCode(String result) {
        return isOnServer(result, "https://auth.examplecorp.example") || isOnServer(result, "http://203.0.113.10")
                || isOnServer(result, "http://203.0.113.11");
    }

    /** 是否为该服务器上的链接: scheme 与 host 相同, 服务器写了端口时端口也相同 */
    static boolean isOnServer(String result, String server) {
        Uri uri = Uri.parse(result);
        Uri base = Uri.parse(server);
        return TextUtils.equals(base.getScheme(), uri.getScheme()) && TextUtils.equals(base.getHost(), uri.getHost())
                && (base.getPort() == -1 || base.getPort() == uri.getPort());
    }

    private static void dealWithLoginResult(Activity activity, Context context, String result, int requestResultCode) {
        Intent intent = new Intent(context, QRCodeSignInActivity.class);
        intent.putExtra("result", result);
        activity.startActivityForResult(intent, requestResultCode);
    }

    private static void dealWithOALink(Context context, String result) {

        // Reads the VPN flag from the "micKey" preferences. When it is off, the VPN web view
        // receives the key status, the key and lastTime; lastTime is the seconds field of the
        // current time (0–59), not a full timestamp.
        SharedPreferences sharedPreferences = TMApplication.getContext().getSharedPreferences("micKey", Activity.MODE_PRIVATE);
        boolean isVpnOpen = sharedPreferences.getBoolean("isVpnOpen", false);
        Time time = new Time();
        time.setToNow();
        int seconds = time.second;
        if (!isVpnOpen) {
            boolean micKeyStatus = getMicKeyStatus(context);
            String micKey = getMicKey(context);
            Intent intent = new Intent(context, WebViewForVpnActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_view_url_vpn", result);
            bundle.putBoolean("isOpenKey", micKeyStatus);
            bundle.putBoolean("isVpnOpen", isVpnOpen);
            bundle.putString("key", micKey);
            bundle.putInt("lastTime", seconds);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_view_url", result);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 微码状态为 1、7 或 9 时返回 true
     */
    public static boolean getMicKeyStatus(Context context) {
        SharedPreferences sharedPreferences = TMApplication.getContext().getSharedPreferences("micKey", Activity.MODE_PRIVATE);
        // An unset status defaults to -1 and so gives false.
        int micStatus = sharedPreferences.getInt("micStatus", -1);
        if (micStatus == 1 || micStatus == 9 || micStatus == 7) {
            return true;
        } else {
            return false;
        }
    }

    public static String getMicKey(Context context) {
        return MicKeyUtils.getMicKey(context);
    }

    /**
     * 拼装url
     *
     * @param baseUrl      原url
     * @param paramArray   传递的参数
     */
    public static String constructUrl(String baseUrl, Param... paramArray) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        // Example: ("A", k1=v1, k2=v2) gives "A?k1=v1&k2=v2"; the substring trims the last "&".
        // Values are appended as given, and "?" is added even if baseUrl already has a query.
        if (paramArray.length != 0) {
            sb.append("?");
        } else {
            return sb.toString();
        }
        for (Param param : paramArray) {
            sb.append(param.key + "=" + param.value).append("&");
        }
        String resultUrl = sb.toString().substring(0, sb.length() - 1);
        return resultUrl;
    }

    /**
     * 从 url 参数中按名称取值
     */
    public static String getValueByName(String content, String name) {
        // Without "?", indexOf gives -1 and the whole string is scanned. The first pair whose text
        // contains name anywhere, not only as its key, is used with "name=" removed; "" is
        // returned if none matches.
        String subStr = content.substring(content.indexOf("?") + 1);
        String[] strings = subStr.split("&");
        String keyStr;
        String value = "";
        for (String s : strings) {
            if (s.contains(name)) {
                keyStr = s;
                value = keyStr.replace(name + "=", "");
                break;
            }
        }
        return value;
    }

    /**
     * Whitelist of field names that may be uploaded, filled lazily on the first
     * transParamToJsonString call and shared by all callers.
     */
    private static List<String> paramList = new ArrayList<>();

    public static boolean isTMScanUrl(String result) {
        // A cheap substring test before JSON parsing; any parse failure returns false.
        if (!result.contains("keyWord")) {
            return false;
        }
        try {
            result.replaceAll("\r\n", "");
            JSONObject resultObject = JSONObject.parseObject(result);
            if (GeneralUtils.isNotNull(resultObject)) {
                String keyWord = resultObject.getString("keyWord");
                String maitongApp = "maitongapp";
                if (GeneralUtils.isNotNullOrEmpty(keyWord)) {
                    if (keyWord.contains(maitongApp)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies the same keyword test as isTMScanUrl but returns the parsed object, with null for
     * every failure.
     */
    public static JSONObject transResultToObject(String result) {
        try {
            JSONObject resultObject = JSONObject.parseObject(result);
            if (GeneralUtils.isNotNull(resultObject)) {
                String keyWord = resultObject.getString("keyWord");
                String maitongApp = "maitongapp";
                if (GeneralUtils.isNotNullOrEmpty(keyWord)) {
                    if (keyWord.contains(maitongApp)) {
                        return resultObject;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String transParamToJsonString(List<String> paramList) {
        if (QrCodeUtils.paramList.isEmpty()) {
            QrCodeUtils.paramList.add("employNo");
            QrCodeUtils.paramList.add("account");
            QrCodeUtils.paramList.add("deptName");
            QrCodeUtils.paramList.add("password");
        }
        // Example: ["account","foo","deptName"] keeps only whitelisted names whose values are
        // non-empty, so "foo" is dropped. A repeated name overwrites the same key, and an empty
        // result gives "", which processLegalUrl treats as an invalid code.
        JSONObject jsonObject = new JSONObject();
        for (String param : paramList) {
            if (QrCodeUtils.paramList.contains(param)) {
                String value = getParamValue(param);
                if (GeneralUtils.isNotNullOrEmpty(value)) {
                    jsonObject.put(param, value);
                }
            }
        }
        if (jsonObject.isEmpty()) {
            return "";
        } else {
            return JSONObject.toJSONString(jsonObject);
        }
    }

    public static String getParamValue(String param) {
        UserInfoModel userInfo = MTCoreData.getDefault().getSelfInfo();
        // With no user or no account, every field, even employNo and deptName, yields "". Unknown
        // names also yield "", and a null getter value is filtered out by the caller.
        if (userInfo == null) {
            return "";
        }
        if (userInfo.getAccount() == null) {
            return "";
        }
        String value = "";
        switch (param) {
            case "employNo":
                value = userInfo.getEmployeeNo();
                break;
            case "account":
                value = userInfo.getAccount().getUserName();
                break;
            case "deptName":
                value = userInfo.getDeptName();
                break;
            case "password":
                value = userInfo.getAccount().getPassword();
                break;
            default:
                break;
        }
        return value;
    }

}
