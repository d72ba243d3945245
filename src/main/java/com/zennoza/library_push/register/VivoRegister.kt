/*
 * Connects the app to the vivo push client. register initializes the client and turns push on.
 * When the client reports state 0, it uploads the registration id with the app id, key and secret
 * from manifest meta-data, then binds the user id as an alias. unRegister turns push off and only
 * logs the result. getToken calls all three meta-data getters, so each entry should be present for
 * the upload to carry real values.
 */
package com.zennoza.library_push.register

import android.content.Context
import android.content.pm.PackageManager

import com.zennoza.library_push.DeviceType
import com.zennoza.library_push.PushService
import com.zennoza.library_push.net.entity.PushPlatDetail
import com.zennoza.library_push.util.LogUtil
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient

object VivoRegister : IRegister {

    /**
     * Shared callback for bindAlias; it only logs the state it receives.
     */
    val listener: IPushActionListener = object : IPushActionListener {
        override fun onStateChanged(state: Int) {
            LogUtil.i("VivoPush bindAlias ", " state:$state")
        }
    }

    override fun register(context: Context, userId:String) {
        PushClient.getInstance(context.applicationContext).initialize()
        PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                // State 0 means success; any other value is logged, and nothing is uploaded or
                // bound.
                if (state != 0) {
                    LogUtil.i("Vivo push register Error :$state")
                } else {
                    LogUtil.i("Vivo push register Success")
                    // The token is read and uploaded before the alias is bound, and only after
                    // turnOnPush has succeeded.
                    getToken(context)
                    PushClient.getInstance(context).bindAlias(userId, listener)
                }
            }
        })
    }

    override fun unRegister(context: Context) {
        PushClient.getInstance(context.applicationContext).turnOffPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                if (state != 0) {
                    LogUtil.i("VivoPush unRegister Fail $state")
                } else {
                    LogUtil.i("VivoPush unRegister Success")
                }
            }
        })
    }

    override fun getAppid(context: Context): String {
        var packageName = context.packageName
        val localPackageManager = context.packageManager
        val localApplicationInfo = localPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // If the key is missing, Kotlin's toString on null gives the text "null", which is then
        // logged and uploaded as the id.
        var appId = localApplicationInfo.metaData["com.vivo.push.app_id"].toString()
        LogUtil.i("Vivo Push APPID ：$appId")
        return appId
    }

    override fun getAppKey(context: Context): String {
        var packageName = context.packageName
        val localPackageManager = context.packageManager
        val localApplicationInfo = localPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

        var appKey = localApplicationInfo.metaData["com.vivo.push.api_key"].toString()
        LogUtil.i("Vivo Push APPKEY ：$appKey")
        return appKey
    }

    override fun getAppSecreat(context: Context): String {
        var packageName = context.packageName
        val localPackageManager = context.packageManager
        val localApplicationInfo = localPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

        var appSecret = localApplicationInfo.metaData["VIVO_APP_SECRET"].toString()
        return appSecret
    }

    /**
     * Reads regId from the client and packs it with the device type code and the three meta-data
     * values. It then passes the result to PushService.upLoadServer.
     */
    private fun getToken(context: Context) {
        val client = PushClient.getInstance(context)
        val regid = client.regId
        LogUtil.i("Vivo Register getToken: $regid")
        val pushPlatDetail = PushPlatDetail(
            DeviceType.VIVO.type.toString(),
            regid,
            getAppid(context),
            getAppKey(context),
            getAppSecreat(context)

        )

        PushService.upLoadServer(pushPlatDetail)
    }
}
