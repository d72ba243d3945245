/*
 * Declares storage operations for greendao OfficialAccountInfo records: listing ids or whole
 * records for a user, fetching one by account id, saving one, and setting an int status.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.OfficialAccountInfo;

import java.util.List;

public interface IOfficialAccountInfoService {

    /**
     * Returns the ids alone as Strings, not entities.
     */
    List<String> getOfficialAccoutIds(String usrId);

    void addOrUpdateAccount(final OfficialAccountInfo accountInfo);

    OfficialAccountInfo getOfficialAccount(String userId, String accountId);

    List<OfficialAccountInfo> getOfficialAccouts(String userId);

    List<OfficialAccountInfo> getAllOfficialAccountInfo(String userId);

    void updateOfficialStatus(String userId, String AccountId, int status);


}
