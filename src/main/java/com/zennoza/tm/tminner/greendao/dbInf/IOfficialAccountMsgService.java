/*
 * Declares the save path for greendao OfficialAccountMsg records. insert reports a boolean,
 * addOrUpdate hands back a message, and isExist checks by user and message id.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.OfficialAccountMsg;

public interface IOfficialAccountMsgService {

    public boolean insert(final OfficialAccountMsg message);

    public boolean isExist(String usrId, String msgId);

    public OfficialAccountMsg addOrUpdate(final OfficialAccountMsg message);

}
