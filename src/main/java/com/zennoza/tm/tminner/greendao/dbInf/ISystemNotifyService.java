/*
 * Declares a processed-marker contract for greendao SystemNotify records. isProcessed and
 * processed come as matching two-, four- and five-argument overloads: msgId alone, then with a
 * Long timestamp and a chatId, then with a messageType as well. processed also accepts a whole
 * SystemNotify, and add stores one.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.SystemNotify;

public interface ISystemNotifyService {

    public void add(SystemNotify obj);

    public boolean isProcessed(String userId, String msgId);

    /**
     * timestamp is a boxed Long, so null fits the signature.
     */
    public boolean isProcessed(String userId, String msgId, Long timestamp, String chatId);

    public boolean isProcessed(String userId, String msgId, Long timestamp, String chatId,
                               String messageType);

    public void processed(String userId, String msgId);

    public void processed(String userId, String msgId, Long timestamp, String chatId);

    public void processed(String userId, String msgId, Long timestamp, String chatId,
                          String messageType);

    public void processed(SystemNotify notify);
}
