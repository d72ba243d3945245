/*
 * Runs a fixed set of environment checks from SystemInfo and folds them into one verdict.
 * get_SecurityDetection_Result stores each check as a boolean under its own key, and isSecurity
 * reads that object back. It reports safe only when the object is non-empty and no value in it is
 * true.
 */
package com.dalvidex.safe.aed.tool;

import android.app.Activity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityDetection {

    /**
     * 检测结果：{"isRooted":false, "isEmulator":false, "isCorrelationXposed":false,
     * "isUseMonkey":false,"isUseAndroidDebugBridge":false,
     * "isContainDubiousMethod":false, "isContainDubiousObject":false,}
     * 
     *         如果该JSON中有某一项测试结果是true，就说明有安全风险（即isSecurity=false）.
     * 
     * @param activity
     * @return
     */
    public static boolean isSecurity(Activity activity) {
        boolean isSecurity = false;
        JSONObject resultJSON = get_SecurityDetection_Result(activity);

        // An empty result is treated as unsafe, so a collection that produced nothing never reads
        // as a pass.
        if (resultJSON.length() == 0) {
            isSecurity = false;
        } else {
            Iterator<String> iterator = resultJSON.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    if (resultJSON.getBoolean(key) == true) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            isSecurity = true;
        }
        return isSecurity;
    }

    /**
     * 执行各项安全检测，并以JSON形式返回结果
     */
    public static JSONObject get_SecurityDetection_Result(Activity activity) {
        JSONObject resultJSON = new JSONObject();
        // Keys are written in this order; if one put throws, the keys already written are kept and
        // the rest are absent.
        try {
            resultJSON.put("isRooted", SystemInfo.isRooted());
            resultJSON.put("isEmulator", SystemInfo.isEmulator());
            resultJSON.put("isCorrelationXposed", SystemInfo.isCorrelation_xposed(activity));
            resultJSON.put("isUseMonkey", SystemInfo.isUsedMonkey());
            resultJSON.put("isUseAndroidDebugBridge", SystemInfo.isBeingDebugged());
            resultJSON.put("isContainDubiousMethod", SystemInfo.is_contain_dubious_method());
            resultJSON.put("isContainDubiousObject", SystemInfo.is_contain_suspicious_object());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJSON;
    }
}
