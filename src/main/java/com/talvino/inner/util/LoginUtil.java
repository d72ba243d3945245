/*
 * Reads, from the private "loginuser" preferences, the user id that LoginManager.clearUserCache
 * blanks.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirator.android.lib.util.GeneralUtils;

public class LoginUtil {
	
	public static boolean checkUserLogin(Context context){
    	//本地sp
        SharedPreferences sharedPref = context.getSharedPreferences("loginuser", Context.MODE_PRIVATE);
        String userid = sharedPref.getString("userid", ""); //没值则返回空
        // True only for a non-empty stored id; a missing key defaults to "" and gives false.
        return !GeneralUtils.isNotNullOrEmpty(userid)?false:true;
    }

	public static String getLoginUserId(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("loginuser", Context.MODE_PRIVATE);
		String userid = sharedPref.getString("userid", ""); //没值则返回空
		return userid;
	}
}
