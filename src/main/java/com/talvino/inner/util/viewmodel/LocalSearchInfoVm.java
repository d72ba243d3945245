/*
 * Wraps a SearchResultInfo for a data-bound local search result row and exposes its name, icon URL
 * and group role, plus two check flags bound to the row. The info comes from the constructor.
 * displayName, avatarUrl and the role checks dereference it without a null check, so it must be
 * non-null. refreshUI asks bound views to re-read one generated binding id.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.talvino.inner.bean.chating.SearchResultInfo;

import java.io.Serializable;

public class LocalSearchInfoVm extends BaseObservable implements AbstractModel, Serializable {
    private SearchResultInfo info;
    private boolean isCheck;
    private boolean hasCheck;
    private int isFromType;


    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Bindable
    public SearchResultInfo getInfo() {
        return info;
    }

    public void setInfo(SearchResultInfo info) {
        this.info = info;
    }

    public LocalSearchInfoVm(SearchResultInfo localSearchInfo) {
        info = localSearchInfo;
    }

    public String displayName() {
        return info.getName();
    }

    public String avatarUrl() {

        String icon = info.getIconUrl();

        return icon;
    }

    @Bindable
    public boolean isCheck() {
        return isCheck;
    }

    @Bindable
    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    /**
     * User type 2 marks the creator and 1 a manager, the same codes GroupListUserVm reads from its
     * rows.
     */
    public boolean isShowCreate() {
        return info.getUserType() == 2;
    }

    public boolean isShowManager() {
        return info.getUserType() == 1;
    }

    // generated data binding id of the bindable property
    public void refreshUI() {
        notifyPropertyChanged(60);
    }

    public boolean showSelect() {
        if (isFromType == 1 && isShowCreate()) {
            return false;
        }
        return false;
    }
}
