/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using a 16-character key
 * taken as UTF-8 bytes and Base64 text without line breaks. encrypt returns null for a null or
 * wrong-length key and throws on other errors, while decrypt turns every error into null.
 */
package com.talvino.inner.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    /**
     * Public mutable key strings; both methods take the key as a parameter, so these apply only
     * when a caller passes them in.
     */
    public static String key_aes = "YOUR_AES_KEY_16B";//AES秘钥
    public static String key_oa = "YOUR_OA_KEY_16CH";//AES秘钥
    private static final String charsetName = "UTF-8";
    /**
     * The check counts characters, not bytes; an ASCII key is then 16 bytes, which means AES-128.
     */
    private static final int Key_length = 16;
    /*加密*/
    public static String encrypt(String content, String key) throws Exception {
        if (key == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (key.length() != Key_length) {
            System.out.print("Key长度不是16位");
            return null;
        }

        byte[] raw = key.getBytes(charsetName);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Padding rounds the output up to the next multiple of 16 bytes. A 5-byte input gives 16
        // bytes, or 24 Base64 chars, and a 16-byte input gives 32 bytes, or 44 chars.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// "算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(content.getBytes(charsetName));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
    /*解密*/
    public static String decrypt(String content, String key) throws Exception {
        try {
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            if (key.length() != Key_length) {
                System.out.print("Key长度不是16位");
                return null;
            }

            byte[] raw = key.getBytes(charsetName);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Reverses encrypt's Base64 step; malformed input throws into the outer catch and
            // yields null.
            byte[] encrypted1 = Base64.decode(content.getBytes(charsetName), Base64.NO_WRAP);
            try {
                // A wrong key or corrupt ciphertext usually fails the padding check here and
                // returns null.
                byte[] original = cipher.doFinal(encrypted1);
                return new String(original, charsetName);
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }
}
