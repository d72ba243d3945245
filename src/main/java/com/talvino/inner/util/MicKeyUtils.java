/*
 * Wraps the TokenService one-time-password library. getMicKey asks it for the current token code,
 * and activateSecureKey activates a token from an apply code and a random code with interval 60.
 * getRandomCheckCode derives a 20-character device code: the MD5 of the Android ID joined with the
 * build serial, written as lowercase hex.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.prirator.android.lib.capability.log.L;
import com.otp.mtokenlib.TokenService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密钥工具类
 */
public class MicKeyUtils {
	private static final String TAG = MicKeyUtils.class.getSimpleName();
	private static String actPwd = "<ACTIVATION_PASSWORD>";
	private static int interval = 60;
	private static L logger = new L(MicKeyUtils.class);

	/**
	 * 获取密钥【mickey】
	 */
	public static String getMicKey(Context context) {
		String mickey = "";
		try {
			// If genTokenCode throws, the exception is printed and "" is returned. The result is
			// logged either way in the finally block.
			mickey = TokenService.getInstence(context).genTokenCode();
			
			if (mickey.equals("-1") || mickey.equals("-2")) {
				if (mickey.equals("-3")) {}
			 
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logger.i("mickey" + mickey);
			 
		}
		return mickey;
	}
	
	//激活的校验码
	public static String getRandomCheckCode(Context context) {
		// getRandom already yields 20 characters, so substring(0, 20) keeps the whole value.
		String sRand = getRandom(context);
		if (sRand != null)
			sRand = sRand.substring(0, 20);

		return sRand;
	}
	
	//激活密钥
	public static boolean activateSecureKey(Context context,String sApplyCode,String sRandomCode){
		// interval (60) is passed through as the third argument.
		return TokenService.getInstence(context).activateToken(sApplyCode, sRandomCode,interval);
	}
		
	//产生激活使用的session
	public static String getRandom(Context context) {
		String result = "";
		String str = "";
		String str2 = ""; 
		// The Android ID and Build.SERIAL are concatenated and hashed with MD5 into 32 hex digits.
		// Characters 4 to 23 are kept, giving 20.
		str2 = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		str = str2 + android.os.Build.SERIAL; 
		result = Md5(str.getBytes());
		if (result != null)
			result = result.substring(4, 24);
		return result;
	}
	
	private static String Md5(byte[] bytes) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			bytes = md.digest();
			result = byte2hex(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String byte2hex(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff maps each byte to 0–255, so negative bytes don't sign-extend.
			// One-digit values get a leading 0, e.g. 0x0a becomes "0a", so every byte adds two
			// characters.
			String tmp = Integer.toHexString((int) bytes[i] & 0xff);
			if (tmp.length() == 1) {
				buf.append("0" + tmp);
			} else {
				buf.append(tmp);
			}
		}
		return buf.toString();
	}

}
