/*
 * Declares deletion and add-or-update for greendao PersonalFileInfo records, both keyed by a
 * loginId and a fileId, with addOrUpdate also taking an originName.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.PersonalFileInfo;

public interface IPersonalFileInfoService {

    void deleteOne(String loginId, String fileId, String chatId);

    void addOrUpdate(String loginId, String fileId, String originName, PersonalFileInfo fileInfo);

}
