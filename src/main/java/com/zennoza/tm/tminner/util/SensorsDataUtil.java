/*
 * Static helpers that forward events, timers and user-profile properties to the shared Sensors
 * Analytics SDK instance, plus static fields where other code records start and end timestamps for
 * latency metrics. Callers set the *_start and *_end pairs and report them through the track
 * methods; nothing in this class reads those pairs. connectEfficiency turns the efficiencyTime
 * counter into one reported value and then clears it, so the counter must be incremented between
 * reports.
 */
package com.zennoza.tm.tminner.util;

import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataUtil {
    /**
     * 第一次消息连接耗时
     */
    public static long tCPConnectTime_start;
    public static long tCPConnectTime_end;
    /**
     * 登录到上线，第一次拉取消息
     */
    public static long loginToFetchUnreadMsgTime_start;
    public static long loginToFetchUnreadMsgTime_end;
    /**
     * 发送消息耗时
     */
    public static long sendMessageConsumeTime_start;
    public static long sendMessageConsumeTime_end;
    public static long loginToOnlineConsumeTime_start;
    public static long loginToOnlineConsumeTime_end;

    /**
     * 登录到服务器的DNS查询时长
     */
    public static long dnsLookUpDelayWhenLogin_start;
    public static long dnsLookUpDelayWhenLogin_end;

    /**
     * Set and read by other classes; these plain static fields have no synchronization, so each
     * thread sees whatever value was last written to them.
     */
    public static boolean isSelectIPAddress = false;
    public static String ipAdress = "";

    /**
     * 应用启动时长
     */
    public static long appLaunchTime_start;
    public static long appLaunchTime_end;
    /**
     * 连接效率统计计数，上报后清零
     */
    public static int efficiencyTime;

    public static void strack(final String eventName) {
        SensorsDataAPI.sharedInstance().track(eventName);
    }

    public static void strack(final String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    /**
     * Registered as a super property, so the SDK adds platform_type to every event tracked after
     * this call; events tracked before it lack the property.
     */
    public static void platformType() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("platform_type", "内部TM");
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void userAccount() {
        try {
            JSONObject properties = new JSONObject();
            // Looks up the current user's account record through the database helper using the
            // core user id; only JSONException is caught, so a failure anywhere in the lookup
            // chain propagates to the caller.
            properties.put("user_account", DBHelper.getDefault().getAccountService().getAccount(MTCoreData.getDefault().getUserid()).getUserName());
            SensorsDataAPI.sharedInstance().profileSet(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setUserInfo(String tmDepartmentName, String tmUserName, String tmAccount, String tmUserID) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("tm_department_name", tmDepartmentName);
            properties.put("tm_user_name", tmUserName);
            properties.put("tm_user_account", tmAccount);
            properties.put("tm_user_id", tmUserID);
            SensorsDataAPI.sharedInstance().profileSet(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK measures the time between this call and trackTimerEnd with the same event name, and
     * reports that duration with the ended event.
     */
    public static void trackTimerStart(final String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    public static void trackTimerEnd(final String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName);
    }

    public static void trackTimerEnd(final String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, properties);
    }

    public static void connectEfficiency() {
        try {
            System.out.println("connectEfficiency" + efficiencyTime);
            // Integer division by 20 comes first, and a zero quotient is replaced by 1:
            // efficiencyTime 100 gives 10000 / 5 = 2000.0, while any count from 0 to 19 gives
            // 10000.0.
            float efficiency = 10000f / ((efficiencyTime / 20) == 0 ? 1 : (efficiencyTime / 20));
            JSONObject properties = new JSONObject();
            properties.put("efficiency_percent", efficiency);
            SensorsDataAPI.sharedInstance().track("connectEfficiency", properties);
            // Cleared only after the event is tracked; if put throws, the count carries over into
            // the next report.
            efficiencyTime = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
