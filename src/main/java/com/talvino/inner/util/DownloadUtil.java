/*
 * Downloads a URL with the shared OkHttp client and streams the body into saveDir/fileName,
 * reporting through OnDownloadListener. A malformed URL fails at once on the caller's thread. All
 * other callbacks run on OkHttp's callback thread, not the main thread. Each call reports either
 * success or failure once, with progress only in between.
 */
package com.talvino.inner.util;

import com.prirator.android.lib.capability.request.OkHttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载一个网络文件到指定目录, 通过 OnDownloadListener 回报进度、成功和失败
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /**
         * @param progress 0..100
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls create one instance.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
    }

    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            // Request.Builder.url throws for an unparseable URL; that is reported as a failure
            // instead of propagating.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            listener.onDownloadFailed(e);
            return;
        }
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or missing body is a failure carrying the HTTP code. The
                // response is closed before reporting.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed(new IOException("download failed: HTTP " + response.code()));
                    return;
                }
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    // If the directory cannot be created, opening the output stream throws and is
                    // reported as a failure below.
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                // contentLength is -1 when the length is unknown, and then no progress callbacks
                // fire.
                long total = body.contentLength();
                long sum = 0;
                byte[] buf = new byte[8192];
                // try-with-resources closes both streams before the response is closed and before
                // the listener hears the result.
                try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Multiplying in long avoids overflow on large files. For example,
                            // 4096 of 16384 bytes gives 25.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    response.close();
                    listener.onDownloadFailed(e);
                    return;
                }
                response.close();
                listener.onDownloadSuccess(file);
            }
        });
    }
}
