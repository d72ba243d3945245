// Stand-in for Sangfor SSL VPN's SystemConfiguration (the SDK is not served): the current VPN session.
package com.sangfor.ssl.service.setting;

public class SystemConfiguration {

    private static final SystemConfiguration sInstance = new SystemConfiguration();

    private String mSessionId = "";

    public static SystemConfiguration getInstance() {
        return sInstance;
    }

    /** The id of the VPN session, "" while there is none. */
    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
