package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 公众号菜单点击请求参数
 */
public class OfficialMenuClickReqData {
    private String officialId;
    private String menuId;

    public OfficialMenuClickReqData() {
    }

    public OfficialMenuClickReqData(String officialId, String menuId) {
        this.officialId = officialId;
        this.menuId = menuId;
    }

    public String getOfficialId() {
        return officialId;
    }

    public void setOfficialId(String officialId) {
        this.officialId = officialId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

}
