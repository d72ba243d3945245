/*
 * Declares the Retrofit API with a single suspend POST endpoint that sends a report request body
 * and returns the generic response envelope.
 */
package com.zennoza.library_push.net

import com.zennoza.library_push.net.entity.BaseResponseBean
import com.zennoza.library_push.net.entity.ReportPushRequestBean
import retrofit2.http.Body
import retrofit2.http.POST

interface HttpServer {

    @POST("api/report")
    suspend fun reportPushDetail(@Body requestBean: ReportPushRequestBean): BaseResponseBean<Any?>


}
