/*
 * Declares per-user storage for greendao Verification records: saving, setting an int status by
 * verification id, listing, and three single-record lookups by contactId, by uuid, or with only
 * the userId.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.Verification;

import java.util.List;

public interface IVerificationService {

    public void addOrUpdate(String userId, Verification verification);

    /**
     * Status is a plain int here.
     */
    public void updateStatus(String userId, String verificationId,
                             int status);

    public List<Verification> getAll(String userId);

    public Verification getVaildVerification(String userId, String contactId);

    public Verification getNewVerification(String userId);

    public Verification getVaildVerificationByUuid(String userId, String uiid);


}
