package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.Account;

/**
 * Accounts that have signed in on this device, keyed by user id.
 */
public interface IAccountService {

    boolean exist(String uId);

    void delete(String uId);

    void clean();

    long add(Account account);

    boolean updateSignature(String UserId, String signature);

    /**
     * Applies to the signed-in user.
     */
    boolean updateNickName(String new_nickName);

    /**
     * Applies to the signed-in user.
     */
    boolean updateHead(long headId, String userHead);

    boolean updateHeadPandent(String UserId, String pendantType);

    Account addOrUpdate(Account aModel);

    void updateLastAction(String userId, long action);

    Account getAccount(String uId);

    Account getCurrentAccount();

    Account getAccountByName(String name, String domain);

    Account getActivateAccount();

    /**
     * Marks every other account still current as signed out.
     */
    void updaterOtherAccount(String aUid);
}
