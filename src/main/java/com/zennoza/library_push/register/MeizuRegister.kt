/*
 * Registers and unregisters with Meizu push, passing PushManager an app id and key read from the
 * manifest meta-data entries MEIZU_APP_ID and MEIZU_APP_KEY. Each getter reads the application
 * info again on every call. Both register and unRegister depend on those manifest entries being
 * present. No token is uploaded from here.
 */
package com.zennoza.library_push.register

import android.content.Context
import android.content.pm.PackageManager
import com.zennoza.library_push.util.LogUtil
import com.meizu.cloud.pushsdk.PushManager

object MeizuRegister : IRegister {

    /**
     * Holds the userId from the most recent register call. Nothing in this object reads it, and
     * because this is a singleton it is shared by every caller.
     */
    var userId: String? = null
    /*************魅族********************/


    override fun register(context: Context,userId:String) {
        this.userId = userId
        PushManager.register(context, getAppid(context), getAppKey(context))

    }

    override fun unRegister(context: Context) {
        PushManager.unRegister(context, getAppid(context), getAppKey(context))
    }

    override fun getAppid(context: Context): String {
        var appId = ""
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        // A missing key becomes the string "null" through nullable toString. That value is then
        // passed to PushManager as it is.
        appId = applicationInfo.metaData["MEIZU_APP_ID"].toString()
        LogUtil.i("Meizu Push APPID ："+appId)
        return appId
    }

    override fun getAppKey(context: Context): String {
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        var appKey = applicationInfo.metaData["MEIZU_APP_KEY"].toString()
        LogUtil.i("Meizu Push APPKEY ："+appKey)
        return appKey
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getAppSecreat(context: Context): String {
        var APPSECREAT = ""
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        // Reads MEIZU_APP_SECRET the same way as the other getters. Nothing in this object calls
        // it.
        APPSECREAT = applicationInfo.metaData["MEIZU_APP_SECRET"].toString()
        LogUtil.i("Meizu Push APPSECREAT loaded")
        return APPSECREAT
    }


}
