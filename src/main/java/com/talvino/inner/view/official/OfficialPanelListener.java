/*
 * Callbacks through which the official-account panel hands typed text, menu clicks and link menus
 * to its host.
 */
package com.talvino.inner.view.official;

/**
 * 公众号底部操作面板的回调：发送文本、点击菜单、打开菜单链接
 */
public interface OfficialPanelListener {

    void sendOfficialMsg(String message);

    /**
     * @param sandAdrr 链接菜单的标签文本，第二个引号中的值为链接地址
     */
    void loadUrl(String sandAdrr);

    void sendMenuMsg(String officailId, String menuId);
}
