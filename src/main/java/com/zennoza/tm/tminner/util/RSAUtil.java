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
 * Stateless helper for RSA with PKCS#1 v1.5 padding; keys and ciphertext travel as Base64 text
 * without line breaks.
 */
public class RSAUtil {
    /**
     * Used to turn plaintext into bytes before encryption.
     */
    private static final String charsetName = "UTF-8";
    /**
     * Public and not final, so any code can replace the default key at runtime.
     */
    public static String PublicKey_RSA = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuBHJYIu0+OGP+3LoKJcQ+Mu36e9JhCUZ2ReoXEsn/IvWUUoTvX4fojmNvvmtQH2PfpqtvQVRyhJDdvG1/1txC/fkoquIcgTxs9XGTDAGY6PHinJKzGwYnZeegwgNbN1FMK5ozyrV1Fvg0w5lYjM2c5czh9rIHoKt+IGvmr3ZQvQIDAQAB";

    /**
     * <P>Description: Builds a public key from its Base64 X.509 encoding. </br>
     * <P>@param public_key
     * <P>@return java.security.PublicKey
     */
    private static PublicKey getPublicKey(String public_key) {
        try {
            // NO_WRAP must match how the key text was encoded, without line breaks.
            byte[] encodedKeyData = Base64.decode(public_key, Base64.NO_WRAP);
            KeyFactory kf;
            kf = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKeyData);
            return kf.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("Invalid RSA public key", e);
        }
        return null;
    }

    /**
     * <P>Description: Builds a private key from a Base64 encoding of a PKCS#8 DER-encoded RSA key.</br>
     * <P>@param RSAPrivateKey
     * <P>@return java.security.PrivateKey
     */
    private static PrivateKey getPrivateKey(String RSAPrivateKey) {
        PrivateKey privateKey = null;
        byte[] privateKeyPKCS8 = Base64.decode(RSAPrivateKey, Base64.NO_WRAP);
        KeyFactory rsaKeyFac = null;
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyPKCS8);
        try {
            rsaKeyFac = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("RSA key factory unavailable", e);
        }
        try {
            privateKey = rsaKeyFac.generatePrivate(keySpec);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("Invalid RSA private key", e);
        }
        return privateKey;
    }

    /**
     * <P>Description: encrypt
     *  RSA algorithm() encrypts the string information </br>
     * <P>@param content Information to be encrypted
     * <P>@param public_key public key(Base 64 encoded) <{@link String}>
     * <P>@return java.lang.String The encrypted information is Base 64 and coded <{@link String}>
     */
    public static String encrypt(String content, String public_key)
            throws BadPaddingException, IllegalBlockSizeException,
            InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(public_key));
        byte[] encode = cipher.doFinal(content.getBytes(charsetName));
        // Output is one line of Base64 so it can be embedded in text fields.
        return Base64.encodeToString(encode, Base64.NO_WRAP);
    }

    /**
     * <P>Description: Decrypt Base 64 encoded information with a private key (RSA algorithm)</br>
     * <P>@param content  The message that needs to be decrypted
     * <P>@param privateKey private key(Base 64 encoded)
     * <P>@return java.lang.String</br>
     */
    public static String decrypt(String content, String privateKey)
            throws IllegalBlockSizeException, InvalidKeyException,
           BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] content_byte = Base64.decode(content, Base64.NO_WRAP);
        PrivateKey pk = getPrivateKey(privateKey);
        return decrypt(content_byte, pk);
    }


    /**
     * <P>Description: Decrypt binary content with a private key (RSA algorithm)</br>
     * <P>@param content_byte
     * <P>@param privateKey
     * <P>@return java.lang.String</br>
     */
    private static String decrypt(byte[] content_byte, PrivateKey privateKey)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] result = cipher.doFinal(content_byte);
        return new String(result);
    }
}
