/*
 * Lazily builds one HttpServer implementation the first time instance is read, so all callers
 * share a single OkHttp client and Retrofit setup.
 */
package com.zennoza.library_push.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class RetrofitHelper {
    companion object {

        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first reads create only one
         * client. Connect, read and write each time out after five seconds.
         */
        val instance: HttpServer by lazy {
            val client = OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(RetrofitLogInterceptor())
                .build()

            // The push.base.url system property, when set, replaces BASE_NET_URL. Retrofit rejects
            // a base URL whose path does not end with a slash.
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("push.base.url", BASE_NET_URL))//api域名
                .client(client)
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit.create(HttpServer::class.java)
        }
    }
}
