/*
 * Sends GET requests whose JSON body is parsed straight into a class, and downloads files to disk,
 * both through the shared OkHttpClientHelper client. A request may carry a page tag, which is
 * registered with the helper and also set as the OkHttp request tag. Every result is posted to the
 * main thread, where isTagAlive drops it unless the tag is empty or still in the helper's request
 * map. cancelActivityRequest removes the tag from that map before cancelling the tag's queued and
 * running calls, so callbacks already posted and the failures the cancel itself causes are both
 * dropped.
 */
package com.talvino.inner.bridge.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.file.IFileRequestResult;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.bridge.BridgeLifeCycleListener;
import com.talvino.inner.bridge.cache.localstorage.FileProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求桥梁: 按页面标记的 GET 请求(返回体直接是对象, 没有 code 包装)与文件下载.
 * 页面销毁时 cancelActivityRequest 取消该页面的请求, 之后的结果不再回调.
 */
public class OkHttpManager implements BridgeLifeCycleListener {
    private final L l = new L(OkHttpManager.class.getSimpleName());
    /**
     * Main-thread handler that every callback in this class goes through, so listeners may touch
     * views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * No setup or teardown is needed here, since the client and the request map belong to
     * OkHttpClientHelper.
     */
    @Override
    public void initOnApplicationCreate(Context context) {
    }

    @Override
    public void clearOnApplicationQuit() {
    }

    /**
     * GET 请求, 返回的 JSON 直接解析为 clazz; 结果在主线程回调, 先 onCompleted 再 onSuccessful/onFailure
     */
    public <T> void requestAsyncGetByTagWithNoCode(String url, final String tag, final ITRequestResult<T> result,
                                                   final Class<T> clazz, Param... params) {
        // The request uses urlString with the parameters appended, while the tag registration
        // below uses the bare url.
        final String urlString = constructUrl(url, params);
        if (GeneralUtils.isNotNullOrEmpty(tag)) {
            OkHttpClientHelper.getInstance().addRequest(tag, url);
        }
        Request request;
        try {
            // Request.Builder.url throws for a malformed or schemeless address, and that is
            // reported as a failure with code -1 instead of reaching the client.
            request = new Request.Builder().get().url(urlString).tag(tag).build();
        } catch (Exception e) {
            l.e("bad url " + urlString);
            postFailure(tag, result, "请求失败，请稍后再试", -1);
            return;
        }
        // enqueue runs the callback on an OkHttp worker thread, so reading and parsing the body
        // stay off the main thread and only delivery is posted.
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                l.i("request fail: " + e.getMessage());
                // Covers connection errors and also calls cancelled by cancelActivityRequest,
                // whose failures are dropped at delivery because their tag is already gone.
                postFailure(tag, result, "您的网络状况不佳，请检查网络连接", -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status is passed on as the code, e.g. 404, so the listener can
                    // tell server errors from the -1 used for network and URL failures.
                    if (!response.isSuccessful() || response.body() == null) {
                        postFailure(tag, result, "您的网络状况不佳，请检查网络连接", response.code());
                        return;
                    }
                    String body = response.body().string();
                    final T entity;
                    try {
                        // The body has no code wrapper, so it is parsed straight into clazz; a
                        // parse error becomes a failure carrying the HTTP code, which is a 2xx
                        // value on this path.
                        entity = GsonHelper.toType(body, clazz);
                    } catch (Exception e) {
                        postFailure(tag, result, "请求失败，请稍后再试", response.code());
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the runnable runs rather than when it was posted, so a
                            // page cancelled in between receives nothing.
                            if (!isTagAlive(tag)) {
                                return;
                            }
                            result.onCompleted();
                            result.onSuccessful(entity);
                        }
                    });
                } finally {
                    // Closes the response on every path, including the early failure returns.
                    response.close();
                }
            }
        });
    }

    /**
     * 下载文件到 fileProperty 的目录, 文件名为 fileName 加该类型的后缀; 进度与结果在主线程回调
     */
    public void downloadFile(final FileProperty fileProperty, final String tag, String url,
                             final IFileRequestResult result, String fileName) {
        // The suffix is appended to fileName as is, with no separator added between them.
        final File target = new File(fileProperty.getPath(), fileName + fileProperty.getSuffix());
        if (GeneralUtils.isNotNullOrEmpty(tag)) {
            OkHttpClientHelper.getInstance().addRequest(tag, url);
        }
        Request request;
        try {
            request = new Request.Builder().get().url(url).tag(tag).build();
        } catch (Exception e) {
            postFileFailure(tag, result, "下载失败");
            return;
        }
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFileFailure(tag, result, "您的网络状况不佳，请检查网络连接");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Bytes go to a sibling .tmp file first, so a partly written file never sits at
                // the target path.
                File temp = new File(target.getAbsolutePath() + ".tmp");
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        postFileFailure(tag, result, "下载失败");
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed to update unchanged.
                    final long total = body.contentLength();
                    long read = 0;
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            read += len;
                            // One progress post per read chunk of at most 8192 bytes, each with
                            // done false and each a separate main-thread message.
                            postProgress(tag, result, read, total, false);
                        }
                    } finally {
                        // Closing in finally releases the file handle even when a read fails
                        // mid-stream; the outer catch then deletes the temp file.
                        out.close();
                    }
                    // The old target is removed first so the rename does not rely on replacing an
                    // existing file.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!temp.renameTo(target)) {
                        postFileFailure(tag, result, "下载失败");
                        return;
                    }
                    // The done=true update comes only after the rename succeeds, and is followed
                    // by onSuccessful then onCompleted, the reverse of the GET order.
                    postProgress(tag, result, read, total, true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isTagAlive(tag)) {
                                return;
                            }
                            result.onSuccessful(target.getAbsolutePath());
                            result.onCompleted();
                        }
                    });
                } catch (Exception e) {
                    // Any exception during reading or writing deletes the partial temp file before
                    // the failure is reported.
                    temp.delete();
                    postFileFailure(tag, result, "下载失败");
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 页面销毁时调用: 该页面之后的请求结果不再回调, 未完成的请求取消
     */
    public void cancelActivityRequest(String tag) {
        // An empty tag marks untagged requests, which are never cancelled here.
        if (GeneralUtils.isNullOrEmpty(tag)) {
            return;
        }
        // Removed before cancelling so that the onFailure each cancelled call triggers is filtered
        // out by isTagAlive.
        OkHttpClientHelper.getInstance().getRequestMap().remove(tag);
        okhttp3.OkHttpClient client = OkHttpClientHelper.getInstance().getOkHttpClient();
        // Calls still waiting in the dispatcher and calls already running are checked in two
        // passes, matching the tag by equals against each request's tag.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 没有页面标记的请求总是回调; 有标记的只在页面未取消时回调
     */
    private boolean isTagAlive(String tag) {
        return GeneralUtils.isNullOrEmpty(tag) || OkHttpClientHelper.getInstance().getRequestMap().containsKey(tag);
    }

    private static String constructUrl(String url, Param... params) {
        if (params == null || params.length == 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?");
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                builder.append("&");
            }
            builder.append(params[i].key).append("=").append(Uri.encode(String.valueOf(params[i].value)));
        }
        return builder.toString();
    }

    /**
     * GET failures call onCompleted before onFailure, the same order as GET success.
     */
    private <T> void postFailure(final String tag, final ITRequestResult<T> result, final String msg, final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTagAlive(tag)) {
                    return;
                }
                result.onCompleted();
                result.onFailure(msg, code, null);
            }
        });
    }

    /**
     * Download failures call onFailure before onCompleted, the same order as download success, and
     * always pass code -1.
     */
    private void postFileFailure(final String tag, final IFileRequestResult result, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTagAlive(tag)) {
                    return;
                }
                result.onFailure(msg, -1, null);
                result.onCompleted();
            }
        });
    }

    private void postProgress(final String tag, final IFileRequestResult result, final long progress,
                              final long total, final boolean done) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTagAlive(tag)) {
                    return;
                }
                result.update(progress, total, done);
            }
        });
    }
}
