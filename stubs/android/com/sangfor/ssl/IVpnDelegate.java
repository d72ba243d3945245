// Stand-in for Sangfor SSL VPN's IVpnDelegate (the SDK is not served): hears the VPN's results.
package com.sangfor.ssl;

public interface IVpnDelegate {
    /**
     * vpnResult: 1 init done, -2 init failed, 2 an auth step passed (authType names the next step,
     * 17 when none is left), -1 auth failed, 5 tunnel up, 3 logged out.
     */
    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] rndCode);

    void reloginCallback(int reloginPhase, int result);
}
