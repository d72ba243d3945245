/*
 * Turns OkHttp responses into calls on an AppITRequestResult listener, posted through a Handler so
 * the listener runs on the thread whose Looper created this callback. Network failures, non-2xx
 * statuses, null envelopes and unrecognized codes end in onCompleted followed by onFailure. Parsed
 * data ends in onCompleted followed by onSuccessful with a list. When an activity name is set, the
 * callback checks that OkHttpClientHelper's request map still holds that name before it posts and
 * again inside the posted runnable, and drops the result otherwise. The notifyMsg, notifyCode and
 * entity fields carry error details from the network thread into the posted runnable.
 */
package com.talvino.inner.bridge.http;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.BaseConstant;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.BaseResp;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.GeneralUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class AppRequestCallBack<T> implements Callback {

    /**
     * The tag is AppOkHttpUtils' class name, so these logs appear under the same tag as that
     * class.
     */
    private static final String TAG = AppOkHttpUtils.class.getSimpleName();
    private static L l = new L(TAG);
    private Class<T> clazz;
    /**
     * new Handler() binds to the Looper of the constructing thread and throws if that thread has
     * none, so the callback must be created on a looper thread.
     */
    Handler handler = new Handler();
    private AppITRequestResult<T> mITRequestResult;
    private String notifyMsg = "";
    /**
     * These defaults reach onFailure when only one of the pair is set: a network failure sends its
     * message with code -1 and a null entity, while a server error code arrives with an empty
     * message.
     */
    private int notifyCode = -1;
    private T entity;
    private String activityName;
    private boolean hasCode;

    /**
     * Without an activity name, results are always delivered, and hasCode defaults to true,
     * meaning the body is read as a BaseResp envelope.
     */
    public AppRequestCallBack(AppITRequestResult<T> mITRequestResult, Class<T> clazz) {
        this.mITRequestResult = mITRequestResult;
        this.clazz = clazz;
        this.hasCode = true;
    }

    public AppRequestCallBack(AppITRequestResult<T> mITRequestResult, Class<T> clazz,
                              String activityName) {
        this.mITRequestResult = mITRequestResult;
        this.clazz = clazz;
        this.activityName = activityName;
        this.hasCode = true;
    }

    public AppRequestCallBack(AppITRequestResult<T> mITRequestResult, Class<T> clazz,
                              String activityName, boolean hasCode) {
        this.mITRequestResult = mITRequestResult;
        this.clazz = clazz;
        this.activityName = activityName;
        this.hasCode = hasCode;
    }

    public AppRequestCallBack(AppITRequestResult<T> mITRequestResult, Class<T> clazz,
                              boolean hasCode) {
        this.mITRequestResult = mITRequestResult;
        this.clazz = clazz;
        this.hasCode = hasCode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST,
                "request fail, url:"
                        + safeUrl(call.request().url()) + " exception:" + Log.getStackTraceString(e));
        // Checked here and again inside the posted runnable, so a name removed in between still
        // stops delivery.
        if (!isHaveActivtyName(activityName)) {
            return;
        }
        notifyMsg = "您的网络状况不佳，请检查网络连接";
        postErrorMsg();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!isHaveActivtyName(activityName)) {
            // The body is closed even when the result is dropped, which releases the connection.
            response.body().close();
            return;
        }
        if (response.isSuccessful()) {
            // string() reads the whole body and closes it, so this path needs no separate close.
            String result = response.body().string();
            l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST,
                    "url:" + safeUrl(response.request().url()) + " result:" + result);
            // With hasCode, the body is a BaseResp envelope. Codes 10005 and 10011 post
            // TOKEN_INVALID and 60000 posts MUST_TO_UPGRADE; each returns without calling the
            // listener. Code 0 hands the parsed value to onSuccessful, any other code goes to
            // onFailure with that code.
            if (hasCode) {
                BaseResp mBaseResp = GsonHelper.toType(result, BaseResp.class);
                if (mBaseResp != null) {
                    // The envelope code is parsed as an int, and the value is parsed against clazz
                    // before the switch, even for codes that ignore it.
                    int code = Integer.valueOf(mBaseResp.getCode());
                    T value = GsonHelper.toType(mBaseResp.getValue(), clazz);
                    switch (code) {
                        case 10005:
                            EventBus.getDefault().post(BaseConstant.BaseEvent.TOKEN_INVALID);
                            return;
                        case 10011:
                            EventBus.getDefault().post(BaseConstant.BaseEvent.TOKEN_INVALID);
                            return;
                        case 60000:
                            EventBus.getDefault()
                                    .post(BaseConstant.BaseEvent.MUST_TO_UPGRADE);
                            return;
                        case BaseConstant.HttpCode.SUCESS_CODE_END:
                            // The single parsed object is wrapped in a one-item list to fit
                            // onSuccessful(List<T>).
                            postSucessMsg(Collections.singletonList(value));
                            return;
                        default:
                            postError(code, value);
                            return;
                    }
                } else {
                    // A null envelope from GsonHelper falls back to a generic retry-later message
                    // with code -1.
                    notifyMsg = "请求失败，请稍后再试";
                    postErrorMsg();
                    return;
                }
            } else {
                // Without an envelope, the body must be a JSON object with a users array; if a
                // groups field is present, its array replaces the users, so a body with 2 users
                // and 3 groups delivers the 3 groups.
                JSONObject jsonObjectOfAccount = JSON.parseObject(result);
                List<T> list1 = GsonHelper.toArray(jsonObjectOfAccount.getString("users"), clazz);
                if (jsonObjectOfAccount.getString("groups") != null) {
                    list1.clear();
                    list1.addAll(GsonHelper.toArray(jsonObjectOfAccount.getString("groups"), clazz));
                }
                postSucessMsg(list1);
            }
        } else {
            // Non-2xx statuses are reported with the same network message as an I/O failure, and
            // notifyCode stays -1 because the HTTP status is not passed on.
            response.body().close();
            notifyMsg = "您的网络状况不佳，请检查网络连接";
            postErrorMsg();
            return;
        }
    }

    // Drops the session token from a URL before it is logged
    private static String safeUrl(HttpUrl url) {
        // For example, "/p?a=1&token=x" is logged as "/p?a=1".
        return url.newBuilder().removeAllQueryParameters("token").build().toString();
    }

    /**
     * Stores the server code and the parsed value so that onFailure receives them along with the
     * message.
     */
    void postError(int notifyCode, T entity) {
        this.notifyCode = notifyCode;
        this.entity = entity;
        postErrorMsg();
    }

    private void postErrorMsg() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isHaveActivtyName(activityName)) {
                    return;
                }
                try {
                    // onCompleted runs before onFailure; an exception from either is caught and
                    // logged, so onFailure is skipped if onCompleted throws.
                    mITRequestResult.onCompleted();
                    mITRequestResult.onFailure(notifyMsg, notifyCode, entity);
                } catch (Exception e) {
                    l.e("postErrorMsg exception:" + e.toString());
                }
            }
        });
    }

    private void postSucessMsg(final List<T> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isHaveActivtyName(activityName)) {
                    return;
                }
                try {
                    // As on the error path, onCompleted runs first, and onSuccessful is skipped if
                    // onCompleted throws.
                    mITRequestResult.onCompleted();
                    mITRequestResult.onSuccessful(list);
                } catch (Exception e) {
                    l.e("postSucessMsg exception:");
                }
            }
        });
    }

    /**
     * A null or empty name means the request is not tracked, so delivery proceeds; otherwise
     * delivery proceeds only while the request map has the name as a key.
     */
    private boolean isHaveActivtyName(String activityName) {
        if (GeneralUtils.isNotNullOrEmpty(activityName)) {
            return OkHttpClientHelper.getInstance().getRequestMap().containsKey(activityName);
        }
        return true;
    }
}
