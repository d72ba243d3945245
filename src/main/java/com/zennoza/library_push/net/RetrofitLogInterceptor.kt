package com.zennoza.library_push.net

import com.zennoza.library_push.util.LogUtil
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * 推送上报请求日志：记录请求地址、请求体和响应结果
 */
class RetrofitLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body?.let {
            val buffer = Buffer()
            it.writeTo(buffer)
            buffer.readUtf8()
        } ?: ""
        LogUtil.i("push request: ${request.method} ${request.url}", "body: $requestBody")
        val startTime = System.currentTimeMillis()
        val response = chain.proceed(request)
        // peekBody 不会消费响应体，后续的 Gson 转换仍能读取
        val responseBody = response.peekBody(1024 * 1024).string()
        LogUtil.i(
            "push response: ${response.code} ${request.url} (${System.currentTimeMillis() - startTime}ms)",
            "body: $responseBody"
        )
        return response
    }
}
