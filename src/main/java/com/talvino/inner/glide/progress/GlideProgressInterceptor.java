/*
 * Keeps a static URL-to-ProgressHandler map and, after each response arrives, wraps the body in
 * ProgressResponseBody only when its URL is registered.
 */
package com.talvino.inner.glide.progress;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Glide 下载用的 OkHttp 拦截器: 按 URL 登记的 ProgressHandler 会收到下载进度
 */
public class GlideProgressInterceptor implements Interceptor {

    /**
     * Concurrent because listeners are added and removed from callers' threads while intercept
     * runs on OkHttp threads; a null key or value throws.
     */
    public static final Map<String, ProgressHandler> LISTENER_MAP = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressHandler listener) {
        LISTENER_MAP.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENER_MAP.remove(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The lookup uses OkHttp's normalised URL string, so a listener must be registered under
        // exactly that form.
        String url = request.url().toString();
        if (response.body() == null || !LISTENER_MAP.containsKey(url)) {
            return response;
        }
        return response.newBuilder()
                .body(new ProgressResponseBody(url, response.body()))
                .build();
    }
}
