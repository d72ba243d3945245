/*
 * Sends a status change request with notice enabled, keeping the status in the AsynContent for the
 * reply. It then reports to analytics the time from login to the first status update, using start
 * and end times held as static fields of SensorsDataUtil.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求 修改用户状态
 */

public class ReqUpdateUserStatusProcessor extends AbstractProcessor<Messages.Status,Void> {

    private final L logger = new L(getClass().getSimpleName());
    @Override
    public Void doRequest(Messages.Status status) {

        Messages.UpdateUserStatusReq.Builder builder  = Messages.UpdateUserStatusReq.newBuilder();
        builder.setIsNotice(Messages.Enable.ENABLE).setStatus(status);

        String cmdName = MTCmd.REQ_UPDATEUSERSTATUS.getValue();
        asynSend(cmdName,builder.build(), new AsynContent(cmdName, status));

        sendSensorsData();

        return super.doRequest(status);
    }

    /**
     * 发送神策数据统计 （发送登录成功到首次更新用户状态成功间的时间间隔）
     */
    private void sendSensorsData(){
        // A start of 0 means no login time is pending, so nothing is measured.
        if(SensorsDataUtil.loginToOnlineConsumeTime_start==0){// 未初始化开始时间
            return;
        }
        SensorsDataUtil.loginToOnlineConsumeTime_end = TimeHelperUtil.getCurMillis();
        logger.info("sendSensorsData loginToOnlineConsumeTime_end:"+SensorsDataUtil.loginToOnlineConsumeTime_end);
        try {
            long period = SensorsDataUtil.loginToOnlineConsumeTime_end - SensorsDataUtil.loginToOnlineConsumeTime_start;
            // Reports only a period from 1 to 9999 ms; for example, start 1000 and end 4500 give
            // 3500, sent as 3500.0. Clearing start makes later calls return early, so one start
            // yields at most one event, while a period outside the window leaves start untouched.
            if(period>0 && period<10000){ // 小于10秒 ， 有时间值。
                SensorsDataUtil.loginToOnlineConsumeTime_start = 0; // 清零 开始时间。
                JSONObject properties = new JSONObject();
                properties.put("period",(double) period);
                properties.put("report_time", TimeHelperUtil.getCurMillis());
                SensorsDataUtil.strack(SensorsEventName.loginToOnlineConsumeTime.eventName, properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
