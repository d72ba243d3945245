/*
 * Holds the device type, push token and app credentials that are reported to the server.
 */
package com.zennoza.library_push.net.entity

data class PushPlatDetail(
    val deviceType: String,
    val token: String,
    val appId: String,
    val appKey: String,
    val appSecret: String,
)
