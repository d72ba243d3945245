package com.talvino.inner.activity.main.search.allstaff;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.bean.chating.SearchResultInfo;

/**
 * 选人搜索列表的一行. type -1 是一行提示文字(列表类型 1), 其余是人员(列表类型 0).
 */
public class AllStaffRecyclerBean extends SearchResultInfo implements MultiItemEntity {

    private boolean selector;
    /**
     * 服务器结果的第一行显示分隔
     */
    private boolean showCut;

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }

    public boolean isShowCut() {
        return showCut;
    }

    public void setShowCut(boolean showCut) {
        this.showCut = showCut;
    }

    /**
     * 别名(与昵称不同时附带昵称) > 昵称 > 名字
     */
    public String getShowName() {
        if (GeneralUtils.isNotNullOrEmpty(getUserAlias())) {
            if (GeneralUtils.isNotNullOrEmpty(getNickName()) && !getUserAlias().equals(getNickName())) {
                return getUserAlias() + "(" + getNickName() + ")";
            }
            return getUserAlias();
        }
        if (GeneralUtils.isNotNullOrEmpty(getNickName())) {
            return getNickName();
        }
        return getName();
    }

    @Override
    public int getItemType() {
        return getType() == -1 ? 1 : 0;
    }
}
