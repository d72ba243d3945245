/*
 * Holds the logged-in user's id, token, login data and account in memory, and each setter also
 * writes its value to an FTSharedPrefUser store. initOnApplicationCreate looks up the
 * shared-preference bridge, keeps its user-info item and reloads the id, token and login data from
 * it. It must therefore run before any setter or getUserAccount, all of which use that item. The
 * account is not loaded at startup: getUserAccount reads it from the store on first use and caches
 * it.
 */
package com.talvino.inner.bridge.session;

import android.content.Context;

import com.zennoza.tm.tminner.android.pojo.req.LoginData;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.BridgeLifeCycleListener;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUser;

import greendao.gen.Account;

public class UserSession implements BridgeLifeCycleListener {
    private String mUserId;
    private String mToken;
    /**
     * Cached copy of the current account, null until setUserAccount runs or getUserAccount finds
     * one in the store.
     */
    private Account account;
    private LoginData mLoginData;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
        // Writing through to the store lets initOnApplicationCreate restore this value on the next
        // launch.
        mFTSharedPrefUser.setUserId(userId);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
        mFTSharedPrefUser.setToken(token);
    }

    public LoginData getLoginData() {
        return mLoginData;
    }

    public void setLoginData(LoginData mLoginData) {
        this.mLoginData = mLoginData;
        mFTSharedPrefUser.setLoginData(mLoginData);
    }

    /**
     * Assigned only in initOnApplicationCreate; every setter and getUserAccount dereference it.
     */
    private FTSharedPrefUser mFTSharedPrefUser;

    @Override
    public void initOnApplicationCreate(Context appContext) {
        // The cast assumes the bridge registered under this key is an FTSharedPrefManager,
        // otherwise a ClassCastException is thrown.
        FTSharedPrefManager sharedPrefManager = (FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", appContext);
        mFTSharedPrefUser = sharedPrefManager.getKDPreferenceUserInfo();

        mUserId = mFTSharedPrefUser.getUserId();
        mToken = mFTSharedPrefUser.getToken();
        mLoginData = mFTSharedPrefUser.getLoginData();
    }

    @Override
    public void clearOnApplicationQuit() {

    }

    /**
     * 设置当前登录账户信息
     *
     * @param account
     */
    public void setUserAccount(Account account) {
        // Builds a fresh Account and copies each field from the argument, so later changes to the
        // caller's object do not reach the cached one; the argument must be non-null.
        this.account = new Account();
        this.account.setUserId(account.getUserId());
        this.account.setChannelId(account.getChannelId());
        this.account.setDomain(account.getDomain());
        this.account.setLastAction(account.getLastAction());
        this.account.setLastLoginTime(account.getLastLoginTime());
        this.account.setLastToken(account.getLastToken());
        this.account.setPassword(account.getPassword());
        this.account.setRole(account.getRole());
        this.account.setTmNum(account.getTmNum());
        this.account.setUserHeadId(account.getUserHeadId());
        this.account.setUserHeadType(account.getUserHeadType());
        this.account.setUserNickName(account.getUserNickName());
        this.account.setUserAlias(account.getUserAlias());
        this.account.setUserName(account.getUserName());
        this.account.setUserSignature(account.getUserSignature());
        this.account.setTimestamp(account.getTimestamp());
        mFTSharedPrefUser.setUserAccount(this.account);
    }

    /**
     * 获取当前登录账户的信息
     *
     * @return Account
     */
    public Account getUserAccount() {

        if (this.account != null) {
            return this.account;
        } else {
            // If the store has no account this stays null, and the next call reads the store
            // again.
            this.account = mFTSharedPrefUser.getUserAccount();
        }

        return this.account;
    }

    public void clear() {
        // Going through setToken also writes the empty token to the store, whereas mUserId is
        // reset only in memory and the stored id is left as it was.
        setToken("");
        this.mUserId = "";

    }
}
