/*
 * Initializes HeytapPushManager and registers with it. When the registration callback reports
 * responseCode 0, it builds a PushPlatDetail from the registerID and the manifest values
 * OPPO_APP_ID, OPPO_APP_KEY and OPPO_APP_SECRET, and passes it to PushService.upLoadServer. The
 * upload therefore happens inside the SDK callback, not on the thread that called register. The
 * other callback methods only log their arguments.
 */
package com.zennoza.library_push.register

import android.content.Context
import android.content.pm.PackageManager
import com.zennoza.library_push.DeviceType
import com.zennoza.library_push.PushService
import com.zennoza.library_push.net.entity.PushPlatDetail
import com.zennoza.library_push.util.LogUtil
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService

object OppoRegister : IRegister {

    /*************OPPO********************/

    override fun register(context: Context,userId:String) {
        // init runs before register on every call to this method.
        HeytapPushManager.init(context, true)
        HeytapPushManager.register(context, "appkey", "appSecret", object :
            ICallBackResultService {
            override fun onRegister(responseCode: Int, registerID: String?) {
                LogUtil.i( "Oppo register State  responseCode:$responseCode   registerID: $registerID")
                // Only code 0 counts as success. Any other code is logged together with the
                // registerID, and nothing is uploaded.
                if (responseCode == 0) {
                    val type = DeviceType.MEIZU.type.toString()
                    val appid = getAppid(context)
                    val appKey = getAppKey(context)
                    val APPSECREAT = getAppSecreat(context)
                    // The !! throws if the SDK reports code 0 with a null registerID. Nothing in
                    // the callback catches that, or a failure in the manifest getters above.
                    val detail = PushPlatDetail(type, registerID!!, appid, appKey, APPSECREAT)
                    PushService.upLoadServer(detail)
                }else{
                    LogUtil.i( "OppoPush register   ","responseCode:$responseCode ","  registerID: $registerID")
                }
            }

            override fun onUnRegister(state: Int) {
                LogUtil.i("OppoPush  onUnRegister","state:$state")
            }

            override fun onSetPushTime(responseCode: Int, pushTime: String?) {
                LogUtil.i("OppoPush  onSetPushTime","responseCode:$responseCode","pushTime:$pushTime")
            }

            override fun onGetPushStatus(responseCode: Int, status: Int) {
                LogUtil.i("OppoPush  onGetPushStatus","responseCode:$responseCode","status$status")
            }

            override fun onGetNotificationStatus(responseCode: Int, status: Int) {
                LogUtil.i("OppoPush  onGetNotificationStatus","responseCode:$responseCode","status$status")
            }
        })
    }

    override fun unRegister(context: Context) {
        // Takes no context and acts on whatever the SDK currently has registered.
        HeytapPushManager.unRegister()
    }

    override fun getAppid(context: Context): String {
        var appId = ""
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        // A missing OPPO_APP_ID key gives the string "null", and that value would go into the
        // uploaded detail.
        appId = applicationInfo.metaData["OPPO_APP_ID"].toString()
        LogUtil.i("Oppo Push APPID ："+appId)
        return appId
    }

    override fun getAppKey(context: Context): String {
        var OPPO_APP_KEY = ""
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        OPPO_APP_KEY = applicationInfo.metaData["OPPO_APP_KEY"].toString()
        LogUtil.i("Oppo Push APPID ："+OPPO_APP_KEY)
        return OPPO_APP_KEY
    }

    override fun getAppSecreat(context: Context): String {
        var APPSECREAT = ""
        val packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        // Called only from the success branch of the registration callback. A missing key gives
        // the string "null".
        APPSECREAT = applicationInfo.metaData["OPPO_APP_SECRET"].toString()
        LogUtil.i("Oppo Push APPSECREAT loaded")
        return APPSECREAT
    }

}
