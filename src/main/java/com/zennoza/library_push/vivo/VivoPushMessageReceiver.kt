/*
 * Broadcast receiver for vivo push callbacks. The pass-through message and regId handlers only
 * forward to the SDK base class, so neither payload is logged, stored or uploaded here.
 */
package com.zennoza.library_push.vivo

import android.content.Context
import com.vivo.push.model.UnvarnishedMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

/**
 * @Description 接收 vivo 推送消息及 regid 事件回调的广播
 */
class VivoPushMessageReceiver : OpenClientPushMessageReceiver() {

    /**
     * vivo 透传消息回调
     */
    override fun onTransmissionMessage(context: Context?, unvarnishedMessage: UnvarnishedMessage?) {
        super.onTransmissionMessage(context, unvarnishedMessage)
    }

    /**
     * regId 回调
     */
    override fun onReceiveRegId(context: Context?, regId: String?) {
        super.onReceiveRegId(context, regId)
    }


}
