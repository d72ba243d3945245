/*
 * Persists login-related user data in a named shared-preference store. Name, id and token are
 * plain strings, the login flag is a boolean and the login result is an int. LoginData and Account
 * are kept as JSON through Gson, and the password goes through AES before storage. Object getters
 * return null when nothing is stored or the JSON fails to parse, and setting null stores an empty
 * string, so the next read yields null. getPsd reverses the encryption that setPsd applies, so
 * both must use the same key.
 */
package com.talvino.inner.bridge.cache.sharePref.sharePrefItem;

import android.content.Context;

import com.zennoza.tm.tminner.android.pojo.req.LoginData;
import com.prirator.android.lib.capability.cache.BaseSharedPreference;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.talvino.inner.util.AESUtils;

import greendao.gen.Account;

import org.apache.commons.lang3.StringUtils;

public class FTSharedPrefUser extends BaseSharedPreference {
    public static final String USER_NAME = "account";
    /**
     * getPushToken returns this key name itself; nothing in this class stores a value under it.
     */
    public static final String PUSH_TOKEN = "huawei_token";//保存华为推送token
    public static final String LOGIN_DATA = "login_data";
    public static final String USER_ACCOUNT = "user_account";
    public static final String LOGIN_STATE = "login_state";
    public static final String USER_ID = "userId";
    public static final String TOKEN = "token";
    public static final String USER_PSD = "encrypt_password";
    public static final String LOGIN_RESULT = "login_result";


    /**
     * 用户登录信息
     */
    public FTSharedPrefUser(Context context, String sharedPreferenceName) {
        super(context, sharedPreferenceName);
    }

    public String getUserName() {
        return getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        saveString(USER_NAME, userName);
    }

    /**
     * 返回登录时返回的数据
     * @return LoginData {@link LoginData}
     */
    public LoginData getLoginData(){
        LoginData loginData = null;
        String loginDataJson = getString(LOGIN_DATA, "");
        // An empty stored string, which is the state before any save or after setLoginData(null),
        // returns null without calling Gson.
        if(StringUtils.isEmpty(loginDataJson)){
            return loginData;
        }

        try{
            loginData = GsonHelper.toType(loginDataJson, LoginData.class);
            return loginData;
        }catch(Exception e){
            return loginData;
        }
    }

    public void setLoginData(LoginData loginData){
        if(loginData == null){
            saveString(LOGIN_DATA, "");
            return;
        }
        String loginDataJson = GsonHelper.toJson(loginData);
        saveString(LOGIN_DATA, loginDataJson);
    }

    public Account getUserAccount() {
        Account account;
        String userAccount = getString(USER_ACCOUNT, "");
        if(StringUtils.isEmpty(userAccount)){
            return null;
        }
        try{
            account = GsonHelper.toType(userAccount, Account.class);
            return account;
        }catch(Exception e){
            return null;
        }


    }

    public void setUserAccount(Account account) {
        if(account == null){
            saveString(USER_ACCOUNT, "");
        }else {
            saveString(USER_ACCOUNT, GsonHelper.toJson(account));
        }
    }

    public String getUserId() {
        return getString(USER_ID, "");
    }

    public void setUserId(String accountId) {
        saveString(USER_ID, accountId);
    }

    public String getToken() {
        return getString(TOKEN, "");
    }

    public void setToken(String token) {
        saveString(TOKEN, token);
    }

    /**
     * If encryption throws or returns null, the exception is printed and the input is saved under
     * USER_PSD exactly as it was passed in.
     */
    public void setPsd(String psd) {
        try {
            String encrypPassword = AESUtils.encrypt(psd, AESUtils.key_aes);
            if (encrypPassword != null) {
                psd = AESUtils.encrypt(psd, AESUtils.key_aes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveString(USER_PSD, psd);
    }

    public String getPsd() {
        String psd = getString(USER_PSD, "");
        try {
            // If decryption throws or returns null, the raw stored string is returned instead, so
            // a value saved without encryption still reads back as it was stored.
            String decryPsd = AESUtils.decrypt(psd, AESUtils.key_aes);
            if (decryPsd != null) {
                psd = decryPsd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return psd;
    }

    public void setLoginState(boolean loginState) {
        saveBoolean(LOGIN_STATE, loginState);
    }

    /**
     * Reads as false until setLoginState stores a value.
     */
    public boolean getLoginState() {
        return getBoolean(LOGIN_STATE, false);
    }

    public static String getPushToken() {
        return PUSH_TOKEN;
    }

    /**
     * The value is only stored; this class has no getter for it.
     */
    public void setLoginResult(int loginResult) {
        saveInt(LOGIN_RESULT, loginResult);
    }

}
