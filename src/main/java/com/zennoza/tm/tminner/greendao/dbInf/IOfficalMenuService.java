/*
 * Declares storage for official accounts' first-level menus: add or update, lookup of one menu or
 * all menus by user and account, and deletion.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.OfficialMenu;

import java.util.List;

/**
 * First-level menus of official accounts.
 */
public interface IOfficalMenuService {

    void addOrUpdateMenu(OfficialMenu menu);

    OfficialMenu getOfficialMenu(String userId, String officalAccountId, String menuId);

    List<OfficialMenu> getOfficialMenus(String userId, String officalAccountId);

    /**
     * Takes only the account id, with no user id.
     */
    void deleteMenus(String officialAccountId);

    void deleteAll();
}
