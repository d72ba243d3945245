/*
 * Configures Glide for the app so that network image loads are fetched by an OkHttp client
 * carrying GlideProgressInterceptor, letting URLs registered there report download progress.
 */
package com.talvino.inner.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.talvino.inner.glide.progress.GlideProgressInterceptor;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * APP 的 Glide 配置: 网络图片走带进度拦截器的 OkHttp. Glide 的注解处理器据此生成 GlideOptions.
 */
@GlideModule
public final class TMGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GlideProgressInterceptor())
                .build();
        // replace swaps out Glide's default GlideUrl-to-InputStream loader, so every network image
        // request goes through this client rather than the OkHttpClientHelper client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Stops Glide from scanning the manifest for older-style module entries, leaving this
        // annotated module as the configuration.
        return false;
    }
}
