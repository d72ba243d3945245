/*
 * Replaces one official account's locally stored menus with those in the server's reply. All
 * top-level and sub-menu rows for the account are deleted first. Each top-level menu is then saved
 * through pbToDb and each of its children through pbToSubMenuDb, linked to the parent by menu id.
 * A WHAT_OFFICIAL_MENU_UPDATE notice with the account id follows. An exception is logged, no
 * notice is sent, and any rows written before it stay.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.OfficialAccountSubMenu;
import greendao.gen.OfficialMenu;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 获取公众号菜单返回的信息
 */
public class RspOfficialMenusProcessor extends AbstractProcessor {
    private final L logger = new L(this.getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.OfficialMenusRsp officialMenusRsp = Messages.OfficialMenusRsp.parseFrom(message
                    .getBody());
            printReceived(message.getHead(), officialMenusRsp);

            final List<Messages.OfficialMenu> list = officialMenusRsp.getMenusList();
            final String officialId = officialMenusRsp.getOfficialId();
            // Deleting before inserting makes menus dropped on the server disappear locally. An
            // empty menu list leaves the account with no menus and still posts the update.
            officialMenuDb().deleteMenus(officialId);
            officalSubMenuDb().deleteOfficialSubMenu(officialId);
            // 获取到公众号菜单，往本地缓存公众号菜单
            for (Messages.OfficialMenu menu : list) {
                officialMenuDb().addOrUpdateMenu(pbToDb(menu, officialId));
                // Only one level of children is stored; the child menus' own children are not
                // read.
                if (menu.getChildMenusCount() > 0) {
                    for (Messages.OfficialMenu savedMenu : menu.getChildMenusList()) {
                        officalSubMenuDb().addOrUpdate(pbToSubMenuDb(savedMenu, menu.getMenuId(), officialId));
                    }
                }
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(officialMenusRsp
                    .getOfficialId(), HandlerMsg.WHAT_OFFICIAL_MENU_UPDATE)));
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex);
        }
    }


    /**
     * pb转数据库的OfficialMenu
     *
     * @param menu
     * @return
     */
    private OfficialMenu pbToDb(Messages.OfficialMenu menu, String officialAccountId) {
        // A null menu returns null, but protobuf repeated fields never hold null, so the loop
        // always passes a real menu.
        if (menu != null) {
            OfficialMenu officialMenu = new OfficialMenu();
            officialMenu.setMenuId(menu.getMenuId());
            officialMenu.setMenuLink(menu.getMenuLink());
            officialMenu.setMenuName(menu.getMenuName());
            officialMenu.setMenuType(String.valueOf(menu.getMenuType().getNumber()));
            officialMenu.setOfficialAccountId(officialAccountId);
            officialMenu.setUserId(MTCoreData.getDefault().getUserid());
            // index holds the number of child menus as a string, so a menu with three children
            // stores "3".
            officialMenu.setIndex(String.valueOf(menu.getChildMenusCount()));
            return officialMenu;
        }
        return null;
    }

    /**
     * pb转数据库的OfficialSubMenu
     *
     * @param menu
     * @return
     */
    private OfficialAccountSubMenu pbToSubMenuDb(Messages.OfficialMenu menu, String menuId, String officialAccountId) {
        if (menu != null) {
            OfficialAccountSubMenu officialMenu = new OfficialAccountSubMenu();
            // firstMenuId links this row to its parent's menuId, and the account id is written
            // into index.
            officialMenu.setFirstMenuId(menuId);
            officialMenu.setMenuId(menu.getMenuId());
            officialMenu.setMenuLink(menu.getMenuLink());
            officialMenu.setMenuName(menu.getMenuName());
            officialMenu.setMenuType(String.valueOf(menu.getMenuType().getNumber()));
            officialMenu.setUserId(MTCoreData.getDefault().getUserid());
            officialMenu.setIndex(officialAccountId);
            return officialMenu;
        }
        return null;
    }
}
