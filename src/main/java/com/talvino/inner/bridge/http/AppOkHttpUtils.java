/*
 * Builds OkHttp requests. It makes a form-encoded POST for alarm messages and GET requests whose
 * query string comes from Param pairs. One GET method also appends the current account's token and
 * enqueues the call with an AppRequestCallBack that expects a body without a result code. Requests
 * are tagged with the base URL. The enqueued call is first registered with OkHttpClientHelper
 * under an activity name, and the callback checks that name before it notifies the listener.
 */
package com.talvino.inner.bridge.http;

import android.net.Uri;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.device.Device;
import com.talvino.inner.util.viewmodel.Param;

import okhttp3.FormBody;
import okhttp3.Request;

public class AppOkHttpUtils {
    private static final String TAG = AppOkHttpUtils.class.getSimpleName();
    private static L l = new L(TAG);

    /**
     * Only builds the POST, so the caller must enqueue or execute it; the log line joins the four
     * fields in query-string form with unencoded values.
     */
    public static Request requestAsyncPostToAlramMessage(String url, String alarmNo, String alarmLevel, String message, String ip){
        l.i("url:"+url+"?alarmNo="+alarmNo + "&alarmLevel=" + alarmLevel + "&message=" + message + "&ip=" + ip);
        FormBody.Builder formBody=new FormBody.Builder();
        formBody.add("alarmNo",alarmNo);
        formBody.add("alarmLevel",alarmLevel);
        formBody.add("message",message);
        formBody.add("ip",ip);
        FormBody requestBody = formBody.build();
        return new Request.Builder().post(requestBody).url(url).build();
    }

    /**
     * get异步请求(不做重复判断)
     */
    public static <T> void requestAsyncGetEnqueueByTagWithNoCode(String url,String activityName, AppITRequestResult<T> mITRequestResult,Class<T> clazz,Param... params){
        // Registers the base URL with OkHttpClientHelper under activityName; the callback delivers
        // results only while getRequestMap contains that name.
        addRequestUrl(activityName,url);
        String urlString=constructUrl(url, params);
        // Reads the current account's last token from MTCoreData at call time and joins it with a
        // literal "&".
        urlString=urlString+"&token="+ MTCoreData.getDefault().getCurrentAccount().getLastToken();
        // The tag is the base URL without query or token, and the User-Agent is a fixed string
        // here rather than taken from Device as in requestAsyncGetEnqueue.
        Request request = new Request.Builder().get().url(urlString).tag(url).addHeader("User-Agent","TradeMessenger").build();
        // Passing hasCode as false makes the callback read users and groups arrays instead of a
        // code envelope.
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new AppRequestCallBack<>(mITRequestResult,clazz,activityName,false));
    }


    /**
     * For example, base "/p" with a=1 and b=2 gives "/p?a=1&b=2", with the trailing "&" cut off.
     * Values are percent-encoded, so one holding "&" or "=" stays a single value.
     */
    public static String constructUrl(String url, Param... params){
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(url);
        // With no params, the URL is returned as given, with no "?" added.
        if(params.length!=0) {
            stringBuilder.append("?");
            for (Param param:params) {
                stringBuilder.append(param.key+"="+Uri.encode(param.value)+"&");
            }
            return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
        }else{
            return stringBuilder.toString();
        }
    }

    private static void addRequestUrl(String activityName,String params) {
        OkHttpClientHelper.getInstance().addRequest(activityName,params);
    }

    /**
     * Builds the request but does not enqueue it; sending it is left to the caller.
     */
    public static Request requestAsyncGetEnqueue(String url, Param... params){
        Request request=null;
        String urlString=constructUrl(url, params);
        Request.Builder builder=new Request.Builder().get().url(urlString).tag(url)
                .addHeader("User-Agent", Device.getInstance().getUserAgent());
        request=builder.build();
        return request;
    }
}
