/*
 * Base class for screens that own a presenter. onCreate records the context, runs the parent's
 * setup, and then calls initData unless the screen handles its own status bar or is already
 * finishing. onDestroy detaches the presenter before the parent's teardown runs. Subclasses can
 * also post tracking events without waiting for them, through the shared OkHttp client.
 */
package com.talvino.inner.activity.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.constant.APPConfiguration;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带 presenter 的界面基类: 在 NewBaseActivity 建好界面之后调用 initData, 销毁时解除 presenter 与界面的绑定.
 */
public abstract class BaseActivity<V extends BasePresenter> extends NewBaseActivity {

    /**
     * Subclasses create this themselves, usually in initData. It stays null if they never do,
     * which is why onDestroy checks it first.
     */
    public V presenter;

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so that code run during the parent's setup already sees a
        // context.
        mContext = this;
        super.onCreate(savedInstanceState);
        // 状态栏自己处理的界面没有建好布局, 不在这里加载数据
        if (!isDoStatusBarSelf() && !isFinishing()) {
            // Subclasses must not rely on initData having run, because it is skipped on both of
            // these paths.
            initData();
        }
    }

    /**
     * 事件上报: params 以表单 POST 到 url 的路径上, 主机取设置中的 HTTP 服务器(mt.http.server);
     * 上报结果只记日志, 不影响界面.
     */
    public void eventTracking(String url, final String eventName, Map<String, String> params) {
        // Each map entry becomes one form field. A null or empty map gives an empty form body.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(APPConfiguration.getServerHttpUrl() + Uri.parse(url).getPath())
                .post(form.build())
                .build();
        // enqueue returns at once. Both callbacks run on OkHttp's background threads, so they only
        // log and never touch views.
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                l.i(eventName + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                l.i(eventName + ": " + response.code());
                // The body is never read; closing the response is what releases its connection.
                response.close();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The presenter is detached before the parent's teardown runs, so it stops calling
            // back into a screen that is being destroyed.
            presenter.detachView();
        }
        super.onDestroy();
    }
}
