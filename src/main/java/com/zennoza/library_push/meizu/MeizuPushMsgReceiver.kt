/*
 * Handles callbacks from the Meizu push SDK. When registration returns a non-empty push id, it
 * subscribes the stored user id as an alias if one is set. It then reports the push id and the app
 * credentials from MeizuRegister to the backend through PushService. Every other callback only
 * writes a log line, and the two notification callbacks first pass the message to the base
 * receiver.
 */
package com.zennoza.library_push.meizu

import android.content.Context
import android.text.TextUtils
import com.zennoza.library_push.DeviceType
import com.zennoza.library_push.PushService
import com.zennoza.library_push.net.entity.PushPlatDetail
import com.zennoza.library_push.register.MeizuRegister
import com.zennoza.library_push.util.LogUtil
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.PushManager
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

class MeizuPushMsgReceiver : MzPushMessageReceiver() {

    @Override
    override fun onRegisterStatus(context: Context?, registerStatus: RegisterStatus?) {
        LogUtil.i("Meizu Push onRegisterStatus ", "onRegisterStatus ：$registerStatus")

        // Nothing is subscribed or uploaded unless the status is non-null and its pushId is
        // non-empty, so a failed registration leaves the server record unchanged.
        if (registerStatus != null && !TextUtils.isEmpty(registerStatus.pushId)) {
            // The alias subscription is skipped when no user id is stored. The upload below still
            // runs, so the token reaches the server even without an alias.
            if (MeizuRegister.userId != null) {
                PushManager.subScribeAlias(context!!, MeizuRegister.getAppid(context), MeizuRegister.getAppKey(context), registerStatus.pushId, MeizuRegister.userId)
                LogUtil.i("Meizu Push set push alias: ", "pushId: ${registerStatus.pushId}", "alias:${MeizuRegister.userId}")
            }
            // The device type is sent as the string form of the MEIZU type value, and the SDK push
            // id becomes the token field.
            val pushPlatDetail = PushPlatDetail(
                DeviceType.MEIZU.type.toString(),
                registerStatus.pushId,
                MeizuRegister.getAppid(context!!),
                MeizuRegister.getAppKey(context),
                MeizuRegister.getAppSecreat(context)
            )

            // This runs on every registration callback that carries a push id, so a repeated
            // registration uploads the same details again.
            PushService.upLoadServer(pushPlatDetail)
        }
    }

    /**
     * 反注册状态回调
     */
    @Override
    override fun onUnRegisterStatus(context: Context?, unRegisterStatus: UnRegisterStatus?) {
        LogUtil.i(" Meizu Push onUnRegisterStatus ", "unRegisterStatus：$unRegisterStatus")
    }


    /**
     * 推送开关状态回调
     */
    @Override
    override fun onPushStatus(context: Context?, pushSwitchStatus: PushSwitchStatus?) {
        LogUtil.i("Meizu Push onPushStatus ", "pushSwitchStatus：$pushSwitchStatus")

    }


    /**
     * 标签订阅状态回调
     */
    @Override
    override fun onSubTagsStatus(context: Context?, subTagsStatus: SubTagsStatus?) {
        LogUtil.i("Meizu Push  onSubTagsStatus ", " subTagsStatus ：$subTagsStatus")
    }


    /**
     * 别名订阅状态回调
     */
    @Override
    override fun onSubAliasStatus(context: Context?, subAliasStatus: SubAliasStatus?) {
        LogUtil.i("Meizu Push onSubAliasStatus ", "subAliasStatus：$subAliasStatus")

    }


    /**
     * 通知栏点击回调
     */
    @Override
    override fun onNotificationClicked(context: Context?, mzPushMessage: MzPushMessage?) {
        // Calling the base implementation first keeps the SDK's own click handling before this
        // receiver adds its log line.
        super.onNotificationClicked(context, mzPushMessage)
        LogUtil.i("Meizu Push onNotificationClicked ", " mzPushMessage ：$mzPushMessage")

    }


    /**
     * 通知栏消息到达回调
     */
    @Override
    override fun onNotificationArrived(context: Context?, mzPushMessage: MzPushMessage?) {
        // The base implementation runs before logging, so the SDK's own handling of an arrived
        // notification is kept.
        super.onNotificationArrived(context, mzPushMessage)
        LogUtil.i("Meizu Push onNotificationArrived ", "mzPushMessage：$mzPushMessage")

    }
}
