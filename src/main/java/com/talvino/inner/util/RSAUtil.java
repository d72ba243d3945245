package com.talvino.inner.util;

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
 * RSA public and private key encryption and decryption tools
 *
 */
public class RSAUtil {

	// declare the character set
	private static final String charsetName = "UTF-8";


	//public key Base64 code
	public static String PublicKey_RSA = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuBHJYIu0+OGP+3LoKJcQ+Mu36e9JhCUZ2ReoXEsn/IvWUUoTvX4fojmNvvmtQH2PfpqtvQVRyhJDdvG1/1txC/fkoquIcgTxs9XGTDAGY6PHinJKzGwYnZeegwgNbN1FMK5ozyrV1Fvg0w5lYjM2c5czh9rIHoKt+IGvmr3ZQvQIDAQAB";
	/**
	 * To obtain the public key by a string
	 * @return PublicKey key object

	 */
	private static PublicKey getPublicKey(String publicKey) {
		// Expects a Base64 (NO_WRAP) X.509 SubjectPublicKeyInfo encoding. On an algorithm
		// error it returns null; a key-spec error is thrown as IllegalArgumentException.
		PublicKey key = null;
		try {
			byte[] keyBytes;
			keyBytes = Base64.decode(publicKey,  Base64.NO_WRAP);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory;
			keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		}
		return key;

	}

	/**
	 * Through the Base64 private key string to obtain the private key
	 *
	 * @param key Base64 encoded private key
	 * @return PrivateKey key object
	 */
	private static PrivateKey getPrivateKey(String key) {
		byte[] keyBytes;
		// Expects a Base64 (NO_WRAP) PKCS#8 encoding. A key-spec error is thrown as IllegalArgumentException.
		keyBytes = Base64.decode(key, Base64.NO_WRAP);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		PrivateKey privateKey = null;

		try {
			privateKey = keyFactory.generatePrivate(keySpec);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		}

		return privateKey;
	}

	//Encrypts the string with the Base64 encoded public key
	public static String encrypt(String string, String publicKey) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException {
		PublicKey key = getPublicKey(publicKey);
		// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11. For example, a
		// 1024-bit key takes at most 117 UTF-8 bytes; longer input throws
		// IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] byteAfterEncrypt = cipher.doFinal(string.getBytes(charsetName));
		// NO_WRAP keeps the ciphertext on a single line with no line breaks.
		return Base64.encodeToString(byteAfterEncrypt, Base64.NO_WRAP);
	}

	/**
	 * Using a private key to decrypt a encrypted string
	 */
	public static String decrypt(String string, String privateKey) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] bytes;
		// The input must be the Base64 (NO_WRAP) text produced by encrypt.
		bytes = Base64.decode(string, Base64.NO_WRAP);
		PrivateKey key = getPrivateKey(privateKey);
		return decrypt(bytes, key);
	}



	private static String decrypt(byte[] cipherBytes, PrivateKey key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		// The Android default charset is UTF-8, which matches the encoding used by encrypt.
		return new String(cipher.doFinal(cipherBytes));
	}

}
