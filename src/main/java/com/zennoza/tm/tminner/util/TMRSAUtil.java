/*
 * Encrypts text with an RSA public key and decrypts it with an RSA private key, both passed as
 * Base64 strings. encrypt turns UTF-8 plaintext into Base64 ciphertext using RSA/ECB/PKCS1Padding;
 * decrypt reverses this by decoding the Base64, loading a PKCS#8 key and running the same
 * transformation. Key-parsing failures are printed and yield a null key, while cipher errors reach
 * the caller as checked exceptions.
 */
package com.zennoza.tm.tminner.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 非对称加密工具类
 */

public class TMRSAUtil {
    /**
     * Base64 X.509 SubjectPublicKeyInfo encoding on one line, the form getPublicKey parses; the
     * field is public and non-final, so other code can replace it.
     */
    public static String PublicKey_RSA = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuBHJYIu0+OGP+3LoKJcQ+Mu36e9JhCUZ2ReoXEsn/IvWUUoTvX4fojmNvvmtQH2PfpqtvQVRyhJDdvG1/1txC/fkoquIcgTxs9XGTDAGY6PHinJKzGwYnZeegwgNbN1FMK5ozyrV1Fvg0w5lYjM2c5czh9rIHoKt+IGvmr3ZQvQIDAQAB";
    private static final String charsetName = "UTF-8";

    private static PublicKey getPublicKey(String key) {
        PublicKey publicKey = null;
        try {
            byte[] keyBytes;

            // NO_WRAP decoding accepts the key written on a single line; invalid Base64 throws
            // IllegalArgumentException, which is not caught here.
            keyBytes = Base64.decode(key, Base64.NO_WRAP);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            // Returns null when the algorithm or key spec is rejected, since both exceptions are
            // only printed.
            publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    private static PrivateKey getPrivateKey(String key) {
        byte[] keyBytes;
        keyBytes = Base64.decode(key, Base64.NO_WRAP);

        // PKCS8EncodedKeySpec expects the unencrypted PKCS#8 PrivateKeyInfo encoding of the key.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = null;
        PrivateKey privateKey = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        try {
            privateKey = keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    /**
     * 公钥加密
     *
     * @param plainTextData
     * @param publickeyStr
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */

    public static String encrypt(String plainTextData, String publickeyStr)
            throws BadPaddingException, IllegalBlockSizeException,
            InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException {
        PublicKey publicKey = getPublicKey(publickeyStr);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding takes 11 bytes, so UTF-8 plaintext longer than the modulus length in
        // bytes minus 11 makes doFinal throw IllegalBlockSizeException; the padding is random, so
        // equal inputs give different ciphertexts.
        byte[] encryptBytes = cipher.doFinal(plainTextData.getBytes(charsetName));
        return Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
    }

    /**
     * 私钥解密
     *
     * @param encryptedData
     * @param privateKeyStr
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public static String decrypt(String encryptedData, String privateKeyStr)
            throws IllegalBlockSizeException,
            InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] encryptedBytes = Base64.decode(encryptedData, Base64.NO_WRAP);
        PrivateKey privateKey = getPrivateKey(privateKeyStr);

        return decrypt(encryptedBytes, privateKey);
    }


    private static String decrypt(byte[] data, PrivateKey privateKey)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // new String without a charset uses the platform default, which on Android is UTF-8, the
        // same encoding encrypt applies to the plaintext.
        return new String(cipher.doFinal(data));
    }
}
