// Stand-in for Sangfor SSL VPN's VpnCommon (the SDK is not served).
package com.sangfor.ssl.common;

public class VpnCommon {

    /** Dotted IPv4 text as a number, first part highest ("1.2.3.4" = 0x01020304); 0 when not an address. */
    public static long ipToLong(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        for (String part : parts) {
            int n;
            try {
                n = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return 0;
            }
            if (n < 0 || n > 255) {
                return 0;
            }
            value = (value << 8) | n;
        }
        return value;
    }
}
