/*
 * Registers the app with Huawei push and sends the resulting token to the library's server.
 * register reads the app id from the AGConnect config and requests a token on ThreadUtil's
 * executor. When the token is non-empty, it passes it to sendRegTokenToServer, which packs the id,
 * key, manifest secret and Huawei device type into a PushPlatDetail for PushService.upLoadServer.
 * The id and key come from the AGConnect config, and the secret comes from the manifest meta-data
 * entry HMS_APP_SECRET. unRegister deletes the token on the caller's own thread.
 */
package com.zennoza.library_push.register

import android.content.Context
import android.content.pm.PackageManager
import com.zennoza.library_push.DeviceType
import com.zennoza.library_push.PushService
import com.zennoza.library_push.net.entity.PushPlatDetail
import com.zennoza.library_push.util.LogUtil
import com.zennoza.library_push.util.ThreadUtil
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId

object HuaweiRegister : IRegister {

    /*************华为********************/

    override fun register(context: Context,userId:String) {

        // This catch covers handing the task to the executor. Anything thrown inside the task
        // happens on the worker thread and is caught and logged there.
        try {
            ThreadUtil.executor.execute {
              try {
                val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                AGConnectServicesConfig.fromContext(context).getString("client/api_key")
                // The token request runs inside the executor task, so the thread that called
                // register never waits on it. A null or empty token is only logged, and nothing is
                // uploaded.
                val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
                LogUtil.i("Huawei Push Register appId:", "appId:  $appId")
                if (token.isNullOrEmpty()) {
                    LogUtil.e("huaweiPush Token is illegal $token")
                } else {
                    LogUtil.i("Huawei Push Register Success:", "token:  $token")
                    sendRegTokenToServer(context, token)
                }
              } catch (e: Exception) {
                LogUtil.e("huawei push register error $e")
              }
            }

        } catch (e: Exception) {
            LogUtil.e("huawei push register error $e")
        }
    }

    override fun unRegister(context: Context) {

        // Unlike register, this runs directly on the calling thread. Any exception, including one
        // from the config lookup, is caught and only logged.
        try {
            val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
            val token = HmsInstanceId.getInstance(context).deleteToken(appId, "HCM")
            LogUtil.i("Huawei Push Unregister", "token : $token")
        } catch (e: Exception) {
            LogUtil.e("Huawei Push UnRegister Error")
        }

    }

    override fun getAppid(context: Context): String {

        val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
        return appId
    }

    override fun getAppKey(context: Context): String {
        val appKey = AGConnectServicesConfig.fromContext(context).getString("client/api_key")
        return appKey
    }

    override fun getAppSecreat(context: Context): String {
        var secret = ""
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        // A missing HMS_APP_SECRET key gives the text "null", because toString is called on the
        // nullable lookup result. A NameNotFoundException from getApplicationInfo is not caught
        // here.
        secret = applicationInfo.metaData["HMS_APP_SECRET"].toString()
        LogUtil.i("Huawei Push APPSECREAT loaded")
        return secret
    }


    /**
     * Called from the register task, so it runs on the executor's worker thread.
     */
    fun sendRegTokenToServer(context: Context, token: String) {
        val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
        // The upload happens only when the config returns a non-null app id. Otherwise the token
        // is dropped without any log.
        appId?.let {
            val appKey = AGConnectServicesConfig.fromContext(context).getString("client/api_key")
            val type = DeviceType.HUAWEI.type.toString()
            val APPSECREAT = getAppSecreat(context)
            val detail = PushPlatDetail(type, token, appId, appKey, APPSECREAT)
            PushService.upLoadServer(detail)
        }

    }
}
