/*
 * Handles Xiaomi push callbacks. Message, click, arrival and command events are passed to the SDK
 * base class and logged. On a successful registration result, it binds the current user ID as an
 * alias and uploads the regId with the app's credentials through PushService. Failed registrations
 * are only logged.
 */
package com.zennoza.library_push.xiaomi

import android.content.Context
import com.zennoza.library_push.DeviceType
import com.zennoza.library_push.PushService
import com.zennoza.library_push.net.entity.PushPlatDetail
import com.zennoza.library_push.register.MiPushRegister
import com.zennoza.library_push.util.LogUtil
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * @Description 小米推送:接收推送消息及注册结果
 */
class MiMessageReceiver : PushMessageReceiver() {
    /**
     * 透传消息
     */
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        super.onReceivePassThroughMessage(context, message)
        LogUtil.i("Xiaomi Push onReceivePassThroughMessage: ", "MiPushMessage: $message")
    }

    /**
     * 用户点击了推送消息
     */
    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageClicked(context, message)
        LogUtil.i("Xiaomi Push onNotificationMessageClicked: ", "MiPushMessage: $message")
    }

    /**
     * 消息到达
     */
    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageArrived(context, message)
        LogUtil.i("Xiaomi Push onNotificationMessageArrived: ", "MiPushMessage: $message")
    }

    override fun onReceiveMessage(context: Context?, message: MiPushMessage?) {
        super.onReceiveMessage(context, message)
    }

    /**
     * 设备注册返回
     */
    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        super.onReceiveRegisterResult(context, message)
        LogUtil.i("Xiaomi Push onReceiveRegisterResult: ", "MiPushCommandMessage: $message")
        if (message != null) {
            // A result code of 0 is the success branch, where commandArguments[0] is taken as the
            // regId for both the log and the upload.
            if (message.resultCode.toInt() == 0) {
                // 小米的推送，应该在上报的时候传递 regied
                LogUtil.i(
                        "MiPushRegest result: Success ",
                        "regId: " + message.commandArguments[0] + " "
                )
                LogUtil.i("Xiaomi push register Alias:" + PushService.userId)
                // The alias is set only when a user ID is already known; if it is null, the regId
                // is still uploaded but no alias is bound.
                if (PushService.userId != null) {
                    MiPushClient.setAlias(context!!, PushService.userId, null)
                }
                // This is the Xiaomi platform type code, sent as a string; the actual regId goes in
                // the second field.
                val type = DeviceType.XIAOMI.type
                // The appid, app key and secret are read through MiPushRegister and sent in one
                // PushPlatDetail together with the regId.
                PushService.upLoadServer(PushPlatDetail(type.toString(), message.commandArguments[0], MiPushRegister.getAppid(context!!), MiPushRegister.getAppKey(context), MiPushRegister.getAppSecreat(context)))
            } else if ((message.resultCode.toInt()) == 70000001) {
                LogUtil.i("MiPush Regest result: ERROR_SERVICE_UNAVAILAB")
            } else if ((message.resultCode.toInt()) == 70000004) {
                LogUtil.i("MiPush Regest result: ERROR_AUTHERICATION_ERROR ")
            } else if ((message.resultCode.toInt()) == 70000003) {
                LogUtil.i("MiPush Regest result: ERROR_INVALID_PAYLOAD ")
            }
            // Logged for every non-null result, whether success or failure.
            LogUtil.i("  \n$message")
        }


    }

    /**
     * Command results are only logged; nothing is changed here.
     */
    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        super.onCommandResult(context, message)
        LogUtil.i("Xiaomi Push onCommandResult: ", "MiPushCommandMessage: $message")
    }

    override fun onRequirePermissions(context: Context?, permissions: Array<String>?) {
        super.onRequirePermissions(context, permissions)
    }


}
