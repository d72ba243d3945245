// Stand-in for the mtokenlib soft-token SDK (not served): activation derives a secret from the apply code and
// the random code (SHA-1 of "applyCode:randomCode") and keeps it; genTokenCode computes the time-based one-time
// code of that secret (RFC 6238: HMAC-SHA1, the activation's interval in seconds, 6 digits).
package com.otp.mtokenlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenService {

    /** genTokenCode's answer when no token was activated. */
    public static final String CODE_NOT_ACTIVATED = "-1";
    /** genTokenCode's answer when the kept secret is unreadable. */
    public static final String CODE_BAD_SECRET = "-2";
    /** genTokenCode's answer when the code cannot be computed. */
    public static final String CODE_FAILED = "-3";

    private static final String PREFS = "mtokenlib";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_INTERVAL = "interval";
    private static final int DIGITS = 6;

    private static TokenService sInstance;

    private final SharedPreferences mPrefs;

    private TokenService(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized TokenService getInstence(Context context) {
        if (sInstance == null) {
            sInstance = new TokenService(context);
        }
        return sInstance;
    }

    /** Keeps the secret of applyCode and randomCode; false when either is empty or interval isn't positive. */
    public boolean activateToken(String applyCode, String randomCode, int interval) {
        if (TextUtils.isEmpty(applyCode) || TextUtils.isEmpty(randomCode) || interval <= 0) {
            return false;
        }
        byte[] secret;
        try {
            secret = MessageDigest.getInstance("SHA-1")
                    .digest((applyCode + ":" + randomCode).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        return mPrefs.edit().putString(KEY_SECRET, toHex(secret)).putInt(KEY_INTERVAL, interval).commit();
    }

    /** The current one-time code, or CODE_NOT_ACTIVATED, CODE_BAD_SECRET or CODE_FAILED. */
    public String genTokenCode() {
        String hex = mPrefs.getString(KEY_SECRET, null);
        int interval = mPrefs.getInt(KEY_INTERVAL, 0);
        if (hex == null) {
            return CODE_NOT_ACTIVATED;
        }
        byte[] secret = fromHex(hex);
        if (secret == null || interval <= 0) {
            return CODE_BAD_SECRET;
        }
        return totp(secret, System.currentTimeMillis() / 1000L / interval);
    }

    static String totp(byte[] secret, long counter) {
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return CODE_FAILED;
        }
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        int code = binary % 1000000;
        StringBuilder text = new StringBuilder(Integer.toString(code));
        while (text.length() < DIGITS) {
            text.insert(0, '0');
        }
        return text.toString();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
