/*
 * Sends asynchronous GET requests on the shared client and hands parsed results back on the main
 * thread. A request may be filed under a page name in OkHttpClientHelper, and each call is tracked
 * in calls until OkHttp answers. RequestCallBack reads the body and parses it into the given
 * class, then funnels every outcome through deliver. deliver posts to the main looper and checks
 * once more that the page's record exists. destory cancels the tracked calls and drops the
 * singleton.
 */
package com.prirator.android.lib.capability.request.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.device.Device;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpUtil
 * description: http异步请求,结果在主线程回调给ITRequestResult
 *
 */
public class OkHttpUtil {

  private static final String TAG = OkHttpUtil.class.getSimpleName();
  private static L l = new L(TAG);

  private static volatile OkHttpUtil instance;

  /**
   * Bound to the main looper, so every callback below runs on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /** 本实例发出且未结束的请求 */
  private final List<Call> calls = new CopyOnWriteArrayList<>();

  private OkHttpUtil() {
  }

  public static OkHttpUtil getInstance() {
    if (instance == null) {
      synchronized (OkHttpUtil.class) {
        if (instance == null) {
          instance = new OkHttpUtil();
        }
      }
    }
    return instance;
  }

  /**
   * get异步请求(不做重复判断)。响应体整体解析为clazz,不带返回码。
   * activityName非空时请求记在该页面下,回调前该页面的记录已不在则不回调
   */
  public <T> void requestAsyncGetEnqueueByTagWithNoCode(String url, String activityName,
      final ITRequestResult<T> mITRequestResult, final Class<T> clazz, Param... params) {
    // Without a page name the request is not recorded and its result is always delivered.
    if (GeneralUtils.isNotNullOrEmpty(activityName)) {
      OkHttpClientHelper.getInstance().addRequest(activityName, url);
    }
    // The raw url, without the query string, is the tag that the log lines print.
    Request request = new Request.Builder().get().url(constructUrl(url, params)).tag(url)
        .header("User-Agent", Device.getInstance().getUserAgent()).build();
    Call call = OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request);
    // Tracked so destory can cancel it; the callbacks remove it once OkHttp answers.
    calls.add(call);
    call.enqueue(new RequestCallBack<>(mITRequestResult, clazz, activityName));
  }

  /**
   * 取消本实例发出的请求并释放实例,共用的OkHttpClient不受影响
   */
  public void destory() {
    // Cancelled calls land in onFailure with isCanceled true, so no callback reaches the caller.
    for (Call call : calls) {
      call.cancel();
    }
    calls.clear();
    // Only this instance is cleared; if getInstance has already made a newer one, that one stays.
    synchronized (OkHttpUtil.class) {
      if (instance == this) {
        instance = null;
      }
    }
  }

  /**
   * 拼接参数,如 "/p" 加 a=1、b=2 得 "/p?a=1&b=2";url已带"?"时以"&"接续
   */
  private static String constructUrl(String url, Param... params) {
    StringBuilder builder = new StringBuilder(url);
    // E.g. "/p?x=1" with Param("a","b c") gives "/p?x=1&a=b%20c"; keys are appended unencoded.
    String separator = url.contains("?") ? "&" : "?";
    for (Param param : params) {
      builder.append(separator).append(param.key).append("=")
          .append(Uri.encode(String.valueOf(param.value)));
      separator = "&";
    }
    return builder.toString();
  }

  private static boolean isHaveActivityName(String activityName) {
    if (GeneralUtils.isNotNullOrEmpty(activityName)) {
      return OkHttpClientHelper.getInstance().getRequestMap().containsKey(activityName);
    }
    // No page name means there is nothing to check against, so delivery goes ahead.
    return true;
  }

  private class RequestCallBack<T> implements Callback {

    private final ITRequestResult<T> mITRequestResult;
    private final Class<T> clazz;
    private final String activityName;

    RequestCallBack(ITRequestResult<T> mITRequestResult, Class<T> clazz, String activityName) {
      this.mITRequestResult = mITRequestResult;
      this.clazz = clazz;
      this.activityName = activityName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
      // Removed first so the list holds only calls still in flight.
      calls.remove(call);
      l.i("request fail, url:" + call.request().tag() + " exception:" + e);
      // A cancelled call triggers no callback at all, not even onCompleted.
      if (!call.isCanceled()) {
        postFailure("您的网络状况不佳，请检查网络连接", -1);
      }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      calls.remove(call);
      // The body is read in full before the status check; string() also closes it.
      String result = response.body().string();
      // A non-2xx status reports its HTTP code, e.g. 404, as errorCode.
      if (!response.isSuccessful()) {
        postFailure("您的网络状况不佳，请检查网络连接", response.code());
        return;
      }
      l.i("url:" + call.request().tag() + " result:" + result);
      // toType gives null for malformed JSON and for an empty body, so both end as a failure with
      // code -1.
      final T entity = GsonHelper.toType(result, clazz);
      if (entity == null) {
        postFailure("请求失败，请稍后再试", -1);
        return;
      }
      deliver(new Runnable() {
        @Override
        public void run() {
          mITRequestResult.onSuccessful(entity);
        }
      });
    }

    private void postFailure(final String errorMsg, final int errorCode) {
      deliver(new Runnable() {
        @Override
        public void run() {
          mITRequestResult.onFailure(errorMsg, errorCode, null);
        }
      });
    }

    /** 在主线程先回调onCompleted再回调结果;页面的请求记录已不在时不回调 */
    private void deliver(final Runnable result) {
      // The page check runs when the main thread executes the post, not when it is queued, so a
      // record removed in between suppresses the callback.
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (!isHaveActivityName(activityName)) {
            return;
          }
          // onCompleted always comes before the outcome, and failures pass a null entity.
          mITRequestResult.onCompleted();
          result.run();
        }
      });
    }
  }
}
