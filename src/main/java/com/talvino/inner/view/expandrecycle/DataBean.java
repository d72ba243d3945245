/*
 * Holds one row of expandable RecyclerView data: a title, an expanded flag, a type marking it as a
 * parent (PARENT_ITEM) or child (CHILD_ITEM) row, another DataBean and the child messages that
 * ChildViewHolder displays.
 */
package com.talvino.inner.view.expandrecycle;

import com.talvino.inner.bean.official.AgencyItemChildInfo;

import java.util.List;

/**
 * 显示父子item的数据
 */
public class DataBean {

    // 父item
    public static final int PARENT_ITEM = 0;
    // 子item
    public static final int CHILD_ITEM = 1;
    // 是否展开
    private boolean isExpand;
    /**
     * Another DataBean kept with this one; it is only stored and returned here.
     */
    private DataBean childBean;
    // 标题名称 title
    private String name;
    private List<AgencyItemChildInfo> agencyItemChildInfos;

    /**
     * Defaults to 0, which equals PARENT_ITEM, until setType is called.
     */
    private int type;

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public DataBean getChildBean() {
        return childBean;
    }

    public void setChildBean(DataBean childBean) {
        this.childBean = childBean;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AgencyItemChildInfo> getAgencyItemChildInfos() {
        return agencyItemChildInfos;
    }

    public void setAgencyItemChildInfos(List<AgencyItemChildInfo> agencyItemChildInfos) {
        this.agencyItemChildInfos = agencyItemChildInfos;
    }

    public int getType() {
        return type;
    }

    /**
     * 设置item的类型 0- 父item 1-子item
     * @param type
     */
    public void setType(int type) {
        // No check is made, so values other than 0 and 1 are stored as given.
        this.type = type;
    }
}
