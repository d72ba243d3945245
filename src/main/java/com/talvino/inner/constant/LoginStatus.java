/*
 * Numeric login states from 0 to 8, running through connecting and logging in to a fetch phase
 * with start and end markers.
 */
package com.talvino.inner.constant;

public interface LoginStatus {
    int DEFAULT = 0;
    int CONNECTING = 1;
    int CONNECT_FAILED = 2;
    int CONNECT_SUCCESS = 3;
    int LOGINING = 4;
    int LOGIN_FAILED = 5;
    int LOGIN_SUCCESS = 6;
    int FETCH_START = 7;
    int FETCH_END = 8;
}
