// Stand-in for Heytap (OPPO) push's ICallBackResultService (the SDK is not served): hears the results of
// HeytapPushManager's calls, responseCode 0 = success.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);
}
