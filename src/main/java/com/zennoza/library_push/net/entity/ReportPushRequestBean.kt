/*
 * Report request body. Only alias and deviceType are required and domain has a fixed default. The
 * other fields default to null, which the default Gson converter leaves out of the JSON.
 */
package com.zennoza.library_push.net.entity

data class ReportPushRequestBean(
    val domain: String = "talvino",
    val alias: String,
    val deviceType: String,
    val token: String? = null,
    val appId: String? = null,
    val appKey: String? = null,
    val appSecret: String? = null,
    val appPacket: String? = null,
    val layoutName: String? = null,
    val layoutValue: String? = null
)
