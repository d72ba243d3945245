/*
 * Wraps a shared OkHttp client for mid-layer network calls, chiefly a fire-and-forget report sent
 * after login. The client comes from OkHttpClientHelper, and destroy tears down OkHttpUtil.
 */
package com.talvino.tm_mid_transform_lib.mid_network;

import com.zennoza.tm.tminner.MTRuntime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.http.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description: OkhttpUtils Okhttp统一管理类
 */
public class OkHttpUtils {

    private final static String TAG = OkHttpUtils.class.getSimpleName();
    private static L log = new L(TAG);


    public OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = OkHttpClientHelper.getInstance().getOkHttpClient();
        return okHttpClient;
    }

    /**
     * 登录后发送IP
     *
     * @param userId
     */
    public static void loginAndSendIp(String userId) {
        // userId is appended raw to a fixed query string on the runtime HTTP server, so it is not
        // URL-encoded here.
        String url = MTRuntime.getHttpServer() + "/tm/login/updateIP.json?" + "domain=talvino" + "&"
                + "userId=" + userId;
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient okHttpClient = OkHttpClientHelper.getInstance().getOkHttpClient();
        // Runs asynchronously and hands nothing back to the caller: failures are dropped silently,
        // and a response is only closed and logged.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing releases the connection; the response body is never read.
                response.close();
                log.i("ip上报完成");
            }
        });
    }

    public void destroy() {
        OkHttpUtil.getInstance().destory();
    }
}
