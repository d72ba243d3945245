/*
 * Returns the very array it is given in both directions, so encode and decode share the caller's
 * buffer.
 */
package com.zennoza.tm.tminner.util;

/**
 * 非内部版本的消息体变换. 没有密钥可用: 消息体原样传递.
 */
public class DeEnCode {

    public static byte[] encode(byte[] data) {
        return data;
    }

    public static byte[] decode(byte[] data) {
        return data;
    }
}
