/*
 * Lazily created singleton that fetches a VPN whitelist over HTTP. requsetVpnList builds a fresh
 * OkHttp client with its own timeouts, enqueues an asynchronous GET and returns at once; the
 * callback runs later on an OkHttp thread. A successful body parsed as a JSON array of strings
 * replaces Constants.vpnList, while network or parse failures are only logged and leave the
 * previous list in place.
 */
package com.talvino.inner.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.constant.Constants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppHttpManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AppHttpManager instance;
    private final L logger = new L(getClass().getSimpleName());

    public static AppHttpManager getInstance() {
        if (instance == null) {
            synchronized (AppHttpManager.class) {
                if (instance == null) {
                    instance = new AppHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求VPN白名单列表，结果保存到 Constants.vpnList
     */
    public void requsetVpnList() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                //设置写的超时时间
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url("http://vpnadmin.example/tm/vpn/wlist")
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.i("requsetVpnList  fail:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                logger.i("requsetVpnList  success:" + res);
                // A body that is not a JSON array throws here and is caught, so Constants.vpnList
                // keeps its old value.
                try {
                    JSONArray temp = JSONObject.parseArray(res);
                    if (GeneralUtils.isNotNull(temp)) {
                        Constants.vpnList = temp.toJavaList(String.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.body().close();
                }
            }
        });
    }
}
