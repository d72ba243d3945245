// Stand-in for Sangfor SSL VPN's SFException (the SDK is not served).
package com.sangfor.ssl;

public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
