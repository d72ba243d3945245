/*
 * Registers with Xiaomi push, using the app id and key from the manifest meta-data entries
 * MIPUSH_APPID and MIPUSH_APPKEY, and only from the app's main process. Unregistering goes through
 * the SDK's asynchronous token callback, which only logs the result. The secret getter reads
 * MI_APP_SECRET, but nothing in this object calls it.
 */
package com.zennoza.library_push.register

import android.content.Context
import android.content.pm.PackageManager
import com.zennoza.library_push.util.LogUtil
import com.zennoza.library_push.util.SysUtils
import com.xiaomi.mipush.sdk.MiPushClient

object MiPushRegister : IRegister {

    /*************小米********************/

    override fun register(context: Context,userId:String) {
        try {
            // This check is inside the try, so a failure in SysUtils.isMainProcess is logged
            // rather than thrown. A call from any other process returns without registering.
            if (!SysUtils.isMainProcess(context)) {
                LogUtil.e("Xiaomi MiPush register not in main process, return")
                return
            }
            // Any exception from the manifest getters, including a missing metaData bundle, is
            // caught by the surrounding try.
            MiPushClient.registerPush(context, getAppid(context), getAppKey(context))
        } catch (e: Exception) {
            LogUtil.e("Xiaomi Push register fail ","exception: $e")
        }

    }

    override fun unRegister(context: Context) {
        // Unlike register, this is not wrapped in a try. The result arrives later through the
        // callback, which only logs resultCode and token.
        MiPushClient.unRegisterToken(context,object :MiPushClient.UPSUnRegisterCallBack{
            override fun onResult(result: MiPushClient.TokenResult) {
                LogUtil.i("Xiaomi Push Unregister","Xiaomi Push UnRigster resultCode "+result.resultCode,"Xiaomi Push UnRegister token : "+result.token)
            }

        })
    }

    override fun getAppid(context: Context): String {
        var appId = ""
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        // A missing key yields the string "null" rather than an empty string.
        appId = applicationInfo.metaData["MIPUSH_APPID"].toString()
        LogUtil.i("Xiaomi Push APPID ："+appId)
        return appId
    }

    override fun getAppKey(context: Context): String {

        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        var appKey = applicationInfo.metaData["MIPUSH_APPKEY"].toString()
        LogUtil.i("Xiaomi Push APPKEY ："+appKey)
        return appKey
    }

    override fun getAppSecreat(context: Context): String {

        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        var appSecret = applicationInfo.metaData["MI_APP_SECRET"].toString()
        LogUtil.i("Xiaomi Push APPSECREAT loaded")
        return appSecret
    }


}
