/*
 * Defines the contract that each vendor registrar implements: register and unregister with the
 * vendor push SDK, and look up the app id, key and secret that SDK needs.
 */
package com.zennoza.library_push.register

import android.content.Context
import android.content.pm.PackageManager

interface IRegister {
    /**
     * 注册推送服务
     *
     * @param context
     */
    fun register(context: Context,userId:String)

    /**
     * 取消推送注册
     *
     * @param context
     */
    fun unRegister(context: Context)

    fun getAppid(context: Context): String

    fun getAppKey(context: Context): String

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppSecreat(context: Context): String

}
