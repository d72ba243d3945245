/*
 * Encrypts and decrypts locally stored passwords with AESUtils and its key_aes key, turning any
 * failure into a logged error and a null result.
 */
package com.zennoza.tm.tminner.util;

import com.prirator.android.lib.capability.log.L;

import greendao.util.AESUtils;

/**
 * 本地保存的密码加解密 (AES, key_aes)
 */
public class AccountUtlis {
    private static final L logger = new L(AccountUtlis.class.getSimpleName());

    public static String encryptPwd(String pwd) {
        // Null input returns null without calling AESUtils, so callers must handle null in both
        // directions.
        if (pwd == null) {
            return null;
        }
        try {
            return AESUtils.encrypt(pwd, AESUtils.key_aes);
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

    public static String decryptPwd(String encryptPwd) {
        if (encryptPwd == null) {
            return null;
        }
        try {
            return AESUtils.decrypt(encryptPwd, AESUtils.key_aes);
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }
}
