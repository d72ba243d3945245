/*
 * Builds the debug UserSig as a JSON text holding the user id, the current Unix time in seconds
 * and the expiry. It then Base64-encodes the UTF-8 bytes without line wrapping.
 */
package com.tencent.liteav.demo.trtc.debug;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 调试用的 UserSig：用户id与有效期（秒）的 Base64 编码。
 * 这里没有签名密钥，只有不校验签名的房间（本地 TRTC 替身）接受它。
 */
public class GenerateTestUserSig {

    /** 有效期：7 天 */
    private static final int EXPIRETIME = 604800;

    public static String genTestUserSig(String userId) {
        long now = System.currentTimeMillis() / 1000;
        // The user id is concatenated as it stands, so it must contain no quote or backslash
        // characters to keep the JSON valid.
        String plain = "{\"TLS.identifier\":\"" + userId + "\",\"TLS.time\":" + now
                + ",\"TLS.expire\":" + EXPIRETIME + "}";
        return Base64.encodeToString(plain.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
