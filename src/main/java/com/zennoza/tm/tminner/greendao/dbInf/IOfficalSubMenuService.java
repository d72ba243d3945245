/*
 * Declares storage for second-level menus of official accounts, looked up under the first-level
 * menu id, with deletion per official account or of everything.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.OfficialAccountSubMenu;

import java.util.List;

/**
 * Second-level menus of official accounts, under their first-level menu id.
 */
public interface IOfficalSubMenuService {

    List<OfficialAccountSubMenu> getSubMenuList(String userId, String firstMenuId);

    void addOrUpdate(OfficialAccountSubMenu subMenu);

    OfficialAccountSubMenu getSubMenu(String userId, String menuId, String subMenuId);

    void deleteOfficialSubMenu(String officialAccountId);

    void deleteAll();
}
