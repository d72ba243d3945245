package com.talvino.inner.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The MicKey one-time code: after activation it is the time-based code (RFC 6238, HMAC-SHA1, 6 digits)
 * of the activation's secret for the current 60-second period, so it changes each period.
 */
@RunWith(RobolectricTestRunner.class)
public class MicKeyUtilsTest {

    /** The time-based code (RFC 6238) of this activation for this 60-second period. */
    public static String expectedCode(String applyCode, String randomCode, long period) throws Exception {
        byte[] secret = MessageDigest.getInstance("SHA-1")
                .digest((applyCode + ":" + randomCode).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(period).array());
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1000000);
    }

    @Test
    public void activatedKeyGivesTheCodeOfTheCurrentPeriod() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String randomCode = MicKeyUtils.getRandomCheckCode(context);
        assertEquals(20, randomCode.length());
        MicKeyUtils.activateSecureKey(context, "apply-code", randomCode);

        String code;
        long before;
        long after;
        // Read again if a period boundary falls between the two clock readings.
        do {
            before = System.currentTimeMillis() / 1000L / 60;
            code = MicKeyUtils.getMicKey(context);
            after = System.currentTimeMillis() / 1000L / 60;
        } while (before != after);
        assertEquals(expectedCode("apply-code", randomCode, before), code);
    }
}
