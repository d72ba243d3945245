package com.zennoza.tm.tminner.util;

/**
 * Callers pass eventName to the SDK, not name(). The two differ for ConnectEfficiency.
 */
public enum SensorsEventName {

    CreateSchedule("CreateSchedule"), //创建工作计划
    ModifySchedule("ModifySchedule"), //修改工作计划
    CancelSchedule("CancelSchedule"), //取消工作计划
    VocationClick("VocationClick"), //点击假期
    ScheduleManagerClick("ScheduleManagerClick"), //点击工作安排
    StudyCenterClick("StudyCenterClick"), //点击学习
    SearchByCategory("SearchByCategory"), //点击某条搜索提示结果
    SetConversationTop("SetConversationTop"), //置顶
    SetConversationTodo("SetConversationTodo"), //加入待办
    DNSLookUpDelayWhenLogin("DNSLookUpDelayWhenLogin"), //登陆到服务器的DNS查询时长
    AppLaunchTime("AppLaunchTime"),
    textMsgSendingConsumeTime("textMsgSendingConsumeTime"), //文本消息耗时
    TCPConnectTime("TCPConnectTime"), //第一次消息连接耗时
    loginToOnlineConsumeTime("loginToOnlineConsumeTime"),
    SendMessageConsumeTime("SendMessageConsumeTime"), //发送消息耗时
    loginToFetchUnreadMsgConsumeTime("loginToFetchUnreadMsgConsumeTime"), //登录到上线，第一次拉取消息
    RTCTimeEvent("RTCTimeEvent"), //RTC通话时长统计
    OfficialQuickQuestion("OfficialQuickQuestion"),
    clickRTCAudioEvent("clickRTCAudioEvent"), //点击RTC音频聊天
    clickRTCVideoEvent("clickRTCVideoEvent"), //点击RTC视频聊天
    shortVideoUseEvent("shortVideoUseEvent"),
    shortVideoSendSuccessfully("shortVideoSendSuccessfully"),
    /**
     * The lowercase value matches the literal used in SensorsDataUtil.connectEfficiency, so both
     * paths report one event.
     */
    ConnectEfficiency("connectEfficiency"), //记录TM连接效率
    ;
    /**
     * Public and non-final, so reassigning it changes the reported name for every user of the
     * constant.
     */
    public String eventName;

    private SensorsEventName(String eventName) {
        this.eventName = eventName;
    }
}
