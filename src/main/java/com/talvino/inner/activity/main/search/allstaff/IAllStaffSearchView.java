/*
 * View contract with two searches, local and server staff, each given a query key.
 */
package com.talvino.inner.activity.main.search.allstaff;

import com.talvino.inner.biz.IMvpView;

public interface IAllStaffSearchView extends IMvpView {

    void requestLocalUser(String key);

    void requesetServiceUser(String key);

}
